/*
 * Draws a pie chart of where an organization's contributions come from, with one segment and one
 * legend row per source. onCreateView makes the chart background and border transparent, then
 * calls addContributionSeries for each of six sources with the shared total. A positive amount
 * adds a colored segment and appends its share to the legend text. Zero or a negative amount hides
 * that legend row instead.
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

public class ContributionsBreakdownCard extends Fragment {
    private static final String KEY_ORGANIZATION = "organization";
    private PieChart mChart;

    public static ContributionsBreakdownCard newInstance(Organization organization) {
        ContributionsBreakdownCard fragment = new ContributionsBreakdownCard();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_contributions_breakdown, null);

        // mChart must be set before any addContributionSeries call, because each call adds a
        // segment to it.
        mChart = (PieChart) layout.findViewById(R.id.contribution);
        mChart.getBackgroundPaint().setColor(Color.TRANSPARENT);
        mChart.getBorderPaint().setColor(Color.TRANSPARENT);

        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);

        // Each call passes the source amount, the common total, a color resource, the row to hide
        // and the label to extend; the view IDs must exist in fragment_contributions_breakdown.
        addContributionSeries(organization.getFederatedCampaigns(), organization.getTotalContributions(), R.color.contributions_fed_campaigns, layout.findViewById(R.id.contributions_fed_campaigns), (TextView) layout.findViewById(R.id.contributions_fed_campaigns_text));
        addContributionSeries(organization.getFundraisingEvents(), organization.getTotalContributions(), R.color.contributions_fund_events, layout.findViewById(R.id.contributions_fund_events), (TextView) layout.findViewById(R.id.contributions_fund_events_text));
        addContributionSeries(organization.getOtherContributions(), organization.getTotalContributions(), R.color.contributions_gifts, layout.findViewById(R.id.contributions_gifts), (TextView) layout.findViewById(R.id.contributions_gifts_text));
        addContributionSeries(organization.getGovernmentGrants(), organization.getTotalContributions(), R.color.contributions_government, layout.findViewById(R.id.contributions_government), (TextView) layout.findViewById(R.id.contributions_government_text));
        addContributionSeries(organization.getMembershipDues(), organization.getTotalContributions(), R.color.contributions_membership_duess, layout.findViewById(R.id.contributions_membership_duess), (TextView) layout.findViewById(R.id.contributions_membership_duess_text));
        addContributionSeries(organization.getRelatedOrganizations(), organization.getTotalContributions(), R.color.contributions_related_orgs, layout.findViewById(R.id.contributions_related_orgs), (TextView) layout.findViewById(R.id.contributions_related_orgs_text));

        return layout;
    }

    /**
     * chartColor arrives as a color resource ID and is then reused to hold the resolved ARGB
     * value.
     */
    private void addContributionSeries(float value, float totalContributions, @ColorRes int chartColor, View layoutHide, TextView layoutText) {
        if (value > 0) {
            // Opaque light gray outline drawn around each segment.
            int outlineColor = 0xFFEDEDED;
            chartColor = getResources().getColor(chartColor);

            // Share in percent: an amount of 250 out of a total of 1000 gives 25.0.
            float percentage = (value / totalContributions) * 100;

            // Segments get empty titles, so the text labels come from the layout's legend rows
            // rather than the chart.
            mChart.addSeries(new Segment("", value), new SegmentFormatter(chartColor, outlineColor));
            // Appends to the label text from the inflated layout, so a label "X" becomes "X
            // 25.0%"; a freshly inflated view starts from the plain label again.
            layoutText.setText(layoutText.getText() + String.format(" %.1f%%", percentage));
        } else {
            // GONE removes the legend row from the layout, so sources with no amount leave no gap.
            layoutHide.setVisibility(View.GONE);
        }
    }
}
