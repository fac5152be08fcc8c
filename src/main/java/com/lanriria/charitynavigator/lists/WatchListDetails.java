/*
 * Shows news articles about one charity, with a title header above and a footer below holding the
 * charity name and description. The articles come either from a fixed group passed in or from
 * pages fetched by EIN as the list scrolls. With an EIN, onCreateView asks for page 0, and the
 * paginating list calls onNextPageRequest for later pages. With an ArticleGroup, its articles are
 * shown at once and no request is made. Article replies are appended to mData, and the total count
 * in the first reply tells the list how many items exist. Tapping an article opens its source URL
 * in a browser, and a separate view opens the charity's details from the first article.
 */
package com.lanriria.charitynavigator.lists;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.OnPageRequestListener;
import com.lanriria.charitynavigator.api.Article;
import com.lanriria.charitynavigator.api.ArticleGroup;
import com.lanriria.charitynavigator.api.ArticlePage;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.service.RequestClient;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.IPagination;
import com.lanriria.charitynavigator.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchListDetails extends BaseFragment implements OnPageRequestListener {

    private static final String KEY_DATA = "data";
    private static final String KEY_CHARITY_TITLE = "charity_title";
    private static final String KEY_CHARITY_EIN = "ein";
    private static final String KEY_ARTICLE_GROUP = "group";

    /**
     * The adapter, both click listeners and saved state share this list. Pages are appended in the
     * order they arrive.
     */
    private ArrayList<Article> mData = new ArrayList<>();
    private AbsListView mListView;
    private TextView mOpenCharity;
    private TextView mFooterDescription;
    private BaseAdapter mAdapter;

    private String mCharityTitle;
    private String mEin;
    /**
     * The total article count reported by the server. Zero means no reply has set it yet, so the
     * next article reply configures pagination.
     */
    private int mTotalItemCount;

    /**
     * EIN mode: articles are requested page by page for this EIN.
     */
    public static WatchListDetails newInstance(String charityTitle, String ein) {

        final WatchListDetails fragment = new WatchListDetails();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_CHARITY_TITLE, charityTitle);
        bundle.putString(KEY_CHARITY_EIN, ein);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Group mode: the group's articles are shown directly and no article request is sent.
     */
    public static WatchListDetails newInstance(String charityTitle, ArticleGroup group) {

        final WatchListDetails fragment = new WatchListDetails();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_CHARITY_TITLE, charityTitle);
        bundle.putParcelable(KEY_ARTICLE_GROUP, group);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName("WatchListDetails");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout parameters apply to the root view.
        final View view = inflater.inflate(R.layout.fragment_watch_list_details, null);

        // Cast to IPagination in onSaveInstanceState whatever the mode, so the layout's list view
        // has to implement that interface.
        mListView = (AbsListView) view.findViewById(R.id.list);

        mAdapter = new ArticleAdapter();

        final View headerView = inflater.inflate(R.layout.header_articles, null);

        ((TextView) headerView.findViewById(R.id.title)).setText(
                String.format(getString(R.string.article_title), getArguments().getString(KEY_CHARITY_TITLE)));

        // The footer repeats the charity title. Its description text is filled in only in group
        // mode.
        final View footerView = inflater.inflate(R.layout.footer_watch_list, null);
        ((TextView) footerView.findViewById(R.id.footer_title)).setText(getArguments().getString(KEY_CHARITY_TITLE));
        mFooterDescription = (TextView) footerView.findViewById(R.id.footer_description);

        // A view rebuilt on this instance fills the list again from the start.
        mData.clear();
        // Reset together with mData, so the next article reply sets the total and pagination
        // again.
        mTotalItemCount = 0;
        // The EIN is taken from the first article, so a group has to contain at least one article.
        // The footer shows the group's about content, rendered as HTML.
        if (getArguments().containsKey(KEY_ARTICLE_GROUP)) {
            ArticleGroup group = getArguments().getParcelable(KEY_ARTICLE_GROUP);
            mData.addAll(group.getArticles());
            mEin = mData.get(0).getEin();
            mFooterDescription.setText(Html.fromHtml(group.getAbout().getContent()));
        } else {
            // Only EIN mode registers for page requests from the list.
            mEin = getArguments().getString(KEY_CHARITY_EIN);
            ((IPagination) mListView).setOnPageRequestListener(this);
            if (savedInstanceState != null) {
                // On recreation the saved articles come back without a new request.
                mData.addAll(savedInstanceState.<Article>getParcelableArrayList(KEY_DATA));
                ((IPagination) mListView).onRestoreInstanceState(savedInstanceState);
            } else {
                // A fresh load requests page 0, which is offset 0.
                onNextPageRequest(0);
            }
        }

        // Kept in a field for the show-charity click handler.
        mCharityTitle = getArguments().getString(KEY_CHARITY_TITLE);

        // Header and footer are added only when the view is a ListView, because AbsListView lacks
        // these methods. They are added before setAdapter.
        if (mListView instanceof ListView) {
            ((ListView) mListView).addHeaderView(headerView, null, false);
            ((ListView) mListView).addFooterView(footerView, null, false);
        }

        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(view.findViewById(R.id.empty));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // positions are shifted by one because of the list header
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Example: tapping the first article gives position 1, so the source URL of
                    // mData index 0 is opened.
                    intent.setData(Uri.parse(mData.get(position - 1).getSourceUrl()));
                    startActivity(intent);

                } catch (ActivityNotFoundException error) {
                    // startActivity throws this when no installed app handles the view intent.
                    showAlertToast("Web browser is not available");
                }
            }
        });

        mOpenCharity = (TextView) view.findViewById(R.id.show_charity);
        mOpenCharity.setSelected(true);
        mOpenCharity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Does nothing until an article is loaded, because the first article is passed to
                // DetailsActivity as details_data.
                if (!mData.isEmpty()) {
                    Tracker tracker = getTracker(getActivity());
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Charity")
                            .setAction("open")
                            .setLabel("from: WatchListDetails")
                            .build());

                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.setAction("ACTION_WATCH_LIST_CHARITY_DETAILS");
                    intent.putExtra("details_data", mData.get(0));
                    intent.putExtra("title", mCharityTitle);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the loaded articles along with the paginator's own state. In group mode
        // onCreateView reloads the articles from the group instead of from this bundle.
        outState.putParcelableArrayList(KEY_DATA, mData);
        ((IPagination) mListView).onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String requestId, String action, Object result) {

        if (!isSentRequest(requestId)) {
            return;
        }

        // Only article-page replies are handled. Requests this fragment did not send were filtered
        // out just above.
        if (RequestService.ACTION_REQUEST_ARTICLES.equals(action) && result instanceof PageItem) {

            final ArticlePage articlePage = (ArticlePage) result;

            // Example: a first reply reporting 45 articles passes 45 to the paginator. Later
            // replies leave the total and the pagination unchanged.
            if (mTotalItemCount == 0) {
                mTotalItemCount = articlePage.getMetaData().getTotalCount();
                setupPagination();
            }

            // New articles are appended after those already loaded, so pages add up in request
            // order.
            mData.addAll(articlePage.getArticles());

            // When no articles have arrived at all, a toast says so. The show-charity view becomes
            // visible either way.
            if (mData.isEmpty()) {
                Toast.makeText(getActivity(), "No articles", Toast.LENGTH_SHORT).show();
                mOpenCharity.setVisibility(View.VISIBLE);

            } else {
                mOpenCharity.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
    }

    /**
     * Called with page 0 from onCreateView, and by the paginating list for later pages.
     */
    public void onNextPageRequest(int page) {
        sendRequest(RequestService.ACTION_REQUEST_ARTICLES, getRequestParameters(page));
    }

    private HashMap<String, String> getRequestParameters(int page) {

        // The offset counts 20 articles per page, so page 0 starts at 0 and page 2 at 40. The
        // limit sent alongside comes from RequestClient.LIMIT.
        final int requestOffset = page * 20;
        final HashMap<String, String> data = new HashMap<>();

        data.put(RequestClient.PARAMETER_EIN, mEin);
        data.put(RequestClient.PARAMETER_LIMIT, String.valueOf(RequestClient.LIMIT));
        data.put(RequestClient.PARAMETER_OFFSET, String.valueOf(requestOffset));

        Log.d(WatchListDetails.class.getSimpleName(),
                "Request page: " + page + " | Request offset: " + requestOffset);

        return data;
    }

    private void setupPagination() {
        final IPagination pagination = (IPagination) mListView;
        // Passes the server's total article count to the paginating list.
        pagination.setAvailableItemsCount(mTotalItemCount);
    }

    private class ViewHolder {
        TextView content;
        TextView moreInformation;
    }

    /**
     * Reads mData directly, so notifyDataSetChanged must follow any change to it.
     */
    private class ArticleAdapter extends BaseAdapter {

        public int getCount() {
            return mData.size();
        }

        public Article getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is built on every call but is kept only when a row is inflated.
            // Recycled rows use the holder stored in their tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_article, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.moreInformation = (TextView) convertView.findViewById(R.id.more_information);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Article content is HTML rendered with Html.fromHtml, and the author follows a fixed
            // prefix.
            holder.content.setText(Html.fromHtml(getItem(position).getContent()));
            holder.moreInformation.setText("For more information: " + getItem(position).getAuthor());
            return convertView;
        }
    }
}
