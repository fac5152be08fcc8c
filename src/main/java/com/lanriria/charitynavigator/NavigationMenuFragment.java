/*
 * Shows the navigation drawer's menu as a list and asks the hosting activity, through
 * OnFragmentInteractionListener, to display the screen for the chosen row. mSelectedItemPosition
 * is the one piece of state. refreshContent maps it to positions 0 to 3, and MenuAdapter reads it
 * to draw the selected row with the selected icon and a bold title. Clicking the row that is
 * already selected only closes the drawer. A stored login-screen request in PreferenceUtils is
 * acted on once in onStart, by simulating a click on row 1.
 */
package com.lanriria.charitynavigator;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.dashboard.DashboardFragment;
import com.lanriria.charitynavigator.lists.ListsFragment;
import com.lanriria.charitynavigator.mycharity.LoginFragment;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

/**
 * A fragment representing a list of navigation menu items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class NavigationMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String KEY_SELECTED_POSITION = "selected_position";

    private OnFragmentInteractionListener mListener;

    private ListView mListView;

    private BaseAdapter mAdapter;

    /**
     * Row currently shown; it starts at 0, the dashboard, and is saved and restored across
     * recreation.
     */
    private int mSelectedItemPosition;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NavigationMenuFragment.
     */
    public static NavigationMenuFragment newInstance() {
        NavigationMenuFragment fragment = new NavigationMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NavigationMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigationmenu_list, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        // mAdapter holds no adapter until onActivityCreated runs for the first time, so the real
        // list adapter is installed there.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new MenuAdapter();
        mListView.setAdapter(mAdapter);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null) {
            // On restore, only the highlighted row comes back and no fragment is requested; on a
            // fresh start, refreshContent requests the fragment for row 0.
            mSelectedItemPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
        } else {
            refreshContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PreferenceUtils.isLoginScreenRequested(getActivity())) {
            // Row 1 is the login screen. The flag is deleted right after, so the request is acted
            // on only once. If row 1 is already selected, the simulated click just closes the
            // drawer.
            onItemClick(null, null, 1, 0);
            PreferenceUtils.deleteLoginScreenRequested(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedItemPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored while detached. A new row updates the selection, asks the activity
        // for its fragment and redraws the list to move the highlight.
        if (null != mListener) {
            if (mSelectedItemPosition != position) {
                mSelectedItemPosition = position;
                refreshContent();
                mAdapter.notifyDataSetChanged();
            } else {
                mListener.closeDrawer();
            }
        }
    }

    public void requestLoginFragment() {
        // Same path as tapping row 1, including closing the drawer if login is already showing.
        onItemClick(null, null, 1, 0);
    }

    private void refreshContent() {
        // Rows map 0 dashboard, 1 login, 2 lists and 3 about; any other position requests nothing.
        // Unlike onItemClick, this does not check mListener for null.
        switch (mSelectedItemPosition) {
            case 0:
                mListener.onFragmentRequested(DashboardFragment.newInstance());
                break;
            case 1:
                mListener.onFragmentRequested(LoginFragment.newInstance());
                break;
            case 2:
                mListener.onFragmentRequested(ListsFragment.newInstance());
                break;
            case 3:
                mListener.onFragmentRequested(AboutFragment.newInstance());
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentRequested(Fragment fragmentRequested);

        void closeDrawer();

    }

    private class MenuAdapter extends BaseAdapter {

        /**
         * Titles decide the row count. Both icon arrays are indexed by the same position, so they
         * need at least as many entries as menu_items.
         */
        private String[] mItemsTitle = getResources().getStringArray(R.array.menu_items);

        private TypedArray mItemsIcon = getResources().obtainTypedArray(R.array.menu_icons);

        private TypedArray mItemsIconSelected = getResources()
                .obtainTypedArray(R.array.menu_icons_selected);

        @Override
        public int getCount() {
            return mItemsTitle.length;
        }

        @Override
        public Object getItem(int position) {
            // Clicks are handled by position in onItemClick, so the item and id lookups are not
            // used by this fragment.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            // Reuses recycled rows: child views are looked up once and kept in the holder stored
            // as the view's tag.
            if (convertView == null) {
                convertView = View
                        .inflate(getActivity(), R.layout.list_item_navigation_menu, null);
                holder = new MenuItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            // Each call sets both icon and typeface, so a recycled row never keeps the highlight
            // of the row it showed before.
            if (position == mSelectedItemPosition) {
                holder.icon.setImageDrawable(mItemsIconSelected.getDrawable(position));
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.icon.setImageDrawable(mItemsIcon.getDrawable(position));
                holder.title.setTypeface(Typeface.DEFAULT);
            }
            holder.title.setText(mItemsTitle[position]);
            return convertView;
        }
    }

    private class MenuItemHolder {

        ImageView icon;

        TextView title;
    }

}
