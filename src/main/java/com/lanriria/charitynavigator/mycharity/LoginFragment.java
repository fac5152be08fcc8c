/*
 * Drives My Charities through three views of one layout: the login form, the charities panel while
 * it loads or after a failure, and the loaded list. login sends the authorize request; a
 * successful login arrives in onAuthorize, which stores the token and calls requestMyCharities,
 * and the list then arrives in onSuccess, which fills mCharities and calls showCharities. Each
 * result is checked with isSentRequest first, so broadcasts meant for other screens are ignored.
 * mCharities and mCharitiesLoaded are the shared state: requestMyCharities and showLoginForm reset
 * both, and onSaveInstanceState keeps the list only once it has loaded.
 */
package com.lanriria.charitynavigator.mycharity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.lanriria.charitynavigator.BaseFragment;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.LoginParameters;
import com.lanriria.charitynavigator.api.MyCharity;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.MyCharityPage;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.interfaces.CharityProvider;
import com.lanriria.charitynavigator.dashboard.CharityAdapter;
import com.lanriria.charitynavigator.service.RequestReceiver;
import com.lanriria.charitynavigator.service.RequestService;
import com.lanriria.charitynavigator.utils.PagedListView;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * My Charities. Without a login token it shows the login form; with one, the user's charities.
 * Tapping a charity opens its details, swiping one away removes it, and the logout button forgets
 * the token, the credentials and the stored EINs.
 */
public class LoginFragment extends BaseFragment implements RequestReceiver.OnAuthorizeListener {
    /**
     * Bundle key under which onSaveInstanceState stores the loaded list and onCreateView reads it
     * back.
     */
    private static final String KEY_CHARITIES = "my_charities";

    /**
     * For any request other than login, this status means the stored token was refused, and
     * onFailure logs the user out.
     */
    private static final int HTTP_STATUS_UNAUTHORIZED = 401;

    /**
     * Views of the login form, which is shown whenever no token is stored.
     */
    private View mLoginForm;
    private EditText mEmail;
    private EditText mPassword;
    private Button mLoginButton;

    /**
     * Views of the charities panel. mRetryLayout holds mEmptyMessage and the retry button, and it
     * is reused both for the "no charities" message and for the load-failure message.
     */
    private View mCharitiesLayout;
    private PagedListView mListView;
    private BaseAdapter mAdapter;
    private View mProgress;
    private View mRetryLayout;
    private View mRetryButton;
    private TextView mEmptyMessage;

    /**
     * Filled only from the server's answer or from saved state, and only with entries that have an
     * organization. The adapter reads this list directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<MyCharity> mCharities = new ArrayList<>();
    /**
     * True once the server's list has arrived; only then are the charities saved for recreation.
     */
    private boolean mCharitiesLoaded;

    /**
     * Takes no arguments; an empty Bundle is set all the same.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start sends a screen view under the My Charities title; onStop clears the screen
        // name and sends one more hit.
        Tracker tracker = getTracker(getActivity());
        tracker.setScreenName(getString(R.string.mycharity_title));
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_login, container, false);

        mLoginForm = layout.findViewById(R.id.login_form);
        mEmail = (EditText) layout.findViewById(R.id.email);
        mPassword = (EditText) layout.findViewById(R.id.password);
        mLoginButton = (Button) layout.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mCharitiesLayout = layout.findViewById(R.id.my_charities);
        layout.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        mListView = (PagedListView) layout.findViewById(R.id.list);
        mListView.setEmptyView(layout.findViewById(R.id.empty));
        // The adapter keeps no copy of the data: it asks this provider for the count and the rows,
        // and each row is built again from mCharities through getOrganization().toCharity().
        mAdapter = new CharityAdapter(new CharityProvider() {
            @Override
            public Charity getCharity(int position) {
                return mCharities.get(position).getOrganization().toCharity();
            }

            @Override
            public int getCount() {
                return mCharities.size();
            }

            @Override
            public LayoutInflater getInflater() {
                return inflater;
            }
        });
        mListView.setAdapter(mAdapter);
        // This list has no header view, so click positions and dismissed positions both index
        // mCharities directly.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openCharityDetails(mCharities.get(position).getOrganization().toCharity(), "MyCharities");
            }
        });
        // A swipe removes the rows at once and sends one delete request for each; a failed delete
        // is handled in onFailure by reloading the whole list.
        mListView.enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                // Highest position first, so each removal leaves the lower positions valid.
                for (int position : reverseSortedPositions) {
                    removeCharity(mCharities.remove(position));
                }
                // Called once after all removals, so the list and its empty view are refreshed a
                // single time.
                showCharities();
            }
        });

        mProgress = layout.findViewById(R.id.progress);
        mRetryLayout = layout.findViewById(R.id.retry_layout);
        mEmptyMessage = (TextView) layout.findViewById(R.id.empty_message);
        mRetryButton = layout.findViewById(R.id.btn_retry);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the same path as the first load, including clearing the list and
                // showing the progress view.
                requestMyCharities();
            }
        });

        // After recreation the saved charities are shown without asking the server again.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CHARITIES)) {
            mCharities.addAll(savedInstanceState.<MyCharity>getParcelableArrayList(KEY_CHARITIES));
            mCharitiesLoaded = true;
        }
        // The stored token is checked before the saved list. For example, after recreation with a
        // saved list but no token, the login form is shown and the list is dropped; with a token
        // and a saved list, no request is sent.
        if (TextUtils.isEmpty(PreferenceUtils.getToken(getActivity()))) {
            showLoginForm();
        } else if (mCharitiesLoaded) {
            showCharities();
        } else {
            requestMyCharities();
        }
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        // The action-bar title is set here instead of in onCreateView because it needs the
        // activity's support action bar.
        activity.getSupportActionBar().setTitle(R.string.mycharity_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A list that is still loading or failed to load is not saved, so after recreation it is
        // requested again instead of showing as empty.
        if (mCharitiesLoaded) {
            outState.putParcelableArrayList(KEY_CHARITIES, mCharities);
        }
    }

    @Override
    public void onAuthorize(String token) {
        PreferenceUtils.saveToken(getActivity(), token);
        // The screen has no encrypted password, so none is stored.
        PreferenceUtils.saveCredentials(getActivity(), mEmail.getText().toString().trim(),
                mPassword.getText().toString(), null);
        // The password field is cleared so it does not stay on screen once the list is shown.
        mPassword.setText(null);
        requestMyCharities();
    }

    @Override
    public void onFailureAuthorize() {
        // Re-enables the button that login() disabled, so the user can try again.
        mLoginButton.setEnabled(true);
        mPassword.setError(getString(R.string.mycharity_login_failed));
        showAlertToast(getString(R.string.mycharity_login_failed));
    }

    @Override
    public void onSuccess(String requestId, String action, Object resultData) {
        // Results from other screens' requests are ignored, and only the two actions below change
        // this screen on success.
        if (isSentRequest(requestId)) {
            // A list that arrives after logging out is dropped.
            if (RequestService.ACTION_REQUEST_MY_CHARITIES.equals(action) && resultData instanceof MyCharityPage
                    && !TextUtils.isEmpty(PreferenceUtils.getToken(getActivity()))) {
                mCharities.clear();
                for (MyCharity charity : ((MyCharityPage) resultData).getCharities()) {
                    // Entries without an organization are skipped, because the provider, the click
                    // handler and removeCharity all read getOrganization() without checking it.
                    if (charity.getOrganization() != null) {
                        mCharities.add(charity);
                    }
                }
                mCharitiesLoaded = true;
                showCharities();
            } else if (RequestService.ACTION_REQUEST_DELETE_CHARITY.equals(action)) {
                showInfoToast(getString(R.string.mycharity_removed));
            }
        }
    }

    @Override
    public void onFailure(String requestId, String action, RequestError error) {
        if (isSentRequest(requestId)) {
            // Login is checked first, so a 401 on the login request counts as a wrong login, not
            // an expired session. A 401 on any other request logs the user out, whatever its
            // action.
            if (RequestService.ACTION_REQUEST_AUTHORIZE.equals(action)) {
                onFailureAuthorize();
            } else if (error.getStatusCode() == HTTP_STATUS_UNAUTHORIZED) {
                // The token is no longer valid: log in again.
                logout();
                showAlertToast(getString(R.string.mycharity_session_expired));
            } else if (RequestService.ACTION_REQUEST_MY_CHARITIES.equals(action)) {
                // The progress view is hidden and the retry layout is shown with its button, and
                // the message is changed from the empty text to the failure text.
                mProgress.setVisibility(View.GONE);
                mRetryLayout.setVisibility(View.VISIBLE);
                mRetryButton.setVisibility(View.VISIBLE);
                mEmptyMessage.setText(R.string.mycharity_load_failed);
            } else if (RequestService.ACTION_REQUEST_DELETE_CHARITY.equals(action)) {
                // The row went away with the swipe; reloading brings it back.
                showAlertToast(getString(R.string.mycharity_remove_failed));
                requestMyCharities();
            }
        }
    }

    private void login() {
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Both fields are checked before returning, so the user sees both errors at once when both
        // fields are empty.
        if (TextUtils.isEmpty(email)) {
            mEmail.setError(getString(R.string.mycharity_field_required));
        }
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.mycharity_field_required));
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return;
        }
        LoginParameters parameters = new LoginParameters();
        parameters.setEmail(email);
        parameters.setPassword(password);
        // The button stays disabled until a failed login calls onFailureAuthorize or showLoginForm
        // runs again, which stops the same login from being sent twice.
        mLoginButton.setEnabled(false);
        sendRequest(RequestService.ACTION_REQUEST_AUTHORIZE, parameters);
    }

    private void logout() {
        // After the stored data is cleared, showLoginForm also empties the in-memory list, so the
        // next login starts from nothing.
        PreferenceUtils.clearCredentials(getActivity());
        PreferenceUtils.clearMyCharityData(getActivity());
        showLoginForm();
    }

    /**
     * The delete request carries both the entry's delete id and its organization's EIN.
     */
    private void removeCharity(MyCharity charity) {
        MyCharityBody body = new MyCharityBody();
        body.setDeleteId(charity.getDeleteId());
        body.setEin(charity.getOrganization().getEin());
        sendRequest(RequestService.ACTION_REQUEST_DELETE_CHARITY, body);
    }

    private void requestMyCharities() {
        mLoginForm.setVisibility(View.GONE);
        mCharitiesLayout.setVisibility(View.VISIBLE);
        // The list and its flag are reset before the request, so a recreation while loading saves
        // nothing and the old rows do not stay on screen.
        mCharities.clear();
        mCharitiesLoaded = false;
        mAdapter.notifyDataSetChanged();
        mProgress.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
        sendRequest(RequestService.ACTION_REQUEST_MY_CHARITIES);
    }

    /**
     * Shows the loaded charities. The "no charities" message lies in the list's empty view, so it
     * shows only while the list is empty.
     */
    private void showCharities() {
        mLoginForm.setVisibility(View.GONE);
        mCharitiesLayout.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        // The retry layout stays visible with its button hidden, so the "no charities" text is
        // ready for the list's empty view to show.
        mRetryLayout.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.GONE);
        mEmptyMessage.setText(R.string.mycharity_empty);
        mAdapter.notifyDataSetChanged();
    }

    private void showLoginForm() {
        // The list is emptied and the adapter told, so no old rows are shown if the panel becomes
        // visible again.
        mCharities.clear();
        mCharitiesLoaded = false;
        mAdapter.notifyDataSetChanged();
        mCharitiesLayout.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);
        mLoginButton.setEnabled(true);
    }
}
