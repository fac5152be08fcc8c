/*
 * Stores integer values in insertion order, with a bar color that defaults to black and a maximum
 * that addValue raises whenever a larger value arrives.
 */
package com.lanriria.neochart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class IntegerSeries implements ISeries<Integer> {
    private List<Integer> mValues;
    private Integer mMaxValue;
    private int mColor;

    public IntegerSeries() {
        mValues = new ArrayList<Integer>();
        // The maximum starts at zero, so a series of only negative values reports 0.
        mMaxValue = 0;
        mColor = Color.BLACK;
    }

    @Override
    public void addValue(Integer value) {
        mValues.add(value);

        if(value > mMaxValue) {
            mMaxValue = value;
        }
    }

    @Override
    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public Integer getValue(int item) {
        return mValues.get(item);
    }

    @Override
    public int getColor() { return mColor; }

    @Override
    public int getSize() {
        return mValues.size();
    }

    @Override
    public Integer getMaxValue() {
        return mMaxValue;
    }
}
