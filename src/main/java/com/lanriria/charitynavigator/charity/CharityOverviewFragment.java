/*
 * Shows the overview tab for one organization. The organization and banner type travel in the
 * arguments, and on first view creation an overview card and an income statement card are added to
 * R.id.content in one child transaction.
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

public class CharityOverviewFragment extends Fragment {
    private static final String KEY_TYPE = "type";
    private static final String KEY_ORGANIZATION = "organization";

    /**
     * Stores the organization as a Parcelable and the banner type as a Serializable under the keys
     * onViewCreated reads.
     */
    public static CharityOverviewFragment newInstance(Organization organization, CharityDetailsFragment.BannerType type) {
        CharityOverviewFragment fragment = new CharityOverviewFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);
        args.putSerializable(KEY_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charity_overview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both values are read before the early return below but are used only on first creation.
        Organization organization = getArguments().getParcelable(KEY_ORGANIZATION);
        CharityDetailsFragment.BannerType type = (CharityDetailsFragment.BannerType) getArguments().getSerializable(KEY_TYPE);

        // After recreation the child manager restores both cards itself; adding them again would
        // show each card twice.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The overview card is added first, so it sits above the income statement.
        fragmentTransaction.add(R.id.content, OverviewCard.newInstance(type, organization));
        fragmentTransaction.add(R.id.content, IncomeStatementCard.newInstance(organization));

        fragmentTransaction.commit();
    }
}
