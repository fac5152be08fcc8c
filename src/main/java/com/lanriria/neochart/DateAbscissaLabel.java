/*
 * Produces abscissa label strings from a calendar range; they are built once in the constructor
 * and read back by index. Text size and padding come from dimension resources and the color from a
 * platform color; the setters replace them afterwards.
 */
package com.lanriria.neochart;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateAbscissaLabel implements IAbscissaLabel {
    public static enum Type {
        YEAR, MONTH,
        DAY, HOURS
    }

    private int mTextColor, mTextSize, mTextPadding;
    private List<String> mLabels;

    public DateAbscissaLabel(Context context, Calendar start, Calendar end, Type type) {
        mLabels = new ArrayList<String>();
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.abscissa_label_size);
        mTextPadding = context.getResources().getDimensionPixelSize(R.dimen.abscissa_label_padding);
        mTextColor = context.getResources().getColor(android.R.color.primary_text_light);

        switch(type) {
            case YEAR: {
                int startYear = start.get(Calendar.YEAR);
                int endYear = end.get(Calendar.YEAR);

                // Adds one label per year from the start year through the end year inclusive; the
                // list stays empty if the end year precedes the start year.
                for(int year = startYear; year <= endYear; ++year) {
                    mLabels.add(Integer.toString(year));
                }
                break;
            }
        }
    }

    @Override
    public String getLabel(int item) {
        // The index must be below the label count; BarChart requests one label per group.
        return mLabels.get(item);
    }

    @Override
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    @Override
    public int getTextSize() {
        return mTextSize;
    }

    @Override
    public void setTextPadding(int padding) {
        mTextPadding = padding;
    }

    @Override
    public int getTextPadding() {
        return mTextPadding;
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
    }

    @Override
    public int getTextColor() {
        return mTextColor;
    }
}
