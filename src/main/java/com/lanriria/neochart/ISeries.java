/*
 * Ordered numeric values with a bar color and a maximum used for scaling.
 */
package com.lanriria.neochart;

public interface ISeries<T extends Number> {
    void addValue(T value);
    void setColor(int color);
    T getValue(int item);
    int getColor();
    int getSize();
    T getMaxValue();
}
