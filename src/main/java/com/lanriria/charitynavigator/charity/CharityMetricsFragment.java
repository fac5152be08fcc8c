/*
 * Builds the metrics tab for one organization as a series of card fragments in R.id.content. The
 * cards are an info card, contribution and expense breakdowns, an optional revenue history,
 * financial and accountability performance, and website information. newInstance packs the banner
 * type, organization and revenue/expenses list into the arguments. onActivityCreated unpacks them
 * and adds every card in one child transaction, on first creation only, because the child manager
 * restores the cards afterwards.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.api.RevenueExpenses;

import java.util.ArrayList;

/**
 * Keeps the unpacked organization and revenue history so onSaveInstanceState can write them out.
 */
public class CharityMetricsFragment extends Fragment {
    private static final String KEY_TYPE = "type";
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_REVENUE_EXPENSES = "revenue_expenses";

    private Organization mOrganization;
    /**
     * Created once and refilled rather than replaced, so this same list object is what
     * RevenueHistoryCard.newInstance and onSaveInstanceState receive.
     */
    private ArrayList<RevenueExpenses> mRevenueExpenses = new ArrayList<>();

    public static CharityMetricsFragment newInstance(CharityDetailsFragment.BannerType type, Organization organization, ArrayList<RevenueExpenses> revenueExpenses) {
        CharityMetricsFragment fragment = new CharityMetricsFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        args.putParcelableArrayList(KEY_REVENUE_EXPENSES, revenueExpenses);
        // The banner type is stored as a Serializable; the cast in onActivityCreated depends on
        // this key holding that enum.
        args.putSerializable(KEY_TYPE, type);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_metrics, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments, not savedInstanceState, are the source of all three values here, even after
        // recreation.
        CharityDetailsFragment.BannerType type = (CharityDetailsFragment.BannerType) getArguments().getSerializable(KEY_TYPE);
        mOrganization = getArguments().getParcelable(KEY_ORGANIZATION);
        // newInstance must be given a non-null list, because ArrayList.addAll throws on null. A view
        // rebuilt on this instance starts from the arguments again.
        mRevenueExpenses.clear();
        mRevenueExpenses.addAll(getArguments().<RevenueExpenses>getParcelableArrayList(KEY_REVENUE_EXPENSES));

        // With saved state the child manager has already restored the cards, and adding them again
        // would show each one twice.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Cards are added in this order and stack in R.id.content in the same order.
            fragmentTransaction.add(R.id.content, InfoCard.newInstance(type, mOrganization));
            fragmentTransaction.add(R.id.content, ContributionsBreakdownCard.newInstance(mOrganization));
            fragmentTransaction.add(R.id.content, ExpensesBreakdownCard.newInstance(mOrganization));
            // An empty revenue history skips its card, leaving six cards instead of seven.
            if (!mRevenueExpenses.isEmpty()) {
                fragmentTransaction.add(R.id.content, RevenueHistoryCard.newInstance(mRevenueExpenses));
            }
            fragmentTransaction.add(R.id.content, FinancialPerformanceCard.newInstance(mOrganization));
            fragmentTransaction.add(R.id.content, AccountabilityPerformanceCard.newInstance(mOrganization));
            fragmentTransaction.add(R.id.content, InformationOnWebsiteCard.newInstance(mOrganization));

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys as the arguments, though onActivityCreated reads only the
        // arguments.
        outState.putParcelable(KEY_ORGANIZATION, mOrganization);
        outState.putParcelableArrayList(KEY_REVENUE_EXPENSES, mRevenueExpenses);
    }
}
