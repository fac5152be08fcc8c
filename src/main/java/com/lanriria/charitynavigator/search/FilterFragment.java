/*
 * Shows a form of search filters and turns its control values into a map of string request
 * parameters keyed by RequestClient names. The form is filled from a map, either the one saved
 * with the fragment's state or else the one passed to newInstance. Cancel pops the back stack and
 * leaves the map unchanged. Search builds a new map, pops this screen and hands the map to the
 * fragment tagged SearchFragment.TAG. While this fragment is attached, the host's action bar is
 * hidden.
 */
package com.lanriria.charitynavigator.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.service.RequestClient;

import java.util.HashMap;

/**
 * Category, rating, size and scope are carried as spinner positions written as decimal strings.
 * The state is carried as the selected item's text. A position of 0 means no filter, so no key is
 * written for it.
 */
public class FilterFragment extends BaseFragment {

    public static final String TAG = "filter";

    private static final String KEY_PARAMETERS = "parameters";
    /**
     * The rated key is always written with one of these two values. On restore, the box is checked
     * only for "1", so "2", any other value or a missing key leaves it unchecked.
     */
    private static final String RATED_ONLY = "1";
    private static final String RATED_AND_UNRATED = "2";

    private Spinner mCategory;
    private Switch mNearbyCharities;
    private CheckBox mRatedOnly;
    private EditText mZipCode;
    private Spinner mRating;
    private Spinner mSize;
    private Spinner mState;
    private Spinner mScope;

    public FilterFragment() {
    }

    /**
     * The map is stored serialized in the arguments. onCreateView reads it only when there is no
     * saved state to restore from.
     */
    public static FilterFragment newInstance(HashMap<String, String> filterParameters) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAMETERS, filterParameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and can clear the host's menu items while
        // the form is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActionBarActivity, or this cast fails. The bar hidden here is shown
        // again in onDetach.
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.filter, null);

        mCategory = (Spinner) root.findViewById(R.id.filter_category);
        mNearbyCharities = (Switch) root.findViewById(R.id.filter_nearby_charities);
        mZipCode = (EditText) root.findViewById(R.id.filter_zip);
        // Turning the switch off also empties the field, so a zip typed earlier does not come back
        // when the switch is turned on again.
        mNearbyCharities.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                mZipCode.setEnabled(state);
                if (!state) {
                    mZipCode.setText("");
                }
            }
        });
        mRatedOnly = (CheckBox) root.findViewById(R.id.filter_rated_only);
        mRating = (Spinner) root.findViewById(R.id.filter_rating);
        mSize = (Spinner) root.findViewById(R.id.filter_size);
        mState = (Spinner) root.findViewById(R.id.filter_states);
        mScope = (Spinner) root.findViewById(R.id.filter_scope);

        // Restoring runs after the listener above is set, so restoring a zip first checks the
        // switch, which enables the field through the listener, and then fills in the text. Every
        // control must already be found here, because the restore touches all of them.
        if (savedInstanceState != null) {
            onRestoreInstanceState((HashMap<String, String>) savedInstanceState.getSerializable(KEY_PARAMETERS));
        } else {
            onRestoreInstanceState((HashMap<String, String>) getArguments().getSerializable(KEY_PARAMETERS));
        }

        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the form without calling the search screen, so its current filters stay
                // as they were.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        root.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> filterParameters = new HashMap<>();
                // Builds the same map as getChosenParameters. The rated key is always present.
                if (mRatedOnly.isChecked()) {
                    filterParameters.put(RequestClient.PARAMETER_RATED, RATED_ONLY);
                } else {
                    filterParameters.put(RequestClient.PARAMETER_RATED, RATED_AND_UNRATED);
                }
                // A zip is sent only when the switch is on and the text is not empty. A typed zip
                // with the switch off is ignored.
                if (!TextUtils.isEmpty(mZipCode.getText().toString()) &&
                        mNearbyCharities.isChecked()) {
                    filterParameters.put(RequestClient.PARAMETER_ZIP, mZipCode.getText().toString());
                }
                // The position itself becomes the value. For example, the third category entry is
                // position 2 and is sent as "2".
                if (mCategory.getSelectedItemPosition() > 0) {
                    filterParameters.put(RequestClient.PARAMETER_CATEGORY, Integer.toString(
                            mCategory.getSelectedItemPosition()));
                }

                if (mRating.getSelectedItemPosition() > 0) {
                    filterParameters.put(RequestClient.PARAMETER_RATING, Integer.toString(
                            mRating.getSelectedItemPosition()));
                }

                if (mSize.getSelectedItemPosition() > 0) {
                    filterParameters.put(RequestClient.PARAMETER_SIZE, Integer.toString(
                            mSize.getSelectedItemPosition()));
                }

                // Unlike the other spinners, the state is sent as its displayed text, so that
                // onRestoreInstanceState can look it up in the adapter.
                if (mState.getSelectedItemPosition() > 0) {
                    filterParameters.put(RequestClient.PARAMETER_STATE,
                            (String) mState.getSelectedItem());
                }

                if (mScope.getSelectedItemPosition() > 0) {
                    filterParameters.put(RequestClient.PARAMETER_SCOPE, Integer.toString(
                            mScope.getSelectedItemPosition()));
                }

                // If no search fragment is found under that tag, the chosen parameters are dropped
                // and the form still closes. It closes first, so that the search screen has its
                // views again (after a recreation it has none before) when it reruns the query.
                Fragment searchFragment = getActivity().getSupportFragmentManager().findFragmentByTag(
                        SearchFragment.TAG);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                if (searchFragment instanceof SearchFragment) {
                    ((SearchFragment) searchFragment).setFilterParameters(filterParameters);
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName("Filtering");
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
        // Saves what the controls show now, not the arguments, so edits not yet submitted survive
        // recreation.
        outState.putSerializable(KEY_PARAMETERS, getChosenParameters());
    }

    /**
     * Sets the controls from a parameter map and does nothing for a null map. A key that is absent
     * leaves its control at its current value, except the rated box, which is always set. The
     * numeric values are parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. For example, rating "3" selects the fourth rating entry.
     */
    public void onRestoreInstanceState(HashMap<String, String> parameters) {
        if (parameters != null) {
            if (parameters.containsKey(RequestClient.PARAMETER_CATEGORY)) {
                mCategory.setSelection(Integer.parseInt(
                        parameters.get(RequestClient.PARAMETER_CATEGORY)));
            }
            if (parameters.containsKey(RequestClient.PARAMETER_ZIP)) {
                mNearbyCharities.setChecked(true);
                mZipCode.setText(parameters.get(RequestClient.PARAMETER_ZIP));
            }
            mRatedOnly.setChecked(RATED_ONLY.equals(parameters.get(RequestClient.PARAMETER_RATED)));
            if (parameters.containsKey(RequestClient.PARAMETER_RATING)) {
                mRating.setSelection(Integer.parseInt(
                        parameters.get(RequestClient.PARAMETER_RATING)));
            }
            if (parameters.containsKey(RequestClient.PARAMETER_SIZE)) {
                mSize.setSelection(Integer.parseInt(
                        parameters.get(RequestClient.PARAMETER_SIZE)));
            }
            if (parameters.containsKey(RequestClient.PARAMETER_SCOPE)) {
                mScope.setSelection(Integer.parseInt(
                        parameters.get(RequestClient.PARAMETER_SCOPE)));
            }
            if (parameters.containsKey(RequestClient.PARAMETER_STATE)) {
                // ArrayAdapter.getPosition matches by equals against the adapter's items and
                // returns -1 when the text is not found.
                ArrayAdapter arrayAdapter = (ArrayAdapter) mState.getAdapter();
                int position = arrayAdapter.getPosition(parameters.get(RequestClient.PARAMETER_STATE));
                mState.setSelection(position);
            }
        }
    }

    @Override
    public void onDetach() {
        // Pairs with onAttach: the host's action bar comes back once the form leaves.
        super.onDetach();
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu, so none of the host's or other fragments' items show on this screen.
        menu.clear();
    }

    /**
     * This screen sends no requests, so both callbacks do nothing.
     */
    @Override
    public void onSuccess(String requestId, String action, Object result) {
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
    }

    /**
     * Reads the controls into a new map using the same rules as the search button. Every call
     * returns a fresh map.
     */
    private HashMap<String, String> getChosenParameters() {
        HashMap<String, String> result = new HashMap<>();
        if (mRatedOnly.isChecked()) {
            result.put(RequestClient.PARAMETER_RATED, RATED_ONLY);
        } else {
            result.put(RequestClient.PARAMETER_RATED, RATED_AND_UNRATED);
        }
        if (!TextUtils.isEmpty(mZipCode.getText().toString()) &&
                mNearbyCharities.isChecked()) {
            result.put(RequestClient.PARAMETER_ZIP, mZipCode.getText().toString());
        }
        if (mCategory.getSelectedItemPosition() > 0) {
            result.put(RequestClient.PARAMETER_CATEGORY, Integer.toString(
                    mCategory.getSelectedItemPosition()));
        }

        if (mRating.getSelectedItemPosition() > 0) {
            result.put(RequestClient.PARAMETER_RATING, Integer.toString(
                    mRating.getSelectedItemPosition()));
        }

        if (mSize.getSelectedItemPosition() > 0) {
            result.put(RequestClient.PARAMETER_SIZE, Integer.toString(
                    mSize.getSelectedItemPosition()));
        }

        if (mState.getSelectedItemPosition() > 0) {
            result.put(RequestClient.PARAMETER_STATE,
                    (String) mState.getSelectedItem());
        }

        if (mScope.getSelectedItemPosition() > 0) {
            result.put(RequestClient.PARAMETER_SCOPE, Integer.toString(
                    mScope.getSelectedItemPosition()));
        }
        return result;
    }
}
