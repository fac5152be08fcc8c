/*
 * Hosts a charity's detail screen: three tab views above a ViewPager of metrics, overview and map
 * pages. On a first start it sends two independent requests, one for organization details by EIN
 * and one for revenue history by ID. onSuccess stores each result in its own field, and only once
 * both are set does it call updateUI, which reveals the tabs and pager, sets the banner and
 * refreshes the adapter. The adapter's page count stays zero until then. Both results are saved in
 * instance state, so on recreation they are restored and the requests are skipped.
 */
package com.lanriria.charitynavigator.charity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.api.OrganizationPage;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.RevenueExpenses;
import com.lanriria.charitynavigator.api.RevenueExpensesPage;
import com.lanriria.charitynavigator.service.RequestClient;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CharityDetailsFragment extends BaseFragment {

    /**
     * These keys are used for the construction arguments (ein, organizationId, bannerType) and for
     * the saved instance state (organization, revenueHistory).
     */
    private static final String KEY_EIN = "ein";
    private static final String KEY_ORGANIZATION_ID = "organizationId";
    private static final String KEY_BANNER_TYPE = "bannerType";
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_REVENUE_HISTORY = "revenueHistory";

    /**
     * The banner type travels through the arguments as a Serializable. updateUI uses it to choose
     * the banner, and it is also passed on to the metrics and overview pages.
     */
    public static enum BannerType {
        NONE, WATCH_LIST, DONOR_ADVISORY
    }

    /**
     * bannerType must not be null. updateUI switches on it, and a switch on a null enum throws
     * NullPointerException.
     */
    public static CharityDetailsFragment newInstance(String ein, String organizationId, BannerType bannerType) {
        CharityDetailsFragment fragment = new CharityDetailsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_EIN, ein);
        args.putString(KEY_ORGANIZATION_ID, organizationId);
        args.putSerializable(KEY_BANNER_TYPE, bannerType);
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager mViewPager;
    private View mOverview;
    private View mMetrics;
    private View mMap;

    /**
     * Both fields stay null until their response arrives or they are restored from saved state.
     * Together they gate updateUI and the adapter's page count.
     */
    private Organization mOrganization;
    /**
     * An empty list, as opposed to null, means the revenue response arrived with no rows, and it
     * still counts as arrived.
     */
    private ArrayList<RevenueExpenses> mRevenueExpenses;

    private ViewPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charity_details, null);
        mOverview = view.findViewById(R.id.overview);
        mMetrics = view.findViewById(R.id.metrics);
        mMap = view.findViewById(R.id.map);

        TabClickListener l = new TabClickListener();
        mOverview.setOnClickListener(l);
        mMetrics.setOnClickListener(l);
        mMap.setOnClickListener(l);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        // The pager starts at page 0, which is metrics. The metrics tab is marked selected here
        // because onPageSelected is not called for the initial page.
        mMetrics.setSelected(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is restored only when both keys are present. If only one response had arrived
        // before the fragment was recreated, only that one was saved, and both requests are sent
        // again.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ORGANIZATION) && savedInstanceState.containsKey(KEY_REVENUE_HISTORY)) {
            mOrganization = savedInstanceState.getParcelable(KEY_ORGANIZATION);
            mRevenueExpenses = savedInstanceState.getParcelableArrayList(KEY_REVENUE_HISTORY);
            updateUI();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(RequestClient.PARAMETER_EIN, getArguments().getString(KEY_EIN));
            // Fetches the organization record by EIN. Its result arrives in onSuccess under this
            // action.
            sendRequest(RequestService.ACTION_REQUEST_DONOR_ADVISORY_DETAILS, params);

            params = new HashMap<String, String>();
            // This request's key is the upper-case "ID", unlike the lower-case "ein" above, in
            // every device locale.
            params.put(RequestClient.PARAMETER_ID.toUpperCase(Locale.US), getArguments().getString(KEY_ORGANIZATION_ID));

            // The two requests are independent and their responses can arrive in either order;
            // onSuccess handles both orders.
            sendRequest(RequestService.ACTION_REQUEST_REVENUE_HISTORY, params);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each value is saved only once it exists, which matches the both-keys check in
        // onActivityCreated.
        if (mOrganization != null) {
            outState.putParcelable(KEY_ORGANIZATION, mOrganization);
        }

        if (mRevenueExpenses != null) {
            outState.putParcelableArrayList(KEY_REVENUE_HISTORY, mRevenueExpenses);
        }
    }

    @Override
    public void onSuccess(String requestId, String action, Object data) {
        // isSentRequest ignores responses to requests this fragment did not send. The PageItem
        // check guards the casts below, and the action string chooses between the OrganizationPage
        // and RevenueExpensesPage casts.
        if ((data instanceof PageItem) && isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_DONOR_ADVISORY_DETAILS.equals(action)) {
                // An empty organization list leaves mOrganization null. updateUI then never runs,
                // and the loading view stays on screen.
                if (((OrganizationPage) data).getOrganizations().isEmpty()) {
                    Log.w(CharityOverviewFragment.class.getSimpleName(), "Invalid EIN number");
                } else {
                    mOrganization = ((OrganizationPage) data).getOrganizations().get(0);
                }
            } else if (RequestService.ACTION_REQUEST_REVENUE_HISTORY.equals(action)) {
                if (((RevenueExpensesPage) data).getRevenueExpenses().isEmpty()) {
                    Log.w(CharityDetailsFragment.class.getSimpleName(), "Invalid ID");
                    // Unlike the organization case, an empty revenue history still yields a
                    // non-null list, so the pages can show without revenue rows.
                    mRevenueExpenses = new ArrayList<RevenueExpenses>();
                } else {
                    mRevenueExpenses = new ArrayList<RevenueExpenses>();
                    mRevenueExpenses.addAll(((RevenueExpensesPage) data).getRevenueExpenses());
                }
            }

            // Whichever response arrives second triggers the update. For example, if revenue
            // arrives first, mOrganization is still null and nothing happens; when the
            // organization then arrives, both are set and updateUI runs.
            if (mOrganization != null && mRevenueExpenses != null) {
                updateUI();
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        // The pages need both results, so either failing ends the loading with an alert.
        if (isSentRequest(requestId)) {
            getView().findViewById(R.id.loading).setVisibility(View.GONE);
            showAlertToast(getString(R.string.label_connection_error));
        }
    }

    /**
     * This is called both after restoring saved state and after the second successful response, so
     * it relies on getView() already being created.
     */
    private void updateUI() {
        getView().findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loading).setVisibility(View.GONE);

        View bannerView = getView().findViewById(R.id.banner);
        switch ((BannerType) getArguments().getSerializable(KEY_BANNER_TYPE)) {
            case DONOR_ADVISORY:
                bannerView.findViewById(R.id.image).setVisibility(View.GONE);
                ((TextView) bannerView.findViewById(R.id.title)).setText(R.string.donor_advisory_banner);
                bannerView.setVisibility(View.VISIBLE);
                break;
            case NONE:
                bannerView.setVisibility(View.GONE);
                break;
            // Only DONOR_ADVISORY hides the banner image. WATCH_LIST leaves the image as the
            // layout defines it and changes only the title.
            case WATCH_LIST:
                ((TextView) bannerView.findViewById(R.id.title)).setText(R.string.watch_list_banner);
                bannerView.setVisibility(View.VISIBLE);
                break;
        }
        // Tapping the banner finishes the host activity. The listener is set even when the banner
        // is hidden.
        bannerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // This makes the pager query getCount again, which now returns 3, and build its pages from
        // the fields that are now set.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * FragmentStatePagerAdapter may destroy pages that are off screen and later call getItem
     * again. Each page is rebuilt from the current field values at that time.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page positions are fixed: 0 is metrics, 1 is overview and 2 is map. TabClickListener
            // and PageChangeListener use the same numbers. The default case cannot be reached
            // while getCount returns at most 3.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CharityMetricsFragment.newInstance(
                            (BannerType) getArguments().getSerializable(KEY_BANNER_TYPE),
                            mOrganization,
                            mRevenueExpenses);
                    break;
                case 1:
                    fragment = CharityOverviewFragment.newInstance(
                            mOrganization,
                            (BannerType) getArguments().getSerializable(KEY_BANNER_TYPE));
                    break;
                case 2:
                    fragment = CharityMapFragment.newInstance(mOrganization);
                    break;
                default:
                    fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count stays 0 until both results exist, so the pager never builds a page with a
            // null organization or revenue list.
            return (mOrganization == null || mRevenueExpenses == null) ? 0 : 3;
        }
    }

    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tab click sends an analytics event and then moves the pager. When this changes
            // the page, onPageSelected updates the tab selection and sends a screen view.
            Tracker tracker = getTracker(getActivity());
            switch (v.getId()) {
                case R.id.metrics:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CharityDetails")
                            .setAction("clickOnTab")
                            .setLabel("Metrics").build());
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.overview:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CharityDetails")
                            .setAction("clickOnTab")
                            .setLabel("overview").build());
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.map:
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CharityDetails")
                            .setAction("clickOnTab")
                            .setLabel("Map").build());
                    mViewPager.setCurrentItem(2);
                    break;
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The listener interface requires this callback; scroll progress is not used.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Tracker tracker = getTracker(getActivity());
            switch (position) {
                case 0:
                    mOverview.setSelected(false);
                    mMetrics.setSelected(true);
                    mMap.setSelected(false);
                    tracker.setScreenName("CharityMetrics");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    break;
                case 1:
                    mOverview.setSelected(true);
                    mMetrics.setSelected(false);
                    mMap.setSelected(false);
                    tracker.setScreenName("CharityOverview");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    break;
                case 2:
                    mOverview.setSelected(false);
                    mMetrics.setSelected(false);
                    mMap.setSelected(true);
                    tracker.setScreenName("CharityMap");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
