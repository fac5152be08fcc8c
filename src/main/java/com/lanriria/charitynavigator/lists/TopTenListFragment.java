/*
 * Shows one ranked top-ten list of charities under an HTML description header, fetched by list id
 * or restored from saved state when the fragment is recreated. newInstance stores the list id and
 * description in the arguments. onCreateView builds the list, its header and the adapter, and
 * onActivityCreated then either reloads the saved charities or sends the list request. onSuccess
 * and onFailure handle the replies and ignore any request id that isSentRequest rejects. The
 * adapter reads mCharities directly, so each change to that list is followed by
 * notifyDataSetChanged. Tapping a row opens DetailsActivity, and swiping a row away sends an
 * add-to-My-Charities request, or sends a logged-out user to login.
 */
package com.lanriria.charitynavigator.lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.ListItem;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.service.RequestClient;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopTenListFragment extends BaseFragment {

    private static final String KEY_LIST_ID = "listId";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_CHARITIES = "charities";

    /**
     * The row listeners, the adapter and state saving all share this list. It is final and is only
     * cleared and refilled, so the reference the adapter holds stays valid.
     */
    private final ArrayList<Charity> mCharities = new ArrayList<>();
    private ListView mListView;
    private BaseAdapter mAdapter;

    /**
     * Only the id and the description are kept. The id drives the request in onActivityCreated,
     * and the description becomes the header text.
     */
    public static TopTenListFragment newInstance(ListItem listItem) {

        final TopTenListFragment fragment = new TopTenListFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_LIST_ID, listItem.getId());
        args.putString(KEY_DESCRIPTION, listItem.getDescription());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to analytics each time the fragment becomes visible.
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName("TopTenDetails");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        // Sends a hit with a null screen name, so later hits are not reported under this screen.
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName(null);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout parameters are applied to the root
        // view.
        final View view = inflater.inflate(R.layout.fragment_top_ten_details, null);

        mListView = (ListView) view.findViewById(R.id.list);
        // The empty view stands in while there are no charities, for example before the list
        // request has answered.
        mListView.setEmptyView(view.findViewById(R.id.empty));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker tracker = getTracker(getActivity());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Charity")
                        .setAction("open")
                        .setLabel("from: TopTen")
                        .build());

                // positions are shifted by one because of the list header
                mCharities.get(position - 1).setTopTen(true);
                // Example: tapping the first charity gives position 1, because the header is 0. So
                // index 0 is flagged, sent as details_data, and its name is used as the title.
                final Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("details_data", mCharities.get(position - 1));
                intent.putExtra("title", mCharities.get(position -  1).getName());
                intent.setAction("ACTION_CHARITY_DETAILS");
                startActivity(intent);
            }
        });

        ((DynamicListView) mListView).enableSwipeToDismiss(new OnDismissCallback() {
            public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {

                // A login token is required. Without one the user is prompted, the login screen is
                // requested and the host activity finishes, so no request is sent.
                if (PreferenceUtils.getToken(getActivity()) == null) {
                    showAlertToast(getString(R.string.please_login_to_charity_navigator));
                    PreferenceUtils.requestLoginScreen(getActivity());
                    getActivity().finish();

                } else {
                    final MyCharityBody body = new MyCharityBody();
                    // Only the first dismissed position is used. Dismiss positions don't count
                    // the list header: the first charity arrives as position 0.
                    Charity charity = mCharities.get(reverseSortedPositions[0]);

                    // With a positive organization id, the body carries the name and that id.
                    // Otherwise it carries the name and EIN, and the user is also told that
                    // unrated charities cannot be added.
                    if (charity.getOrganizationId() > 0) {
                        body.setName(charity.getName());
                        body.setOrganizationId(charity.getOrganizationId());
                        sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);

                    } else {
                        body.setName(charity.getName());
                        body.setEin(charity.getEin());
                        sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, body);
                        showAlertToast("Unrated charities cannot be added to My Charities");
                    }

                }
            }
        });

        // The header is inflated here and added before setAdapter below, which is the order
        // ListView expects for header views.
        final View headerView = inflater.inflate(R.layout.header_top_ten, null);
        final TextView header = (TextView) headerView.findViewById(R.id.header);

        // The description may contain markup, which Html.fromHtml renders. It is read from the
        // arguments, so it survives recreation.
        header.setText(Html.fromHtml(getArguments().getString(KEY_DESCRIPTION)));
        // Passing false makes the header unselectable. The header occupies position 0, which is
        // why click positions subtract one.
        mListView.addHeaderView(headerView, null, false);

        // The adapter is given the same list instance as mCharities, not a copy.
        mAdapter = new CharitiesAdapter(inflater, mCharities);
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the charities saved in onSaveInstanceState are reused and no request is
        // sent. mAdapter already exists, because onCreateView runs before this method.
        if (savedInstanceState != null) {
            mCharities.addAll(savedInstanceState.<Charity>getParcelableArrayList(KEY_CHARITIES));
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Capacity 1, since the list id is the only parameter.
        final HashMap<String, String> data = new HashMap<>(1);
        data.put(RequestClient.PARAMETER_LIST_ID, getArguments().getString(KEY_LIST_ID));

        sendRequest(RequestService.ACTION_REQUEST_CHARITIES_LISTS, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the loaded charities so that onActivityCreated can restore them without a network
        // call.
        outState.putParcelableArrayList(KEY_CHARITIES, mCharities);
    }

    @Override
    public void onSuccess(String requestId, String action, Object result) {

        // Replies to requests this fragment did not send are ignored.
        if (!isSentRequest(requestId)) {
            return;
        }

        // The list reply replaces the contents instead of appending to them, so a repeated request
        // does not duplicate rows.
        if (RequestService.ACTION_REQUEST_CHARITIES_LISTS.equals(action) && result instanceof PageItem) {
            final CharityPage page = (CharityPage) result;
            mCharities.clear();
            mCharities.addAll(page.getCharities());
            mAdapter.notifyDataSetChanged();

        } else if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
            // Confirms that a swiped charity was added to My Charities.
            showInfoToast(getString(R.string.toast_charity_added));
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {

        if (!isSentRequest(requestId)) {
            return;
        }

        // Only add-charity failures are reported, and only while the fragment is not hidden. A
        // charity that was already added gets the same message as a success.
        if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action) && !isHidden()) {

            if (error.isCharityAlreadyAddedError()) {
                showInfoToast(getString(R.string.toast_charity_added));
            } else {
                showAlertToast("Charity cannot be added to My Charities");
            }
        }
    }

    /**
     * Positions here start at 0 for the first charity, because ListView accounts for the header
     * itself.
     */
    private class CharitiesAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<Charity> mItems;

        public CharitiesAdapter(LayoutInflater layoutInflater, List<Charity> items) {

            mLayoutInflater = layoutInflater;
            mItems = items;
        }

        public int getCount() {
            return mItems.size();
        }

        public Charity getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            // The row id is the charity's organization id.
            return mItems.get(position).getOrganizationId();
        }

        /**
         * Recycles rows. A new row is inflated once and its views are cached in a
         * CharityViewHolder tag, and later calls take the holder from the tag instead of looking
         * the views up again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            CharityViewHolder charityViewHolder;
            if (convertView == null) {
                charityViewHolder = new CharityViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.list_item_top_ten_item, null);
                charityViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                charityViewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
                charityViewHolder.valueLabel = (TextView) convertView.findViewById(R.id.valueLabel);
                charityViewHolder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(charityViewHolder);

            } else {
                charityViewHolder = (CharityViewHolder) convertView.getTag();
            }

            final Charity charity = getItem(position);
            charityViewHolder.title.setText(charity.getName());
            // The rank is one-based: adapter position 0 shows "1" and position 9 shows "10".
            charityViewHolder.rank.setText(Integer.toString(position + 1));
            // The %s format turns the additional value into text whatever its type, and gives
            // "null" when the value is null.
            charityViewHolder.value.setText(String.format("%s", charity.getAdditionalValue()));
            charityViewHolder.valueLabel.setText(charity.getAdditionalValueLabel());

            return convertView;
        }
    }

    /**
     * Caches the four text views of one row, so rebinding a recycled row needs no findViewById
     * calls.
     */
    private class CharityViewHolder {
        TextView title;
        TextView rank;
        TextView value;
        TextView valueLabel;
    }
}
