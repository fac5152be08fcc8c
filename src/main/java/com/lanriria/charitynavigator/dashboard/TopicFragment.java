/*
 * Shows one topic's title as a single row view and, on a tap, opens DetailsActivity with the same
 * hot-topic action and extras that DashboardFragment's list sends. The topic travels in the
 * fragment arguments under "topic", so it is still there when the fragment is recreated.
 */
package com.lanriria.charitynavigator.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.api.Topic;

public class TopicFragment extends Fragment{
    public static TopicFragment newInstance(Topic item){
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("topic", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_item_dashboard_topic, null);
        // The topic is final so the click listener below can capture it.
        final Topic item = getArguments().getParcelable("topic");
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(item.getTitle());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.setAction("ACTION_HOT_TOPIC");
                intent.putExtra("details_data", item);
                intent.putExtra("title", item.getTitle());
                startActivity(intent);
            }
        });

        return layout;
    }
}
