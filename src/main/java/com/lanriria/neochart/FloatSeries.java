/*
 * Stores float values in insertion order, with a bar color that defaults to black and a maximum
 * that addValue raises whenever a larger value arrives.
 */
package com.lanriria.neochart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class FloatSeries implements ISeries<Float> {
    private List<Float> mValues;
    private Float mMaxValue;
    private int mColor;

    public FloatSeries() {
        mValues = new ArrayList<Float>();
        // The maximum starts at zero, so a series of only negative values reports 0.
        mMaxValue = 0.0f;
        mColor = Color.BLACK;
    }

    @Override
    public void addValue(Float value) {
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
    public Float getValue(int item) {
        return mValues.get(item);
    }

    @Override
    public int getColor() { return mColor; }

    @Override
    public int getSize() {
        return mValues.size();
    }

    @Override
    public Float getMaxValue() {
        return mMaxValue;
    }
}
