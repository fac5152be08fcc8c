/*
 * Renders one of several list screens, chosen by the Type passed to newInstance: top-ten lists,
 * donor-advisory charities, or watch-list articles grouped by charity. onCreateView builds the
 * adapter and list decorations for that type, then requests page 0 unless saved state supplies the
 * items. onNextPageRequest, called by the paginating list view and by the retry button, maps the
 * type to a request action with a limit and an offset. onSuccess appends each returned page to
 * mData, the single list that every adapter reads. Tapping a row opens DetailsActivity with that
 * item; swiping a donor-advisory or watch-list row asks the server to add that charity to the
 * user's charities, or prompts a login when no token is stored.
 */
package com.lanriria.charitynavigator.lists;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.NavigationMenuFragment;
import com.lanriria.charitynavigator.OnPageRequestListener;
import com.lanriria.charitynavigator.api.AboutArticle;
import com.lanriria.charitynavigator.api.Article;
import com.lanriria.charitynavigator.api.ArticleGroup;
import com.lanriria.charitynavigator.api.ArticlePage;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.ListItem;
import com.lanriria.charitynavigator.api.ListsPage;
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

public class ListsContentFragment extends BaseFragment implements OnPageRequestListener {

    /**
     * Argument key for the Type enum, stored as a Serializable so it survives fragment recreation.
     */
    private static final String KEY_TYPE = "type";

    /**
     * Saved-state key for mData, so a recreated fragment restores its rows instead of requesting
     * page 0 again.
     */
    private static final String KEY_DATA = "data";

    /**
     * Read from the arguments in onCreateView; every switch here consults it, and onSuccess
     * accepts only the page responses that match it.
     */
    private Type mContentType;

    private AbsListView mListView;

    private BaseAdapter mAdapter;

    private Button mRetry;

    /**
     * The retry layout appears only when a request fails while mData is empty; the progress view
     * covers the list until the first page arrives.
     */
    private View mRetryLayout, mProgress;

    /**
     * Watch-list about article, attached to an ArticleGroup just before that group is opened.
     */
    private AboutArticle mAbout;

    private TextView mEmptyMessage;

    /**
     * Total reported by the first accepted page; zero means no page has been accepted yet, which
     * onSuccess uses to detect the first page.
     */
    private int mTotalItemCount;

    /**
     * Backing store shared by every adapter; element type depends on mContentType: ListItem for
     * TOP_TEN, Charity for DONOR_ADVISORY, ArticleGroup for WATCH_LIST.
     */
    private ArrayList<Parcelable> mData = new ArrayList<Parcelable>();

    /**
     * Selects the adapter, request action and analytics screen name.
     */
    enum Type {
        TOP_TEN, DONOR_ADVISORY, WATCH_LIST, RECENTLY_ADDED
    }

    public static ListsContentFragment newInstance(Type type) {
        final ListsContentFragment fragment = new ListsContentFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_list, null);
        mListView = (AbsListView) layout.findViewById(R.id.list);
        mProgress = layout.findViewById(R.id.progress);
        // Shown by the list view whenever the adapter reports no items.
        mListView.setEmptyView(layout.findViewById(R.id.empty));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The donor-advisory and watch-list lists carry a non-selectable header at
                // position 0, so their taps map to mData index i-1; the top-ten list has no header
                // and uses i. Example: tapping the first charity under the header gives i = 1 and
                // opens mData.get(0).
                switch (mContentType) {
                case DONOR_ADVISORY:
                    final Intent donorAdvisoryIntent = new Intent(getActivity(), DetailsActivity.class);
                    donorAdvisoryIntent.setAction("ACTION_DONOR_ADVISORY_DETAILS");
                    donorAdvisoryIntent.putExtra("details_data", mData.get(i-1));
                    donorAdvisoryIntent.putExtra("title", getString(R.string.lists_donor_advisory));
                    startActivity(donorAdvisoryIntent);
                    break;
                case TOP_TEN:
                    Intent topTenIntent = new Intent(getActivity(), DetailsActivity.class);
                    topTenIntent.setAction("ACTION_CHARITIES_LIST");
                    topTenIntent.putExtra("details_data", mData.get(i));
                    topTenIntent.putExtra("title", ((ListItem) mData.get(i)).getName());
                    startActivity(topTenIntent);
                    break;
                case WATCH_LIST:
                    final Intent watchListIntent = new Intent(getActivity(), DetailsActivity.class);
                    watchListIntent.setAction("ACTION_ARTICLES");
                    ((ArticleGroup)mData.get(i-1)).setAbout(mAbout);
                    watchListIntent.putExtra("details_data", mData.get(i-1));
                    watchListIntent.putExtra("title", ((ArticleGroup)mData.get(i-1)).getCharityName());
                    startActivity(watchListIntent);
                    break;
                }
            }
        });

        ((IPagination)mListView).setOnPageRequestListener(this);

        // Set after the click listener is registered but before the switch below; the listener
        // reads it only when a tap happens.
        mContentType = (Type) getArguments().get(KEY_TYPE);

        int padding = getResources().getDimensionPixelSize(R.dimen.list_padding);
        switch (mContentType) {
        case DONOR_ADVISORY: {
            // Reads Charity items from mData directly by position.
            mAdapter = new CharityAdapter(new CharityProvider() {
                @Override
                public LayoutInflater getInflater() {
                    return inflater;
                }

                @Override
                public Charity getCharity(int position) {
                    return (Charity) mData.get(position);
                }

                @Override
                public int getCount() {
                    return mData.size();
                }

            });

            ((DynamicListView) mListView).enableSwipeToDismiss(new OnDismissCallback() {
                @Override
                public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                    // A stored login token is required; without one the user gets an alert and the
                    // drawer menu is asked to show its login fragment.
                    if (PreferenceUtils.getToken(getActivity()) != null) {
                        MyCharityBody body = new MyCharityBody();
                        // Only the first entry of reverseSortedPositions is used, taken directly
                        // as an index into mData.
                        Charity charity = (Charity) mData.get(reverseSortedPositions[0]);

                        // A positive organization id sends the charity by id and name; otherwise
                        // the request body carries only its EIN.
                        if (charity.getOrganizationId() > 0) {
                            body.setName(charity.getName());
                            body.setOrganizationId(charity.getOrganizationId());

                            sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                        } else {
                            body.setEin(charity.getEin());

                            sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                        }
                    } else {
                        showAlertToast(getString(R.string.please_login_to_charity_navigator));
                        NavigationMenuFragment menuFragment = (NavigationMenuFragment) getActivity()
                                .getSupportFragmentManager().findFragmentById(R.id.drawer_menu);

                        // The cast requires the host activity to hold a NavigationMenuFragment
                        // under drawer_menu.
                        menuFragment.requestLoginFragment();
                    }
                }
            });

            // The header shifts every row position by one, which the item click handler accounts
            // for.
            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header_swipe, null);
            ((DynamicListView) mListView).addHeaderView(header, null, false);
            // Top padding is zero because the header sits at the top of the list.
            mListView.setPadding(padding, 0, padding, padding);

            // The learn-more button is made visible only for the two swipe lists and opens an
            // external web page.
            final Button moreButton = (Button) layout.findViewById(R.id.btn_learn);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.nonprofit-ratings.example/index.cfm?bay=search.donoradvisories"));
                    startActivity(intent);
                }
            });
        }
        break;
        case TOP_TEN:
            mAdapter = new TopTenListAdapter();
            mListView.setPadding(padding, padding, padding, padding);
            break;
        case WATCH_LIST: {
            mAdapter = new CharityAdapter(new CharityProvider() {
                @Override
                public LayoutInflater getInflater() {
                    return inflater;
                }

                @Override
                public Charity getCharity(int position) {
                    // Each group is converted to a Charity for display, so one CharityAdapter
                    // class serves both swipe lists.
                    return ((ArticleGroup) mData.get(position)).toCharity();
                }

                @Override
                public int getCount() {
                    return mData.size();
                }

            });

            ((DynamicListView) mListView).enableSwipeToDismiss(new OnDismissCallback() {
                @Override
                public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                    if (PreferenceUtils.getToken(getActivity()) != null) {
                        MyCharityBody body = new MyCharityBody();
                        // Same flow as the donor-advisory swipe, but the name and EIN come from
                        // the article group.
                        ArticleGroup charity = (ArticleGroup) mData.get(reverseSortedPositions[0]);

                        if (charity.getOrganizationId() > 0) {
                            body.setName(charity.getCharityName());
                            body.setOrganizationId(charity.getOrganizationId());

                            sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                        } else {
                            body.setEin(charity.getOrganizationEin());

                            sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                        }
                    } else {
                        showAlertToast(getString(R.string.please_login_to_charity_navigator));
                        NavigationMenuFragment menuFragment = (NavigationMenuFragment) getActivity()
                                .getSupportFragmentManager().findFragmentById(R.id.drawer_menu);

                        menuFragment.requestLoginFragment();
                    }
                }
            });

            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header_swipe, null);
            ((DynamicListView) mListView).addHeaderView(header, null, false);
            mListView.setPadding(padding, 0, padding, padding);

            final Button moreButton = (Button) layout.findViewById(R.id.btn_learn);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.nonprofit-ratings.example/index.cfm?bay=search.watchlist"));
                    startActivity(intent);
                }
            });
        }
        break;
        }


        // send request for getting about Watch List article
        sendRequest(RequestService.ACTION_REQUEST_ABOUT_WATCH_LIST);
        // send request for getting about Donor Advisory article
        sendRequest(RequestService.ACTION_REQUEST_DONOR_ABOUT);

        mRetry = (Button) layout.findViewById(R.id.btn_retry);
        // Retry drops any partial rows, swaps the retry layout for the progress view, redraws the
        // now-empty list and restarts from page 0.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.clear();

                mRetryLayout.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();

                onNextPageRequest(0);
            }
        });
        // Looked up after the retry listener is created but before any click can run it, so the
        // listener's reference is set by then.
        mRetryLayout = layout.findViewById(R.id.retry_layout);
        mProgress = layout.findViewById(R.id.progress);

        mListView.setAdapter(mAdapter);

        // On restore, the saved rows and pagination state come back and no page is requested; a
        // fresh start requests page 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_DATA)) {
                mData.addAll(savedInstanceState.<Parcelable>getParcelableArrayList(KEY_DATA));
            }

            ((IPagination)mListView).onRestoreInstanceState(savedInstanceState);

            // Redraws so the restored rows appear.
            mAdapter.notifyDataSetChanged();
        } else {
            onNextPageRequest(0);
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Tracker tracker = getTracker(getActivity());

        // The screen name follows the content type; any other type keeps the tracker's current
        // name.
        switch (mContentType) {
            case DONOR_ADVISORY:
                tracker.setScreenName("DonorAdvisoryList");
                break;
            case TOP_TEN:
                tracker.setScreenName("TopTenList");
                break;
            case WATCH_LIST:
                tracker.setScreenName("WatchList");
                break;
            default:
                break;
        }

        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves mData together with the list's pagination state, matching the restore in
        // onCreateView.
        outState.putParcelableArrayList(KEY_DATA, mData);
        ((IPagination)mListView).onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String requestId, String action, Object resultData) {
        if (isSentRequest(requestId)) {
            // Each page response is used only when its action matches mContentType, so responses
            // for another list type are ignored.
            if (resultData instanceof PageItem) {
                if (RequestService.ACTION_REQUEST_LISTS.equals(action)) {
                    if (Type.TOP_TEN == mContentType) {
                        mData.addAll(((ListsPage) resultData).getTopTenLists());
                        // A total of 0 marks the first page. That page sets the total once for
                        // pagination; later pages leave the total unchanged. Every page hides the
                        // progress view.
                        if (mTotalItemCount == 0) {
                            mProgress.setVisibility(View.GONE);
                            mTotalItemCount = ((PageItem) resultData).getMetaData().getTotalCount();
                            setupPagination();
                        } else {
                            mProgress.setVisibility(View.GONE);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                } else if (RequestService.ACTION_REQUEST_DONOR_ADVISORY.equals(action)) {
                    if (Type.DONOR_ADVISORY == mContentType) {
                        // Progress is hidden only on the first page here; every item in mData,
                        // earlier pages included, is then flagged as a donor advisory before the
                        // redraw.
                        mData.addAll(((CharityPage) resultData).getCharities());

                        if (mTotalItemCount == 0) {
                            mProgress.setVisibility(View.GONE);
                            mTotalItemCount = ((PageItem) resultData).getMetaData().getTotalCount();
                            setupPagination();
                        }

                        for (Parcelable data : mData) {
                            ((Charity) data).setDonorAdvisory(true);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                } else if (RequestService.ACTION_REQUEST_WATCH_LISTS.equals(action)) {
                    if (Type.WATCH_LIST == mContentType) {
                        // Articles are merged into groups by EIN across everything loaded so far.
                        // Example: with mData empty and a page of A and B for EIN X and C for EIN
                        // Y, A starts group X, B joins it and C starts group Y, giving two rows.
                        // An article whose EIN matches no group starts a new row, and a group
                        // without an EIN never receives more articles.
                        ArticlePage page = (ArticlePage) resultData;
                        for (Article article : page.getArticles()) {
                            boolean addedToGroup = false;
                            for (int i=0;i<mData.size();++i) {
                                ArticleGroup group = (ArticleGroup) mData.get(i);
                                if (group.getOrganizationEin() != null &&
                                        group.getOrganizationEin().equals(article.getEin())) {
                                    group.addArticle(article);
                                    addedToGroup = true;
                                    break;
                                }
                            }
                            if (!addedToGroup) {
                                mData.add(new ArticleGroup(article));
                            }
                        }
                        if (mTotalItemCount == 0) {
                            mProgress.setVisibility(View.GONE);
                            mTotalItemCount = ((PageItem) resultData).getMetaData().getTotalCount();
                            setupPagination();
                        } else {
                            mProgress.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
                    // A successful add shows a confirmation only while the fragment is not hidden.
                    if (!isHidden()) {
                        showInfoToast(getString(R.string.toast_charity_added));
                    }
                }
            } else if (RequestService.ACTION_REQUEST_ABOUT_WATCH_LIST.equals(action)) {
                // Reached only for results that are not pages, since the outer branch takes every
                // PageItem result.
                mAbout = (AboutArticle) resultData;
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        if (isSentRequest(requestId)) {
            // An already-added error is shown with the same confirmation as success; toasts appear
            // only while the fragment is visible and resumed.
            if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)
                    && !isHidden() && isResumed()) {
                if (error.isCharityAlreadyAddedError()) {
                    showInfoToast(getString(R.string.toast_charity_added));
                } else {
                    showAlertToast("Charity cannot be added to My Charities");
                }
            } else if (RequestService.ACTION_REQUEST_WATCH_LISTS.equals(action)) {
                ((IPagination)mListView).setLoading(false);
            } else if (RequestService.ACTION_REQUEST_DONOR_ADVISORY.equals(action)) {
                ((IPagination)mListView).setLoading(false);
            } else if (RequestService.ACTION_REQUEST_LISTS.equals(action)) {
                ((IPagination)mListView).setLoading(false);
            }

            // Failed page requests have cleared the list's loading flag above; any failure from
            // this fragment while no rows are held swaps the progress view for the retry layout.
            if (mData.isEmpty()) {
                mRetryLayout.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNextPageRequest(int page) {
        String action = "";

        switch (mContentType) {
            case DONOR_ADVISORY:
                action = RequestService.ACTION_REQUEST_DONOR_ADVISORY;
                break;
            case TOP_TEN:
                action = RequestService.ACTION_REQUEST_LISTS;
                break;
            case WATCH_LIST:
                action = RequestService.ACTION_REQUEST_WATCH_LISTS;
                break;
            default:
                break;
        }

        // Page requests carry only a limit and an offset.
        sendRequest(action, getRequestParameters(page));
    }

    /**
     * Called only for the first accepted page, so the count handed to the list view is the first
     * page's total.
     */
    private void setupPagination() {
        IPagination pagination = (IPagination) mListView;
        pagination.setAvailableItemsCount(mTotalItemCount);
    }

    private HashMap<String, String> getRequestParameters(int currentPage) {
        // The offset moves in steps of 20 rows, so page 0 gives 0 and page 2 gives 40; the limit
        // sent with it is RequestClient.LIMIT.
        int offset = currentPage * 20;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(RequestClient.PARAMETER_LIMIT, String.valueOf(RequestClient.LIMIT));
        parameters.put(RequestClient.PARAMETER_OFFSET, String.valueOf(offset));

        Log.d(ListsContentFragment.class.getSimpleName(), "Request page: " + currentPage + " | Request offset: " + offset);

        return parameters;
    }

    /**
     * Reads ListItem rows from mData; used only for TOP_TEN, which has no header, so positions
     * match mData indexes.
     */
    private class TopTenListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ListItem getItem(int i) {
            return (ListItem) mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            TopTenHolder holder = null;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.list_item_top_ten_list, null);

                holder = new TopTenHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.description = (TextView) view.findViewById(R.id.description);

                view.setTag(holder);
            } else {
                holder = (TopTenHolder) view.getTag();
            }

            holder.title.setText(getItem(i).getName());
            // Descriptions arrive as HTML and are rendered as styled text.
            holder.description.setText(Html.fromHtml(getItem(i).getDescription()));

            return view;
        }
    }

    /**
     * Holds the two text views of a top-ten row so getView can refill them without looking them up
     * again.
     */
    private class TopTenHolder {
        TextView title, description;
    }

}
