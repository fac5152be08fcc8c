/*
 * Hosts four tabbed lists, keeping one child fragment per tab in a shared container and switching
 * between them by showing one child and hiding the rest, instead of replacing them. onCreateView
 * wires the four tab views to one click listener. On first creation it also adds all the children
 * in one transaction. On recreation, onActivityCreated reselects the saved tab and shows its
 * child. mListType is the shared state: the listener compares against it to skip needless
 * transactions, and onSaveInstanceState writes it so recreation can restore it. The tab fields are
 * set in onCreateView, so clicks and onActivityCreated depend on that having run first.
 */
package com.lanriria.charitynavigator.lists;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.lists.ListsContentFragment.Type;

public class ListsFragment extends BaseFragment {

    /**
     * Bundle key under which onSaveInstanceState stores mListType and onActivityCreated reads it
     * back.
     */
    private static final String KEY_LIST_TYPE = "listType";

    /**
     * Type of the visible child. It starts at TOP_TEN to match the tab preselected and the one
     * child left unhidden by onCreateView.
     */
    private ListsContentFragment.Type mListType = ListsContentFragment.Type.TOP_TEN;

    /**
     * Tab views set in onCreateView. The click listener and onActivityCreated toggle their
     * selected state so that the tab matching mListType is the one marked.
     */
    private View mTabTopTen;
    private View mTabDonorAdvisory;
    private View mTabWatchList;
    private View mTabRecentlyAdded;

    /**
     * The arguments bundle is left empty; nothing is read from it here.
     */
    public static ListsFragment newInstance() {
        ListsFragment fragment = new ListsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_lists, null);
        // A single listener instance serves all four tabs and tells them apart by view id.
        TabClickListener tabClickListener = new TabClickListener();

        mTabTopTen = layout.findViewById(R.id.lists_top_ten);
        mTabTopTen.setOnClickListener(tabClickListener);
        // The default selection mirrors the initial mListType. On recreation, onActivityCreated
        // sets the selection again from the saved type.
        mTabTopTen.setSelected(true);

        mTabDonorAdvisory = layout.findViewById(R.id.lists_donor_advisory);
        mTabDonorAdvisory.setOnClickListener(tabClickListener);

        mTabWatchList = layout.findViewById(R.id.lists_watch_list);
        mTabWatchList.setOnClickListener(tabClickListener);

        mTabRecentlyAdded = layout.findViewById(R.id.lists_recently_added_charities);
        mTabRecentlyAdded.setOnClickListener(tabClickListener);

        // On recreation the child fragment manager brings the four children back itself.
        if (savedInstanceState != null) {
            return layout;
        }
        // All four children go into the same container in one transaction, all but Top ten
        // hidden. Each is tagged with its Type name, and every later show or hide looks it up by
        // that tag, so tags and Type names must stay in step.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Adding in this order leaves the children stacked in the same frame. Only Top ten is left
        // visible, so the first screen matches mListType.
        Fragment fragment = ListsContentFragment.newInstance(Type.WATCH_LIST);
        transaction.add(R.id.lists_content_frame, fragment, Type.WATCH_LIST.name());
        transaction.hide(fragment);

        fragment = ListsContentFragment.newInstance(Type.DONOR_ADVISORY);
        transaction.add(R.id.lists_content_frame, fragment, Type.DONOR_ADVISORY.name());
        transaction.hide(fragment);

        fragment = ListsContentFragment.newInstance(Type.TOP_TEN);
        transaction.add(R.id.lists_content_frame, fragment, Type.TOP_TEN.name());

        // Recently added uses its own fragment class rather than ListsContentFragment. It still
        // takes the RECENTLY_ADDED name as its tag, so the same tag lookups find it.
        fragment = RecentlyAddedCharitiesFragment.newInstance();
        transaction.add(R.id.lists_content_frame, fragment, Type.RECENTLY_ADDED.name());
        transaction.hide(fragment);

        transaction.commit();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on recreation: the saved tab type picks the selected tab and the child to show. This
        // relies on onSaveInstanceState always writing KEY_LIST_TYPE.
        if (savedInstanceState != null) {
            // The enum comes back through Serializable, so the cast restores the exact constant
            // that was saved.
            mListType = (ListsContentFragment.Type) savedInstanceState.getSerializable(KEY_LIST_TYPE);
            mTabTopTen.setSelected(mListType == Type.TOP_TEN);
            mTabDonorAdvisory.setSelected(mListType == Type.DONOR_ADVISORY);
            mTabWatchList.setSelected(mListType == Type.WATCH_LIST);
            mTabRecentlyAdded.setSelected(mListType == Type.RECENTLY_ADDED);
            // Only the saved child is shown here, looked up by its Type tag.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            switch (mListType) {
                case TOP_TEN:
                    transaction.show(getChildFragmentManager().findFragmentByTag(Type.TOP_TEN.name()));
                    break;
                case WATCH_LIST:
                    transaction.show(getChildFragmentManager().findFragmentByTag(Type.WATCH_LIST.name()));
                    break;
                case DONOR_ADVISORY:
                    transaction.show(getChildFragmentManager().findFragmentByTag(Type.DONOR_ADVISORY.name()));
                    break;
                case RECENTLY_ADDED:
                    transaction.show(getChildFragmentManager().findFragmentByTag(Type.RECENTLY_ADDED.name()));
                    break;
            }
            transaction.commit();
        }
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.content_lists);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the tracker's screen name to null and then sends an app-view hit when this screen
        // stops.
        Tracker tracker = getTracker(getActivity());

        tracker.setScreenName(null);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written on every save, which is what lets onActivityCreated read the key without
        // checking for it.
        outState.putSerializable(KEY_LIST_TYPE, mListType);
    }

    /**
     * No request results are handled here. Loading happens inside the children, for example
     * RecentlyAddedCharitiesFragment.
     */
    @Override
    public void onSuccess(String requestId, String action, Object resultData) {

    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {

    }

    /**
     * Marks the clicked tab as selected, unmarks the other three, and then swaps the visible child
     * if the type changed.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // This default applies only if the id matches no case. Each of the four tabs hits its
            // own case and overwrites it.
            Type listType = Type.TOP_TEN;

            switch (id) {
                case R.id.lists_top_ten:
                    mTabTopTen.setSelected(true);
                    mTabWatchList.setSelected(false);
                    mTabDonorAdvisory.setSelected(false);
                    mTabRecentlyAdded.setSelected(false);
                    listType = Type.TOP_TEN;
                    break;
                case R.id.lists_donor_advisory:
                    mTabTopTen.setSelected(false);
                    mTabDonorAdvisory.setSelected(true);
                    mTabWatchList.setSelected(false);
                    mTabRecentlyAdded.setSelected(false);
                    listType = Type.DONOR_ADVISORY;
                    break;
                case R.id.lists_watch_list:
                    mTabTopTen.setSelected(false);
                    mTabDonorAdvisory.setSelected(false);
                    mTabWatchList.setSelected(true);
                    mTabRecentlyAdded.setSelected(false);
                    listType = Type.WATCH_LIST;
                    break;
                case R.id.lists_recently_added_charities:
                    mTabTopTen.setSelected(false);
                    mTabDonorAdvisory.setSelected(false);
                    mTabWatchList.setSelected(false);
                    mTabRecentlyAdded.setSelected(true);
                    listType = Type.RECENTLY_ADDED;
                    break;
            }
            // Tapping the tab that is already current stops here with no transaction. Example:
            // mListType is WATCH_LIST and Donor advisory is tapped, so mListType becomes
            // DONOR_ADVISORY and one transaction shows that tag and hides the other three.
            if (listType != mListType) {
                mListType = listType;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                switch (listType) {
                    case TOP_TEN:
                        transaction.show(getChildFragmentManager().findFragmentByTag(Type.TOP_TEN.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.WATCH_LIST.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.DONOR_ADVISORY.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.RECENTLY_ADDED.name()));
                        break;
                    case WATCH_LIST:
                        transaction.show(getChildFragmentManager().findFragmentByTag(Type.WATCH_LIST.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.TOP_TEN.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.DONOR_ADVISORY.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.RECENTLY_ADDED.name()));
                        break;
                    case DONOR_ADVISORY:
                        transaction.show(getChildFragmentManager().findFragmentByTag(Type.DONOR_ADVISORY.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.WATCH_LIST.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.TOP_TEN.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.RECENTLY_ADDED.name()));
                        break;
                    // Here the hides come before the show. All four operations are committed
                    // together, so the final visibility is the same as in the other cases.
                    case RECENTLY_ADDED:
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.DONOR_ADVISORY.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.WATCH_LIST.name()));
                        transaction.hide(getChildFragmentManager().findFragmentByTag(Type.TOP_TEN.name()));
                        transaction.show(getChildFragmentManager().findFragmentByTag(Type.RECENTLY_ADDED.name()));
                        break;
                    default:
                        break;
                }
                // commit schedules the transaction on the main thread, so the switch is not
                // visible immediately after this call.
                transaction.commit();
            }
        }
    }
}
