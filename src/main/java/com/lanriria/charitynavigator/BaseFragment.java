/*
 * Base for screens that fetch data through RequestService and listen for its broadcast results.
 * While the fragment is attached, a RequestReceiver is registered on the activity for the success
 * and failure actions, and it passes every result to the subclass's OnRequestResultListener
 * methods. Each sendRequest call gives the request a new id and records it, so a subclass can use
 * isSentRequest to ignore results meant for other screens. The class also offers red and info
 * toasts, one static analytics tracker for the whole process, and openCharityDetails, which logs
 * an event and starts DetailsActivity.
 */
package com.lanriria.charitynavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.charitynavigator.mobile.R;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.service.RequestReceiver;
import com.lanriria.charitynavigator.service.RequestService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Screen that loads its data through RequestService. While attached it receives every result
 * broadcast; isSentRequest tells the results of its own requests apart.
 */
public abstract class BaseFragment extends Fragment implements RequestReceiver.OnRequestResultListener {

    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    /**
     * Created lazily by getTracker and then reused by every caller in the process.
     */
    private static Tracker sTracker;

    /**
     * Holds the id of each request this fragment has started; isSentRequest checks result ids
     * against this set.
     */
    private final Set<String> mSentRequests = new HashSet<String>();

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private RequestReceiver mReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A screen that logs in also hears the login result.
        mReceiver = new RequestReceiver(this, this instanceof RequestReceiver.OnAuthorizeListener
                ? (RequestReceiver.OnAuthorizeListener) this : null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RequestService.RESULT_ACTION_SUCCESS);
        intentFilter.addAction(RequestService.RESULT_ACTION_FAILURE);
        // The receiver is registered with the activity, not the fragment, so onDetach has to
        // unregister it from that same activity.
        activity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * With no parameters an empty map is sent rather than null, so the service always gets a
     * parameters extra.
     */
    protected void sendRequest(String action) {
        sendRequest(action, new HashMap<String, String>(), null);
    }

    protected void sendRequest(String action, HashMap<String, String> parameters) {
        sendRequest(action, parameters, null);
    }

    protected void sendRequest(String action, Parcelable body) {
        sendRequest(action, new HashMap<String, String>(), body);
    }

    /**
     * All three public overloads end up here. The action tells RequestService which request to
     * make, the map holds the request parameters and the body is an optional Parcelable payload.
     */
    private void sendRequest(String action, HashMap<String, String> parameters, Parcelable body) {
        // A random UUID makes each id unique, so two requests with the same action can still be
        // told apart when their results come back.
        String requestId = UUID.randomUUID().toString();
        // The id is recorded before the service starts, so even a result that comes back at once
        // is recognised as this fragment's own.
        mSentRequests.add(requestId);
        Intent intent = new Intent(getActivity(), RequestService.class);
        intent.setAction(action);
        intent.putExtra(RequestService.REQUEST_PARAMETERS, parameters);
        intent.putExtra(RequestService.REQUEST_BODY, body);
        intent.putExtra(RequestService.REQUEST_REQUEST_ID, requestId);
        getActivity().startService(intent);
    }

    /**
     * Other fragments' receivers get the same broadcasts, so subclasses call this before acting on
     * a result; only ids added by sendRequest return true.
     */
    protected boolean isSentRequest(String requestId) {
        return mSentRequests.contains(requestId);
    }

    protected void showAlertToast(String message) {
        showToast(message, SuperToast.Background.RED, SuperToast.Icon.Dark.EXIT);
    }

    protected void showInfoToast(String message) {
        // The background can be a library color constant, as in showAlertToast, or an app color
        // resource id, as here; both go to setBackground unchanged.
        showToast(message, R.color.second_color, SuperToast.Icon.Dark.INFO);
    }

    private void showToast(String message, int background, int icon) {
        SuperToast toast = new SuperToast(getActivity());
        toast.setDuration(SuperToast.Duration.LONG);
        toast.setBackground(background);
        toast.setTextSize(SuperToast.TextSize.MEDIUM);
        toast.setText(message);
        toast.setIcon(icon, SuperToast.IconPosition.LEFT);
        toast.show();
    }

    /**
     * The app's one analytics tracker.
     */
    protected static synchronized Tracker getTracker(Context context) {
        if (sTracker == null) {
            // The application context keeps the shared tracker from holding a reference to the
            // activity that first asked for it.
            sTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(TRACKING_ID);
        }
        return sTracker;
    }

    /**
     * Opens the details of the charity; a charity on the watch list opens its articles instead.
     */
    protected void openCharityDetails(Charity charity, String from) {
        // The label names the screen that opened the charity; for example, LoginFragment passes
        // "MyCharities", which gives the label "from: MyCharities".
        getTracker(getActivity()).send(new HitBuilders.EventBuilder()
                .setCategory("Charity")
                .setAction("open")
                .setLabel("from: " + from)
                .build());

        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        intent.putExtra("title", charity.getName());
        // For the articles action only the EIN goes along, and DetailsActivity builds
        // WatchListDetails from the title and that EIN; in the other case the whole Charity
        // travels as the details_data Parcelable.
        if (charity.hasArticles()) {
            intent.setAction("ACTION_ARTICLES");
            intent.putExtra("ein", charity.getEin());
        } else {
            intent.setAction("ACTION_CHARITY_DETAILS");
            intent.putExtra("details_data", charity);
        }
        startActivity(intent);
    }
}
