/*
 * Shows recently added charities as a paged list whose rows can be swiped away. onCreateView
 * builds the list with a non-selectable header, an adapter backed by mRecentlyCharities, a retry
 * button and a swipe callback. It then either restores the saved rows or requests page 0. Each
 * successful page response is appended in onSuccess, and the first one also records the total
 * count that the pagination view uses to ask for later pages through onNextPageRequest. Swiping a
 * row sends an add-charity request when a token is stored; otherwise the user is sent to log in.
 */
package com.lanriria.charitynavigator.lists;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.NavigationMenuFragment;
import com.lanriria.charitynavigator.OnPageRequestListener;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.interfaces.CharityProvider;
import com.lanriria.charitynavigator.dashboard.CharityAdapter;
import com.lanriria.charitynavigator.service.RequestClient;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.IPagination;
import com.lanriria.charitynavigator.utils.Log;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentlyAddedCharitiesFragment extends BaseFragment implements OnPageRequestListener {
    /**
     * Bundle keys for the loaded rows and for the total count taken from the first page.
     */
    private static final String KEY_CHARITIES = "charities";
    private static final String KEY_CHARITIES_TOTAL_COUNT = "charities_total_count";

    public static final String TAG = RecentlyAddedCharitiesFragment.class.getSimpleName();

    /**
     * Must be a DynamicListView that also implements IPagination, because the code casts it to
     * both.
     */
    private AbsListView mCharitiesListView;
    private View mCharitiesProgress;
    private View mRetryLayout;
    private BaseAdapter mCharitiesAdapter;

    /**
     * Single source for the adapter and for the click and swipe handlers. It grows by one page per
     * successful response and is refilled from the saved state on recreation.
     */
    private List<Charity> mRecentlyCharities = new ArrayList<>();
    /**
     * Total item count from the first page's metadata, passed to the pagination view so it knows
     * how many items exist.
     */
    private int mRecentlyCharitiesCount;

    public static RecentlyAddedCharitiesFragment newInstance() {
        RecentlyAddedCharitiesFragment fragment = new RecentlyAddedCharitiesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_list, null);
        mCharitiesListView = (AbsListView) layout.findViewById(R.id.list);
        mCharitiesListView.setEmptyView(layout.findViewById(R.id.empty));
        ((DynamicListView) mCharitiesListView).addHeaderView(inflater.inflate(R.layout.header_swipe, null), null, false);
        ((IPagination) mCharitiesListView).setOnPageRequestListener(this);

        // The provider reads the live list, so calling notifyDataSetChanged after each change is
        // enough to refresh rows.
        mCharitiesAdapter = new CharityAdapter(new CharityProvider() {
            @Override
            public LayoutInflater getInflater() {
                return inflater;
            }

            @Override

            public Charity getCharity(int position) {
                return mRecentlyCharities.get(position);
            }

            @Override
            public int getCount() {
                return mRecentlyCharities.size();
            }

        });
        mCharitiesListView.setAdapter(mCharitiesAdapter);
        mCharitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so i - 1 maps a row to its list index. For example,
                // tapping the first charity gives i = 1 and reads index 0.
                openCharityDetails(mRecentlyCharities.get(i - 1), "Dashboard");
            }
        });
        int padding = getResources().getDimensionPixelSize(R.dimen.list_padding);
        // Padding is applied to the sides and bottom only, with no top padding.
        mCharitiesListView.setPadding(padding, 0, padding, padding);

        mCharitiesProgress = layout.findViewById(R.id.progress);
        mRetryLayout = layout.findViewById(R.id.retry_layout);
        layout.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts again from page 0. The retry layout only appears when no rows are
                // loaded, so the list is still empty at that point.
                requestRecentlyCharities(0);
            }
        });
        ((DynamicListView) mCharitiesListView).enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                // A stored token is taken to mean the user is signed in. Without one, the user
                // gets a toast and the drawer menu's login screen.
                if (PreferenceUtils.getToken(getActivity()) != null) {
                    MyCharityBody body = new MyCharityBody();

                    // Only the first dismissed position is used. The organization id is sent when
                    // it is positive, and the EIN otherwise, along with the name.
                    if (mRecentlyCharities.get(reverseSortedPositions[0]).getOrganizationId() > 0) {
                        body.setOrganizationId(mRecentlyCharities.get(reverseSortedPositions[0]).getOrganizationId());
                    } else {
                        body.setEin(mRecentlyCharities.get(reverseSortedPositions[0]).getEin());
                    }
                    body.setName(mRecentlyCharities.get(reverseSortedPositions[0]).getName());
                    sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                } else {
                    showAlertToast(getString(R.string.please_login_to_charity_navigator));
                    NavigationMenuFragment menu = (NavigationMenuFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.drawer_menu);
                    menu.requestLoginFragment();
                }
            }
        });
        // Restoring avoids a new request. With no saved state, loading starts at page 0.
        if (savedInstanceState != null) {
            restoreRecentlyCharities(savedInstanceState);
        } else {
            requestRecentlyCharities(0);
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast holds because the field is created as an ArrayList and is only ever filled in
        // place.
        outState.putParcelableArrayList(KEY_CHARITIES, (ArrayList) mRecentlyCharities);
        outState.putInt(KEY_CHARITIES_TOTAL_COUNT, mRecentlyCharitiesCount);
        ((IPagination) mCharitiesListView).onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String requestId, String action, Object resultData) {
        // Callbacks are acted on only when isSentRequest accepts the request id.
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_RECENTLY_CHARITIES.equals(action) && resultData instanceof PageItem) {
                CharityPage page = (CharityPage) resultData;
                // An empty list means this is the first page, so the total count is read and
                // pagination configured only once.
                if (mRecentlyCharities.isEmpty()) {
                    mRecentlyCharitiesCount = page.getMetaData().getTotalCount();
                    setupPagination();
                }
                mRecentlyCharities.addAll(page.getCharities());
                // The adapter reads from the list, so this redraws it with the appended page.
                mCharitiesAdapter.notifyDataSetChanged();
            } else if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
                showInfoToast(getString(R.string.toast_charity_added));
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_RECENTLY_CHARITIES.equals(action)) {
                // The retry button replaces the progress only when nothing has loaded yet. A
                // failure on a later page only clears the loading flag, so the rows already shown
                // stay visible.
                if (mRecentlyCharities.isEmpty()) {
                    mCharitiesProgress.setVisibility(View.GONE);
                    mRetryLayout.setVisibility(View.VISIBLE);
                }
                ((IPagination) mCharitiesListView).setLoading(false);
            } else if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
                // A failed add is treated as a login problem when no token is stored. An
                // already-added error shows the same toast as a successful add. Other errors show
                // nothing.
                if (TextUtils.isEmpty(PreferenceUtils.getToken(getActivity()))) {
                    showAlertToast(getString(R.string.please_login_to_charity_navigator));
                    NavigationMenuFragment menu = (NavigationMenuFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.drawer_menu);
                    menu.requestLoginFragment();
                } else if (error.isCharityAlreadyAddedError()) {
                    showInfoToast(getString(R.string.toast_charity_added));
                }
            }
        }
    }

    @Override
    public void onNextPageRequest(int page) {
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName(getString(R.string.content_dashboard));
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("request")
                .setAction("LoadPage")
                .setLabel(Integer.toString(page))
                .build());

        requestRecentlyCharities(page);
    }

    private void restoreRecentlyCharities(Bundle savedInstanceState) {
        // Restores rows only if the key is present. The list, count and pagination state are
        // restored together, so they stay consistent.
        if (savedInstanceState.containsKey(KEY_CHARITIES)) {
            mRecentlyCharities.addAll(savedInstanceState.<Charity>getParcelableArrayList(KEY_CHARITIES));
            mRecentlyCharitiesCount = savedInstanceState.getInt(KEY_CHARITIES_TOTAL_COUNT);
            ((IPagination) mCharitiesListView).onRestoreInstanceState(savedInstanceState);
            mCharitiesAdapter.notifyDataSetChanged();
        }
    }

    private void requestRecentlyCharities(int pageNumber) {
        // Before each request, the progress view is shown and the retry layout hidden.
        mCharitiesProgress.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);

        HashMap<String, String> params = getRequestParameters(pageNumber);
        sendRequest(RequestService.ACTION_REQUEST_RECENTLY_CHARITIES, params);
    }

    private HashMap<String, String> getRequestParameters(int pageNumber) {
        // The offset is the page number times 20. For example, page 3 gives offset 60, and the
        // limit comes from RequestClient.LIMIT.
        int offset = pageNumber * 20;
        HashMap<String, String> params = new HashMap<>();
        params.put(RequestClient.PARAMETER_LIMIT, String.valueOf(RequestClient.LIMIT));
        params.put(RequestClient.PARAMETER_OFFSET, String.valueOf(offset));
        Log.d(RecentlyAddedCharitiesFragment.class.getSimpleName(), "Request page: " + pageNumber + " | Request offset: " + offset);
        return params;
    }

    /**
     * Called once, when the first page arrives, to hand the total count to the pagination view.
     */
    private void setupPagination() {
        IPagination pagination = (IPagination) mCharitiesListView;
        pagination.setAvailableItemsCount(mRecentlyCharitiesCount);
    }
}
