/*
 * Shows one hot topic: its HTML description as a non-selectable list header and, below it, a
 * ranked, paged list of charities for the topic's list id. Pages are requested through
 * onNextPageRequest, the first one on a fresh start and later ones by the IPagination list view.
 * The first successful page also sets the total count that pagination works from. Swiping a row
 * away asks the server to add that charity to the user's saved charities when a login token
 * exists, and otherwise prompts for login through the navigation drawer. The charity list is saved
 * in the instance state and restored instead of requested again.
 */
package com.lanriria.charitynavigator.dashboard;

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
import com.lanriria.charitynavigator.NavigationMenuFragment;
import com.lanriria.charitynavigator.OnPageRequestListener;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.PageItem;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.Topic;
import com.lanriria.charitynavigator.service.RequestClient;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.IPagination;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotTopicDetailsFragment extends BaseFragment implements OnPageRequestListener {
    private static final String KEY_LIST_ID = "listId";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_CHARITIES = "charities";

    private int mListId;
    /**
     * The total charity count comes from the first page's metadata and is handed to pagination.
     */
    private int mAvailableCharitiesCount;

    private ListView mListView;
    private BaseAdapter mAdapter;

    /**
     * The adapter holds this same list, so additions show up once notifyDataSetChanged runs.
     */
    private final ArrayList<Charity> mCharities = new ArrayList<Charity>();

    public static HotTopicDetailsFragment newInstance(Topic item){
        HotTopicDetailsFragment fragment = new HotTopicDetailsFragment();
        Bundle args = new Bundle();
        // Only the list id and the HTML content are kept in the arguments, not the whole topic.
        args.putInt(KEY_LIST_ID, item.getListId());
        args.putString(KEY_DESCRIPTION, item.getContent());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_top_ten_details, null);
        mListView = (ListView) layout.findViewById(R.id.list);
        mListView.setEmptyView(layout.findViewById(R.id.empty));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The header occupies position 0 in click callbacks, so position 1 maps to
                // mCharities index 0.
                intent.putExtra("details_data", mCharities.get(position-1));
                intent.putExtra("title", mCharities.get(position-1).getName());
                intent.setAction("ACTION_CHARITY_DETAILS");
                startActivity(intent);
            }
        });

        ((IPagination)mListView).setOnPageRequestListener(this);

        ((DynamicListView) mListView).enableSwipeToDismiss(
                new OnDismissCallback() {
                    @Override
                    public void onDismiss(
                            @NonNull final ViewGroup listView,
                            @NonNull final int[] reverseSortedPositions) {
                        // A non-null token is taken as the user being logged in.
                        if (PreferenceUtils.getToken(getActivity()) != null) {
                            MyCharityBody requestBody = new MyCharityBody();
                            // Only the first dismissed position is used; dismiss positions
                            // don't count the header.
                            Charity charity = mCharities.get(reverseSortedPositions[0]);

                            // A positive organization id is sent with the name; otherwise the body
                            // carries the name and EIN instead.
                            if (charity.getOrganizationId()>0) {
                                requestBody.setName(charity.getName());
                                requestBody.setOrganizationId(charity.getOrganizationId());

                                sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, requestBody);
                            } else {
                                requestBody.setName(charity.getName());
                                requestBody.setEin(charity.getEin());

                                sendRequest(RequestService.ACTION_REQUEST_ADD_CHARITY, requestBody);
                                showAlertToast("Unrated charities cannot be added to My Charities");
                            }

                        } else {
                            showAlertToast(getString(R.string.please_login_to_charity_navigator));

                            // The drawer's menu fragment is looked up to start the login screen;
                            // if it is absent, only the toast shows.
                            NavigationMenuFragment fragment = (NavigationMenuFragment) getActivity().
                                    getSupportFragmentManager().findFragmentById(R.id.drawer_menu);
                            if (fragment != null) {
                                fragment.requestLoginFragment();
                            }
                        }
                    }
                }
        );

        View header = inflater.inflate(R.layout.header_top_ten, null);
        ((TextView)header.findViewById(R.id.header)).setText(Html.fromHtml(getArguments().getString(KEY_DESCRIPTION)));
        // Passing false makes the header non-selectable; it is added before setAdapter.
        mListView.addHeaderView(header, null, false);

        mAdapter = new CharitiesAdapter(inflater, mCharities);

        mListView.setAdapter(mAdapter);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list id is read before the first request below, which needs it for its parameters.
        mListId = getArguments().getInt(KEY_LIST_ID);
        if(savedInstanceState != null){
            // After recreation the saved charities replace a fresh request.
            mCharities.addAll(savedInstanceState.<Charity>getParcelableArrayList(KEY_CHARITIES));
            mAdapter.notifyDataSetChanged();
        }else{
            // Page 0 starts loading; the list view requests later pages through this listener.
            onNextPageRequest(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName("Hot Topics");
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_CHARITIES, mCharities);
    }

    @Override
	public void onSuccess(String requestId, String action, Object resultData) {
		if (isSentRequest(requestId)) {
			if (RequestService.ACTION_REQUEST_CHARITIES_LISTS
					.equals(action) && resultData instanceof PageItem) {

				CharityPage charitiesPage = (CharityPage) resultData;
				// An empty list marks this as the first page, and only then are the total count
				// and pagination set up.
				if (mCharities.isEmpty()) {
					mAvailableCharitiesCount = charitiesPage.getMetaData().getTotalCount();
					setupPagination();
				}

				mCharities.addAll(charitiesPage.getCharities());
				mAdapter.notifyDataSetChanged();
			} else if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action)) {
		            // A successful add is confirmed with a toast.
		            showInfoToast(getString(R.string.toast_charity_added));
		    }
		}
	}

	@Override
	public void onFailure(String requestId, String action, RequestError error) {
		if (isSentRequest(requestId)) {

			// Add failures are reported only while the fragment is visible, and an already-added
			// error gets the same message as a success.
			if (RequestService.ACTION_REQUEST_ADD_CHARITY.equals(action) && !isHidden()) {
				if (error.isCharityAlreadyAddedError())
					showInfoToast(getString(R.string.toast_charity_added));
				else
					showAlertToast("Charity cannot be added to My Charities");
		    } else if (RequestService.ACTION_REQUEST_CHARITIES_LISTS.equals(action)) {
				((IPagination) mListView).setLoading(false);
			}
		}
	}

    @Override
    public void onNextPageRequest(int page) {
        // Each page is requested with its limit, offset and list id.
        sendRequest(RequestService.ACTION_REQUEST_CHARITIES_LISTS,
                getRequestParameters(page));
    }

    //pagination is activated with first success request
    private void setupPagination(){
        IPagination pagination = (IPagination) mListView;
        pagination.setAvailableItemsCount(mAvailableCharitiesCount);
    }

    private HashMap<String, String> getRequestParameters(int page){
        // The offset is page times 20; page 3 gives offset 60.
        int offset = page*20;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(RequestClient.PARAMETER_LIMIT, String.valueOf(RequestClient.LIMIT));
        parameters.put(RequestClient.PARAMETER_OFFSET, String.valueOf(offset));
        parameters.put(RequestClient.PARAMETER_LIST_ID, Integer.toString(mListId));

        return parameters;
    }

    private class CharitiesAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<Charity> mItems;

        public CharitiesAdapter(LayoutInflater layoutInflater, List<Charity> items) {
            mLayoutInflater = layoutInflater;
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Charity getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are organization ids, as in CharityAdapter.
            return mItems.get(position).getOrganizationId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CharityViewHolder holder;
            if (convertView == null) {
                holder = new CharityViewHolder();

                convertView = mLayoutInflater.inflate(R.layout.list_item_top_ten_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.rank = (TextView) convertView.findViewById(R.id.rank);
                holder.valueLabel = (TextView) convertView.findViewById(R.id.valueLabel);
                holder.value = (TextView) convertView.findViewById(R.id.value);

                convertView.setTag(holder);
            } else {
                holder = (CharityViewHolder) convertView.getTag();
            }

            Charity charity = getItem(position);
            holder.title.setText(charity.getName());
            // Adapter positions leave out the header, so position 0 shows rank 1.
            holder.rank.setText(Integer.toString(position+1));
            // String.format turns the additional value into text whatever its type.
            holder.value.setText(String.format("%s", charity.getAdditionalValue()));
            holder.valueLabel.setText(charity.getAdditionalValueLabel());

            return convertView;
        }
    }

    private class CharityViewHolder{
        public TextView title;
        public TextView rank;
        public TextView value;
        public TextView valueLabel;
    }
}
