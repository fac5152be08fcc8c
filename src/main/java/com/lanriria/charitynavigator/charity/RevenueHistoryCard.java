/*
 * Fragment card that plots revenue against program expenses as a bar chart, with one pair of bars
 * per entry in the list passed to newInstance. onCreateView reads the list back from the arguments
 * and fills two colored series in list order. It adds both series to the chart and sets a year
 * axis running from the first entry's tax year to the last entry's.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.RevenueExpenses;
import com.lanriria.neochart.BarChart;
import com.lanriria.neochart.DateAbscissaLabel;
import com.lanriria.neochart.FloatSeries;

import java.util.ArrayList;
import java.util.Calendar;

public class RevenueHistoryCard extends Fragment {

    private static final String KEY_REVENUE_EXPENSES = "revenue_expenses";

    private BarChart mChart;

    public static RevenueHistoryCard newInstance(ArrayList<RevenueExpenses> revenueExpenses) {
        final RevenueHistoryCard instance = new RevenueHistoryCard();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(KEY_REVENUE_EXPENSES, revenueExpenses);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_revenue_history, null);

        mChart = (BarChart) layout.findViewById(R.id.revenue_expenses_trend);

        // The list must hold at least one entry, because the axis code below reads get(0) and the
        // last element, and both throw on an empty list.
        final ArrayList<RevenueExpenses> revenueExpenses =
                getArguments().getParcelableArrayList(KEY_REVENUE_EXPENSES);

        FloatSeries revenue = new FloatSeries();
        FloatSeries expenses = new FloatSeries();
        revenue.setColor(getResources().getColor(R.color.revenue));
        expenses.setColor(getResources().getColor(R.color.expenses));
        // Both series get one value per index, so the revenue and expenses of the same entry line
        // up at the same position on the chart.
        for (int i = 0; i < revenueExpenses.size(); i++) {
            revenue.addValue(revenueExpenses.get(i).getPrimaryRevenue());
            expenses.addValue(revenueExpenses.get(i).getProgramExpenses());
        }

        mChart.addSeries(revenue);
        mChart.addSeries(expenses);

        // Only the year field is replaced; the month, day and time stay at the current moment. For
        // entries with tax years 2009 through 2013, the axis runs from 2009 to 2013, so the list
        // is read as being in year order.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, revenueExpenses.get(0).getTaxYear());

        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, revenueExpenses.get(revenueExpenses.size() - 1).getTaxYear());
        DateAbscissaLabel label = new DateAbscissaLabel(getActivity(), startDate, endDate, DateAbscissaLabel.Type.YEAR);
        label.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_title_size));
        mChart.setAbscissaLabel(label);

        return layout;
    }
}
