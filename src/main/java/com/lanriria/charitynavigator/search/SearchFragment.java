/*
 * Runs a charity search for a query and shows the results as a paged list that loads more rows on
 * demand. Each request merges the paging limit and offset, a default rated value, and
 * mFilterParameters, which holds the search term and any choices returned by FilterFragment.
 * Results and errors arrive in onSuccess and onFailure and are kept only for requests this
 * fragment sent. Swiping a row away adds that charity to the user's list, or sends the user to log
 * in. The loaded rows, total count, query, filters and pager state are saved with the fragment and
 * restored without fetching again.
 */
package com.lanriria.charitynavigator.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.OnPageRequestListener;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.MyCharityBody;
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

/**
 * The list view must also be a DynamicListView and an IPagination, since it is cast to both.
 */
public class SearchFragment extends BaseFragment implements OnPageRequestListener {

    public static final String TAG = "search";

    private static final String KEY_CHARITIES = "charities";
    private static final String KEY_CHARITIES_TOTAL_COUNT = "charities_total_count";
    private static final String KEY_QUERY = "query";
    private static final String KEY_FILTER_PARAMS = "filterParams";

    private SearchView mSearchView;
    private ListView mListView;
    private CharityAdapter mAdapter;
    /**
     * Backs the adapter through the CharityProvider below. An empty list marks that the next
     * response is the first page.
     */
    private ArrayList<Charity> mCharities = new ArrayList<>();
    /**
     * Total number of matches, taken from the first page's metadata and handed to the pager.
     */
    private int mAvailableCharitiesCount;
    private String mQuery;
    /**
     * Holds the search term, the rated value and any filter choices. Its entries override the
     * defaults in every request.
     */
    private HashMap<String, String> mFilterParameters = new HashMap<>();

    private Button mRetry;
    private TextView mEmptyMessage;
    private View mRetryLayout;
    private View mProgress;

    public SearchFragment() {
    }

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(KEY_QUERY, query);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // initial parameter is 'rated and unrated'
        mFilterParameters.put(RequestClient.PARAMETER_RATED, "2");
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName("Search");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName(null);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, null);

        mListView = (ListView) root.findViewById(R.id.list);
        mListView.setEmptyView(root.findViewById(R.id.empty));
        // The header is not selectable and takes list position 0, so charity rows start at 1. For
        // example, tapping the first charity gives position 1, which maps to index 0.
        mListView.addHeaderView(inflater.inflate(R.layout.header_swipe, null), null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openCharityDetails(mCharities.get(position - 1), "Search");
            }
        });
        ((DynamicListView) mListView).enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                // Adds the charity only when a login token is stored. Without one, it opens the
                // login screen and finishes this activity.
                if (PreferenceUtils.getToken(getActivity()) != null) {
                    addCharityToMyCharities(mCharities.get(reverseSortedPositions[0]));
                } else {
                    PreferenceUtils.requestLoginScreen(getActivity());
                    getActivity().finish();
                }
            }
        });
        // The adapter reads mCharities live, so each change to that list must be followed by
        // notifyDataSetChanged.
        mAdapter = new CharityAdapter(new CharityProvider() {
            @Override
            public LayoutInflater getInflater() {
                return inflater;
            }

            @Override
            public Charity getCharity(int position) {
                return mCharities.get(position);
            }

            @Override
            public int getCount() {
                return mCharities.size();
            }
        });
        mListView.setAdapter(mAdapter);
        int padding = getResources().getDimensionPixelSize(R.dimen.list_padding);
        mListView.setPadding(padding, 0, padding, padding);

        ((IPagination) mListView).setOnPageRequestListener(this);

        mEmptyMessage = (TextView) root.findViewById(R.id.empty_message);
        mRetry = (Button) root.findViewById(R.id.btn_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the text currently in the search field.
                refreshList(mSearchView.getQuery().toString());
            }
        });
        mRetryLayout = root.findViewById(R.id.retry_layout);
        mProgress = root.findViewById(R.id.progress);

        // Runs after the "rated" default of onCreate because a restore clears the map and replaces
        // it with the saved one. mQuery still null means a fresh start, so the first search runs
        // from the arguments. After a restore the saved results are shown without refetching.
        restoreInstanceState(savedInstanceState);
        if (mQuery == null) {
            mQuery = getArguments().getString(KEY_QUERY);
            refreshList(mQuery);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores everything restoreInstanceState reads back, including the pager's own state.
        outState.putParcelableArrayList(KEY_CHARITIES, mCharities);
        outState.putInt(KEY_CHARITIES_TOTAL_COUNT, mAvailableCharitiesCount);
        outState.putString(KEY_QUERY, mQuery);
        outState.putSerializable(KEY_FILTER_PARAMS, mFilterParameters);
        ((IPagination) mListView).onSaveInstanceState(outState);
    }

    /**
     * Expects a bundle written by onSaveInstanceState, and mListView and mAdapter must already
     * exist. Rows are appended to the current list, and the filter map is replaced in full.
     */
    public void restoreInstanceState(Bundle state) {
        if (state != null) {
            mCharities.addAll(state.<Charity>getParcelableArrayList(KEY_CHARITIES));
            mAvailableCharitiesCount = state.getInt(KEY_CHARITIES_TOTAL_COUNT);
            ((IPagination) mListView).onRestoreInstanceState(state);
            mQuery = state.getString(KEY_QUERY);
            mFilterParameters.clear();
            mFilterParameters.putAll((HashMap<String, String>) state.getSerializable(KEY_FILTER_PARAMS));
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshList(String query) {
        mQuery = query;
        // Clearing the list makes onSuccess treat the next response as a first page, so the total
        // count is read again.
        mCharities.clear();
        mAdapter.notifyDataSetChanged();
        mAvailableCharitiesCount = 0;
        // The new list pages again from its first page: an empty state resets the pager.
        ((IPagination) mListView).onRestoreInstanceState(new Bundle());
        ((IPagination) mListView).setPaginationRowsLeft(IPagination.DEFAULT_ROWS_LEFT);
        // The term goes into the filter map so that each later page request repeats it.
        mFilterParameters.put(RequestClient.PARAMETER_TERM, query);

        // Page 0 gives offset 0.
        onNextPageRequest(0);

        // On the first call from onCreateView, the menu may not be created yet. In that case,
        // onCreateOptionsMenu sets the query itself.
        if (mSearchView != null) {
            mSearchView.setQuery(query, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        // Uses the argument query when onCreateView has not set mQuery yet.
        if (mQuery == null) {
            mQuery = getArguments().getString(KEY_QUERY);
        }

        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The field is expanded at once, and collapsing it finishes the activity instead of
        // returning to a plain bar.
        menu.findItem(R.id.search).expandActionView();
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search),
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        getActivity().finish();
                        return false;
                    }
                });
        mSearchView.onActionViewExpanded();
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)) {
                    Log.d(SearchFragment.class.getSimpleName(), "Submit query");
                    // A newly submitted query drops the earlier filters. The request still carries
                    // rated "2" from onNextPageRequest.
                    mFilterParameters.clear();
                    refreshList(query);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });

        // This is for changing text color of SearchView
        int id = mSearchView.getContext().getResources().getIdentifier(
                "android:id/search_plate", null, null);
        View searchPlate = mSearchView.findViewById(id);
        if (searchPlate != null) {
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                searchText.setTextColor(Color.WHITE);
                searchText.setHintTextColor(Color.WHITE);
            }
        }

        mSearchView.setQuery(mQuery, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            result = true;
        } else {
            if (item.getItemId() == R.id.filter) {
                FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // Opens the filter form with the current map, on the back stack, so that cancel or
                // search pops back to this screen.
                transaction.replace(R.id.content, FilterFragment.newInstance(mFilterParameters),
                        FilterFragment.TAG);
                transaction.addToBackStack(FilterFragment.TAG);
                transaction.commit();
            }
            // The filter item also falls through to the base handling after starting the
            // transaction.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onSuccess(String requestId, String action, Object result) {
        // Ignores responses to requests this fragment did not send.
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_SEARCH.equals(action)) {
                CharityPage page = (CharityPage) result;
                // On the first page, the total count is taken before the rows are added, so the
                // pager knows when to stop.
                if (mCharities.isEmpty()) {
                    mAvailableCharitiesCount = page.getMetaData().getTotalCount();
                    setupPagination();
                }
                mCharities.addAll(page.getCharities());
                // Still empty after the first page means no matches. The message shows with the
                // progress and retry button hidden.
                if (mCharities.isEmpty()) {
                    mRetryLayout.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                    mRetry.setVisibility(View.INVISIBLE);
                    mEmptyMessage.setText("No charities");
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        if (isSentRequest(requestId)) {
            if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
                // An empty or missing token sends the user to log in. A charity that is already
                // added shows an informational toast.
                if (TextUtils.isEmpty(PreferenceUtils.getToken(getActivity()))) {
                    showAlertToast(getString(R.string.please_login_to_charity_navigator));
                    PreferenceUtils.requestLoginScreen(getActivity());
                    getActivity().finish();
                } else if (error.isCharityAlreadyAddedError()) {
                    showInfoToast(getString(R.string.toast_charity_added));
                }
            } else if (RequestService.ACTION_REQUEST_SEARCH.equals(action)) {
                // A failed first page shows the retry layout with an error. A failed later page
                // only ends the loading state, so the rows already shown stay.
                if (mCharities.isEmpty()) {
                    mRetryLayout.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                    mEmptyMessage.setText("Connection error");
                } else {
                    ((IPagination) mListView).setLoading(false);
                }
            }
        }
    }

    @Override
    public void onNextPageRequest(int page) {
        // The full-screen progress shows only while the list is empty, meaning for the first page.
        if (mCharities.isEmpty()) {
            mRetryLayout.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> parameters = getRequestParameters(page);
        // Put before putAll, so a rated value in the filters wins. For example, rated-only "1"
        // from the form replaces this "2".
        parameters.put(RequestClient.PARAMETER_RATED, "2");

        parameters.putAll(mFilterParameters);
        sendRequest(RequestService.ACTION_REQUEST_SEARCH, parameters);
    }

    /**
     * Replaces all filters with the form's map, adds the current query as the term, and reloads
     * from page 0.
     */
    public void setFilterParameters(HashMap<String, String> parameters) {
        mFilterParameters.clear();
        mFilterParameters.putAll(parameters);
        mFilterParameters.put(RequestClient.PARAMETER_TERM, mQuery);
        refreshList(mQuery);
    }

    private void setupPagination() {
        IPagination iPagination = ((IPagination) mListView);
        iPagination.setAvailableItemsCount(mAvailableCharitiesCount);
    }

    private HashMap<String, String> getRequestParameters(int page) {
        // For example, page 2 gives offset 40. The limit comes from RequestClient.LIMIT.
        int offset = page * 20;
        HashMap<String, String> result = new HashMap<>();
        result.put(RequestClient.PARAMETER_LIMIT, String.valueOf(RequestClient.LIMIT));
        result.put(RequestClient.PARAMETER_OFFSET, String.valueOf(offset));
        return result;
    }

    private void addCharityToMyCharities(Charity charity) {
        MyCharityBody body = new MyCharityBody();
        // A positive organization id identifies the charity. Otherwise the EIN is sent.
        if (charity.getOrganizationId() > 0) {
            body.setOrganizationId(charity.getOrganizationId());
        } else {
            body.setEin(charity.getEin());
        }
        body.setName(charity.getName());
        sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
    }
}
