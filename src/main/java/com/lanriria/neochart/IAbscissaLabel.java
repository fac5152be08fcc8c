/*
 * Supplies text for each group index, plus the size, padding and color BarChart uses to draw it.
 */
package com.lanriria.neochart;

public interface IAbscissaLabel {
    public String getLabel(int item);

    public void setTextSize(int size);
    public int getTextSize();

    public void setTextPadding(int padding);
    public int getTextPadding();

    public void setTextColor(int color);
    public int getTextColor();
}
