/*
 * Shows the list of hot topics and opens a topic's details when one is tapped. Topics arrive from
 * a hot-topics request sent through the base fragment. onSuccess appends them to mTopics, which
 * the inner adapter reads directly, and onFailure shows a retry layout while nothing has loaded.
 * On recreation the topics come back from the saved bundle, and a request goes out only if the
 * list is still empty. Screen views go to the analytics tracker on start, and the screen name is
 * cleared on stop.
 */
package com.lanriria.charitynavigator.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.Topic;
import com.lanriria.charitynavigator.api.TopicPage;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.IPagination;

import java.util.ArrayList;

public class DashboardFragment extends BaseFragment {
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_CHARITIES = "charities";
    private static final String KEY_CHARITIES_TOTAL_COUNT = "charities_total_count";

    private View mCharitiesProgress;
    private View mRetryLayout;

    private AbsListView mListView;
    private BaseAdapter mAdapter;

    /**
     * Backs the adapter, the click handler and the saved state; entries are only ever appended.
     */
    private ArrayList<Topic> mTopics = new ArrayList<Topic>();

    public static DashboardFragment newInstance(){
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName(getString(R.string.content_dashboard));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        Tracker tracker = getTracker(getActivity());
        // Clearing the screen name on stop keeps later hits from being credited to this screen.
        tracker.setScreenName(null);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_list, null);
        mListView = (AbsListView) layout.findViewById(R.id.list);

        mListView.setEmptyView(layout.findViewById(R.id.empty));
        // The adapter must be set before the restore below, because restoreHotTopics notifies it.
        mAdapter = new HotTopicsAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // TopicFragment sends the same action and extra keys when it opens a topic.
                intent.setAction("ACTION_HOT_TOPIC");
                // The position indexes mTopics directly, because this list has no header view.
                intent.putExtra("details_data", mTopics.get(position));
                intent.putExtra("title", mTopics.get(position).getTitle());
                startActivity(intent);
            }
        });

        int padding = getResources().getDimensionPixelSize(R.dimen.list_padding);
        // Top padding is zero; only the sides and bottom get list_padding.
        mListView.setPadding(padding, 0, padding, padding);


        mCharitiesProgress = layout.findViewById(R.id.progress);
        mRetryLayout = layout.findViewById(R.id.retry_layout);
        layout.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry layout gives way to the progress view while the request runs.
                mRetryLayout.setVisibility(View.GONE);
                mCharitiesProgress.setVisibility(View.VISIBLE);
                sendRequest(RequestService.ACTION_REQUEST_HOT_TOPICS);
            }
        });

        // On recreation, topics come from the bundle written in onSaveInstanceState and no request
        // is sent, unless none had arrived before.
        if(savedInstanceState != null){
            // restoreHotTopics adds to mTopics, which the isEmpty check below then reads.
            restoreHotTopics(savedInstanceState);
        }
        if(mTopics.isEmpty()){
            sendRequest(RequestService.ACTION_REQUEST_HOT_TOPICS);
        }

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host activity is an ActionBarActivity.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.content_dashboard);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list view must implement IPagination, as the cast below and the one in onFailure
        // assume.
        outState.putParcelableArrayList(KEY_TOPICS, mTopics);

        ((IPagination)mListView).onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String requestId, String action, Object resultData) {
        // A response is handled only when isSentRequest accepts its request id.
        if(isSentRequest(requestId)){
            if(RequestService.ACTION_REQUEST_HOT_TOPICS.equals(action)
                    && resultData instanceof PageItem) {
                // Topics are appended, not replaced, so a second successful response adds its
                // topics after the first.
                mTopics.addAll(((TopicPage)resultData).getTopics());
                mCharitiesProgress.setVisibility(View.GONE);

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        if(isSentRequest(requestId)){
            if(RequestService.ACTION_REQUEST_HOT_TOPICS.equals(action)){
                // The retry layout appears only when no topics are shown; with topics already on
                // screen a failure only ends the loading state.
                if(mTopics.isEmpty()){
                    mCharitiesProgress.setVisibility(View.GONE);
                    mRetryLayout.setVisibility(View.VISIBLE);
                }
                ((IPagination)mListView).setLoading(false);
            }
        }
    }

    private void restoreHotTopics(Bundle savedInstanceState){
        if(savedInstanceState.containsKey(KEY_TOPICS)){
            // Topics saved under KEY_TOPICS are appended to mTopics, and the adapter is then told
            // the data changed.
            mTopics.addAll(savedInstanceState.<Topic>getParcelableArrayList(KEY_TOPICS));
            mAdapter.notifyDataSetChanged();
        }
    }


    private class HotTopicsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mTopics.size();
        }

        @Override
        public Topic getItem(int position) {
            return mTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // The TextView is stored as the tag, so a reused row needs no lookup.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_dashboard_topic, null);
                TextView title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(title);
            }

            TextView title = (TextView) convertView.getTag();
            title.setText(getItem(position).getTitle());

            return convertView;
        }
    }

}
