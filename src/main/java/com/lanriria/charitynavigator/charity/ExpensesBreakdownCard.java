/*
 * Draws a pie chart that splits an organization's expenses into fundraising, administrative and
 * program ratios. A segment and a legend percentage appear only for positive ratios. Unlike the
 * contributions card, the inputs are already fractions of the whole, so each segment uses the
 * ratio directly and the legend shows it times 100.
 */
package com.lanriria.charitynavigator.charity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;
import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Organization;

public class ExpensesBreakdownCard extends Fragment {
    private static final String KEY_ORGANIZATION = "organization";
    private PieChart mChart;

    public static ExpensesBreakdownCard newInstance(Organization organization) {
        ExpensesBreakdownCard fragment = new ExpensesBreakdownCard();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_expenses_breakdown, null);

        // mChart must be set before the addExpensesSeries calls below, because each call adds a
        // segment to it.
        mChart = (PieChart) layout.findViewById(R.id.expenses);
        mChart.getBackgroundPaint().setColor(Color.TRANSPARENT);
        mChart.getBorderPaint().setColor(Color.TRANSPARENT);

        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);

        // Ratios are fractions of total expenses, so unlike the contributions card no total is
        // passed in.
        addExpensesSeries(organization.getFundraisingExpensesRatio(), R.color.expenses_fundraising, layout.findViewById(R.id.expenses_fundraising), (TextView) layout.findViewById(R.id.expenses_fundraising_text));
        addExpensesSeries(organization.getAdministrationExpensesRatio(), R.color.expenses_administrative, layout.findViewById(R.id.expenses_administrative), (TextView) layout.findViewById(R.id.expenses_administrative_text));
        addExpensesSeries(organization.getProgramExpensesRatio(), R.color.expenses_program, layout.findViewById(R.id.expenses_program), (TextView) layout.findViewById(R.id.expenses_program_text));

        return layout;
    }

    private void addExpensesSeries(float value, @ColorRes int chartColor, View layoutHide, TextView layoutText) {
        if (value > 0) {
            int outlineColor = 0xFFEDEDED;
            // The color resource ID is resolved to an ARGB value and stored back in the same
            // parameter.
            chartColor = getResources().getColor(chartColor);

            SegmentFormatter formatter = new SegmentFormatter(chartColor, outlineColor);
            // Sets the segment label text size to 18 pixels.
            formatter.getLabelPaint().setTextSize(18);

            mChart.addSeries(new Segment("", value), formatter);
            // A ratio of 0.125 appends " 12.5%" to the inflated label.
            layoutText.setText(layoutText.getText() + String.format(" %.1f%%", value * 100));
        } else {
            // A zero or negative ratio hides its legend row and adds no segment.
            layoutHide.setVisibility(View.GONE);
        }
    }
}
