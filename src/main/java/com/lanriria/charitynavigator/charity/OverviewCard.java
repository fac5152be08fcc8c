/*
 * Fragment card showing an organization's overall, financial and accountability scores as circular
 * charts with point labels, plus board leadership, CEO and mission text. newInstance packs the
 * banner type and the organization into the arguments bundle. onViewCreated binds the views, reads
 * the organization back and calls showData, then hides the whole score section for a donor
 * advisory banner. showData fills every field and hides each leadership or mission block whose
 * main text is null or empty.
 */
package com.lanriria.charitynavigator.charity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment.BannerType;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

public class OverviewCard extends Fragment {

    private static final String KEY_ORGANIZATION = "organization";

    private static final String KEY_TYPE = "type";

    private TextView mMission;

    private TextView mCeoName;

    private TextView mCeoTitle;

    private TextView mBoardLeadershipName;

    private TextView mBoardLeadershipTitle;

    private HoloCircularProgressBar mOverallScore;

    private TextView mOverallScoreText;

    private HoloCircularProgressBar mFinancial;

    private TextView mFinancialText;

    private HoloCircularProgressBar mAccountability;

    private TextView mAccountabilityText;

    private Organization mOrganization;

    /**
     * Fragment arguments are kept when the fragment is re-created, so the card keeps its data. The
     * type goes in as a Serializable and the organization as a Parcelable, and onViewCreated reads
     * both back under the same keys.
     */
    public static OverviewCard newInstance(CharityDetailsFragment.BannerType type,
                                           Organization organization) {
        final OverviewCard instance = new OverviewCard();
        final Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_TYPE, type);
        arguments.putParcelable(KEY_ORGANIZATION, organization);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout attributes on its root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_overview_card, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mOverallScore = (HoloCircularProgressBar) view.findViewById(R.id.overall_score_chart);
        mOverallScoreText = (TextView) view.findViewById(R.id.overall_score_text);
        mFinancial = (HoloCircularProgressBar) view.findViewById(R.id.financial_chart);
        mFinancialText = (TextView) view.findViewById(R.id.financial_text);
        mAccountability = (HoloCircularProgressBar) view.findViewById(R.id.accountability_chart);
        mAccountabilityText = (TextView) view.findViewById(R.id.accountability_text);
        mBoardLeadershipName = (TextView) view.findViewById(R.id.board_leadership_name);
        mBoardLeadershipTitle = (TextView) view.findViewById(R.id.board_leadership_title);
        mCeoTitle = (TextView) view.findViewById(R.id.ceo_title);
        mCeoName = (TextView) view.findViewById(R.id.ceo_name);
        TextView ceo = (TextView) view.findViewById(R.id.ceo);
        // OR-ing the underline flag into the current paint flags adds underlining without clearing
        // any flag already set on the heading.
        ceo.setPaintFlags(ceo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView boardLeadership = ((TextView) view.findViewById(R.id.board_leadership));
        boardLeadership.setPaintFlags(boardLeadership.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mMission = (TextView) view.findViewById(R.id.mission);
        // The organization has to be read before showData runs, because showData dereferences it
        // for every field.
        mOrganization = getArguments().getParcelable(KEY_ORGANIZATION);
        showData();

        // Donor advisory charities show no scores: the overall score title and chart, and the
        // financial and accountability titles and charts, are hidden after showData has filled
        // them.
        BannerType type = (BannerType) getArguments().getSerializable(KEY_TYPE);
        if (type == BannerType.DONOR_ADVISORY) {
            getView().findViewById(R.id.overall_score_title).setVisibility(View.GONE);
            getView().findViewById(R.id.overall_score).setVisibility(View.GONE);
            view.findViewById(R.id.financial_and_accountability_titles).setVisibility(View.GONE);
            view.findViewById(R.id.financial_and_accountability_charts).setVisibility(View.GONE);
        }
    }

    private void showData() {
        // Show overall score
        mOverallScore.setProgress(mOrganization.getOverallScore()/100);
        // The label shows the score in bold with two decimals, a dashed line, and the maximum
        // below it. A score of 87.5 becomes "87.50 pts." above "100.0 pts", because %s prints the
        // float 100 as 100.0.
        mOverallScoreText.setText(Html.fromHtml(String.format("<b>%.2f pts.</b><br/>---<br/>%s pts", mOrganization.getOverallScore(), 100.f)));

        // Show financial score
        mFinancial.setProgress(mOrganization.getFinancialScore()/100);
        mFinancialText.setText(String.format("%.2f pts.", mOrganization.getFinancialScore()));

        // Show accountability score
        mAccountability.setProgress(mOrganization.getAccountabilityScore()/100);
        mAccountabilityText.setText(String.format("%.2f pts.", mOrganization.getAccountabilityScore()));

        // Show Board leadership
        mBoardLeadershipName.setText(mOrganization.getCobName());
        mBoardLeadershipTitle.setText(mOrganization.getCobTitle());
        // TextUtils.isEmpty is true for both null and the empty string. A missing name therefore
        // hides the heading, the name and the title together, even when a title is present.
        if (TextUtils.isEmpty(mOrganization.getCobName())) {
            getView().findViewById(R.id.board_leadership).setVisibility(View.GONE);
            mBoardLeadershipName.setVisibility(View.GONE);
            mBoardLeadershipTitle.setVisibility(View.GONE);
        }

        // Show CEO
        mCeoTitle.setText(mOrganization.getCeoTitle());
        mCeoName.setText(mOrganization.getCeoName());
        // The same rule applies to the CEO: with no name, the heading and the title are hidden as
        // well.
        if (TextUtils.isEmpty(mOrganization.getCeoName())) {
            getView().findViewById(R.id.ceo).setVisibility(View.GONE);
            mCeoTitle.setVisibility(View.GONE);
            mCeoName.setVisibility(View.GONE);
        }

        // Show mission
        mMission.setText(mOrganization.getMission());
        // With no mission, its heading is hidden together with the empty text.
        if (TextUtils.isEmpty(mOrganization.getMission())) {
            getView().findViewById(R.id.mission_title).setVisibility(View.GONE);
            mMission.setVisibility(View.GONE);
        }
    }
}
