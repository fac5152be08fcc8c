/*
 * Draws grouped vertical bars: each item index gets one group, with one bar per added series
 * placed side by side in series order and filled with that series' color. addSeries updates the
 * group count and the shared scale ceiling, then requests a redraw. onDraw walks the item indices,
 * drawing each group and, when a label provider is set, its text underneath. All sizes are
 * recomputed from the view size on every draw, and one Paint and one RectF are reused for every
 * shape.
 */
package com.lanriria.neochart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    private List<ISeries> mSeries;
    /**
     * Scale ceiling shared by all series; it only grows, and is set to 1.1 times a new series
     * maximum when that maximum exceeds the stored ceiling.
     */
    private double mMaxValue;
    private int mMaxItemsInSeries;
    private IAbscissaLabel mAbscissaLabel;
    private RectF mBarRectangle;
    private Paint mPaint;
    /**
     * Horizontal gap in pixels between adjacent groups, read from a dimension resource.
     */
    private int mDistanceBetweenBarsGroup;

    public BarChart(Context context) {
        super(context);
        mSeries = new ArrayList<ISeries>();
        mBarRectangle = new RectF();
        mPaint = new Paint();
        mDistanceBetweenBarsGroup = getResources().getDimensionPixelSize(R.dimen.group_distance);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeries = new ArrayList<ISeries>();
        mBarRectangle = new RectF();
        mPaint = new Paint();
        mDistanceBetweenBarsGroup = getResources().getDimensionPixelSize(R.dimen.group_distance);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSeries = new ArrayList<ISeries>();
        mBarRectangle = new RectF();
        mPaint = new Paint();
        mDistanceBetweenBarsGroup = getResources().getDimensionPixelSize(R.dimen.group_distance);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        for(int i = 0; i < mMaxItemsInSeries; ++i) {
            drawGroup(i, canvas);
            if(mAbscissaLabel != null) {
                drawAbscissaLabel(i, canvas);
            }
        }
    }

    public void addSeries(ISeries series) {
        mSeries.add(series);

        if(mMaxItemsInSeries < series.getSize())
            mMaxItemsInSeries = series.getSize();

        // The comparison is against the ceiling, which already includes headroom, so after a
        // series peaking at 100 (ceiling 110), a second series peaking at 105 leaves it unchanged.
        if(mMaxValue < series.getMaxValue().doubleValue()) {
            // Leave 10% headroom so the highest bar doesn't reach the top of the graph area.
            mMaxValue = 1.1 * series.getMaxValue().doubleValue();
        }
        invalidate(); // Redraw the chart
    }

    public void setAbscissaLabel(IAbscissaLabel label) {
        mAbscissaLabel = label;
        invalidate(); // Redraw the chart
    }

    private void drawGroup(int item, Canvas canvas) {
        // Just a shorthand
        int groupWidth = getBarsGroupWidth();
        int canvasHeight = getHeight();
        int barWidth = getBarWidth();
        int abscissaSize = 0;

        if(mAbscissaLabel != null) {
            abscissaSize = mAbscissaLabel.getTextSize() + 2 * mAbscissaLabel.getTextPadding();
        }
        // Y axis reference for each bar.
        int bottom = canvasHeight  - getPaddingBottom() - abscissaSize;

        for(int series = 0; series < mSeries.size(); ++series) {
            // bar height will be proportional to value / chart's max value.
            int barHeight;

            // Shorter series draw zero-height bars for missing items, so their slot in the group
            // stays empty.
            if(item < mSeries.get(series).getSize()){
                // Height is the drawable height times value over the ceiling, truncated; e.g.
                // drawable 200 px, value 50, ceiling 110 gives 90 px.
                barHeight = (int)((canvasHeight - getPaddingBottom() - getPaddingTop() - abscissaSize) * (mSeries.get(series).getValue(item).floatValue() / mMaxValue));
            }else
                barHeight = 0;

            // Canvas y grows downward, so the top edge sits barHeight pixels above the shared
            // baseline.
            int top = -barHeight + bottom;
            // Example: no padding, gap 20, group width 184, bar width 92; series 1 of item 2
            // starts at 92 + 2 * 204 = 500.
            int left = getPaddingLeft() + series * barWidth + item * (mDistanceBetweenBarsGroup + groupWidth);
            int right = left + barWidth;

            mBarRectangle.set(left, top, right, bottom);
            mPaint.setColor(mSeries.get(series).getColor());

            canvas.drawRect(mBarRectangle, mPaint);
        }
    }

    private void drawAbscissaLabel(int item, Canvas canvas) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mAbscissaLabel.getTextSize());
        mPaint.setFakeBoldText(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mAbscissaLabel.getTextColor());

        // Centers the label under its group using the same group pitch as drawGroup.
        float x = getPaddingLeft() + /* half group width */ getBarsGroupWidth() / 2 + item * (getBarsGroupWidth() + mDistanceBetweenBarsGroup);
        // The baseline is measured from the view's bottom edge, not from the bottom padding.
        float y = getHeight() - mAbscissaLabel.getTextPadding();

        canvas.drawText(mAbscissaLabel.getLabel(item), x, y, mPaint);
    }

    /**
     * @return Width of all bars in one group (without group distance width);
     */
    private int getBarsGroupWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 1000, no padding, gap 20, 5 items: gaps take 80, so each group gets (1000
        // - 80) / 5 = 184; any remainder from the division is left unused.
        int paddingWidth = mDistanceBetweenBarsGroup * (mMaxItemsInSeries - 1);

        return (width - paddingWidth) / mMaxItemsInSeries;
    }

    /**
     * @return Width of single bar.
     */
    private int getBarWidth() {
        int groupWidth = getBarsGroupWidth();
        // Splits the group evenly among series, e.g. 184 / 2 = 92, with any remainder left empty
        // at the group's right end.
        return groupWidth / mSeries.size();
    }
}
