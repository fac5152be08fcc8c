/*
 * Runs each API request the app sends as an Intent on the IntentService worker thread, retries it
 * on network failures, and reports the outcome as a broadcast. onHandleIntent matches the intent
 * action to one request method. Each method merges getDefaultRequestParameters with the caller's
 * map, calls the Retrofit client built in the constructor, and hands the parsed Parcelable to
 * sendRequestResult. A RetrofitError goes back to the retry loop in onHandleIntent, which waits
 * with growing delays between network retries and finally calls sendRequestError. The request id
 * read from the intent is kept in mRequestId so both broadcast paths can echo it back.
 */
package com.lanriria.charitynavigator.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lanriria.charitynavigator.api.AboutArticle;
import com.lanriria.charitynavigator.api.ArticlePage;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.CharityPage;
import com.lanriria.charitynavigator.api.Donate;
import com.lanriria.charitynavigator.api.DonateResult;
import com.lanriria.charitynavigator.api.ListsPage;
import com.lanriria.charitynavigator.api.LoginParameters;
import com.lanriria.charitynavigator.api.MyCharity;
import com.lanriria.charitynavigator.api.MyCharityBody;
import com.lanriria.charitynavigator.api.MyCharityPage;
import com.lanriria.charitynavigator.api.OrganizationPage;
import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.RevenueExpensesPage;
import com.lanriria.charitynavigator.api.Token;
import com.lanriria.charitynavigator.api.TopicPage;
import com.lanriria.charitynavigator.utils.Log;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Background service providing API requests performing and result receiving.
 */
public class RequestService extends IntentService {

    /**
     * Extra holding a Serializable Map<String, String> of query parameters. Request methods apply
     * it after the defaults, so a caller's entry replaces a default with the same key.
     */
    public static final String REQUEST_PARAMETERS = "REQUEST_PARAMETERS";
    /**
     * Extra holding the Parcelable request body (LoginParameters, MyCharityBody or Donate,
     * depending on the action).
     */
    public static final String REQUEST_BODY = "REQUEST_BODY";

    /**
     * Result broadcasts copy the caller's REQUEST_REQUEST_ID value into this extra, so a receiver
     * can match a result to the request it started.
     */
    public static final String RESULT_REQUEST_ID = "RESULT_REQUEST_ID";
    public static final String REQUEST_REQUEST_ID = "REQUEST_REQUEST_ID";

    /**
     * Success broadcasts carry the parsed response Parcelable under this key, and failure
     * broadcasts carry a RequestError.
     */
    public static final String RESULT_DATA = "RESULT_DATA";
    public static final String RESULT_REQUEST_ACTION = "REQUEST_ACTION";

    /**
     * Broadcast actions for the two outcomes; the originating ACTION_REQUEST_* string travels in
     * RESULT_REQUEST_ACTION.
     */
    public static final String RESULT_ACTION_SUCCESS = "RESULT_ACTION_SUCCESS";
    public static final String RESULT_ACTION_FAILURE = "RESULT_ACTION_FAILURE";

    /**
     * Intent actions that onHandleIntent dispatches on, each to exactly one request method and
     * echoed back in the result broadcast.
     */
    public static final String ACTION_REQUEST_RECENTLY_CHARITIES = "ACTION_REQUEST_RECENTLY_CHARITIES";
    public static final String ACTION_REQUEST_HOT_TOPICS = "ACTION_REQUEST_HOT_CHARITIES";
    public static final String ACTION_REQUEST_LISTS = "ACTION_REQUEST_LISTS";
    public static final String ACTION_REQUEST_DONOR_ADVISORY = "ACTION_REQUEST_DONOR_ADVISORY";
    public static final String ACTION_REQUEST_CHARITIES_LISTS = "ACTION_REQUEST_CHARITIES_LISTS";
    public static final String ACTION_REQUEST_WATCH_LISTS = "ACTION_REQUEST_WATCH_LISTS";
    public static final String ACTION_REQUEST_ARTICLES = "ACTION_REQUEST_ARTICLES";
    public static final String ACTION_REQUEST_REVENUE_HISTORY = "ACTION_REQUEST_REVENUE_HISTORY";
    public static final String ACTION_REQUEST_AUTHORIZE = "ACTION_REQUEST_AUTHORIZE";
    public static final String ACTION_REQUEST_MY_CHARITIES = "ACTION_REQUEST_MY_CHARITIES";
    public static final String ACTION_REQUEST_ADD_CHARITY = "ACTION_REQUEST_ADD_CHARITY";
    public static final String ACTION_REQUEST_DELETE_CHARITY = "ACTION_REQUEST_DELETE_CHARITY";
    public static final String ACTION_REQUEST_DONOR_ADVISORY_DETAILS = "ACTION_REQUEST_DONOR_ADVISORY_DETAILS";
    public static final String ACTION_REQUEST_ABOUT_US = "ACTION_REQUEST_ABOUT_US";
    public static final String ACTION_REQUEST_THANKS_FOR_DONATION = "ACTION_REQUEST_THANKS_FOR_DONATION";
    public static final String ACTION_REQUEST_POLICY_PRIVACY = "ACTION_REQUEST_POLICY_PRIVACY";
    public static final String ACTION_REQUEST_TERMS_AND_CONDITIONS = "ACTION_REQUEST_TERMS_AND_CONDITIONS";
    public static final String ACTION_REQUEST_ABOUT_WATCH_LIST = "ACTION_REQUEST_ABOUT_WATCH_LIST";
    public static final String ACTION_REQUEST_DONOR_ABOUT = "ACTION_REQUEST_DONOR_ABOUT";
    public static final String ACTION_REQUEST_SEARCH = "ACTION_REQUEST_SEARCH";
    public static final String ACTION_REQUEST_DONATE = "ACTION_REQUEST_DONATE";

    /**
     * Upper bound on consecutive network-failure attempts, counting the first try: one request
     * gets at most five attempts and four waits.
     */
    private static final int MAX_REQUEST_RETRIES = 5;
    /**
     * Base of the exponential back-off in waitForNextRequestRetry.
     */
    private static final int RETRIES_MULTIPLIER = 2;

    /**
     * Set at the start of each onHandleIntent and read by both send methods. It is valid because
     * the IntentService handles one intent at a time on its worker thread.
     */
    private String mRequestId;
    /**
     * Retrofit proxy shared by every request method; it is built once per service instance in the
     * constructor.
     */
    private final RequestClient mRequestClient;

    /**
     * Status code put into RequestError for network failures, so receivers can tell connection
     * problems apart from server errors.
     */
    private static final int HTTP_STATUS_CODE_CONNECTION_PROBLEM = 404;


    /**
     * Builds the Gson and Retrofit client once. The registered adapters replace Gson's handling of
     * boxed Integer, Float, Boolean, Double and Long fields and of Charity objects in every
     * response.
     */
    public RequestService() {
        super(RequestService.class.getSimpleName());

        /** Customized Gson client for parsing returned values. */
        Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerDeserializer())
                .registerTypeAdapter(Float.class, new FloatDeserializer())
                .registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                .registerTypeAdapter(Charity.class, new CharityDeserializer())
                .registerTypeAdapter(Double.class, new DoubleDeserializer())
                .registerTypeAdapter(Long.class, new LongDeserializer())
                .create();

        // The endpoint can be overridden through the api.endpoint system property. Otherwise
        // RequestClient.API_ENDPOINT is used, and HTTP logging is turned off.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("api.endpoint", RequestClient.API_ENDPOINT))
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        // Retrofit turns each RequestClient method into a synchronous HTTP call that returns the
        // converted body or throws RetrofitError. This is why the request methods can simply
        // return values on this worker thread.
        mRequestClient = restAdapter.create(RequestClient.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.d(RequestService.class.getSimpleName(), "*");
            Log.d(RequestService.class.getSimpleName(), "Request received: " + intent.getAction());
            // Logs only; the same extra is read again inside the loop for the actual request.
            logRequestParameters((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
        }

        // The id is captured before any attempt, so retries and the final broadcast all report the
        // same id.
        mRequestId = intent.getStringExtra(REQUEST_REQUEST_ID);

        boolean requestSuccessfullyPerformed = false;
        RetrofitError lastRequestError = null;
        // Counts only network failures. A non-network error jumps it straight to the maximum to
        // end the loop.
        int conseqRequestRetriesCount = 0;

        // Each pass re-runs the whole request method, so side effects after the call (preference
        // updates, broadcasts) happen only on the attempt that does not throw.
        while (!requestSuccessfullyPerformed && conseqRequestRetriesCount < MAX_REQUEST_RETRIES) {
            try {
                // An action matching none of these branches still falls through to the success
                // flag, so the loop ends and no broadcast is sent.
                if (ACTION_REQUEST_RECENTLY_CHARITIES.equals(intent.getAction())) {
                    requestRecentlyCharities((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_HOT_TOPICS.equals(intent.getAction())) {
                    requestHotCharities();
                } else if (ACTION_REQUEST_LISTS.equals(intent.getAction())) {
                    requestLists((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_DONOR_ADVISORY.equals(intent.getAction())) {
                    requestDonorAdvisories((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_DONOR_ADVISORY_DETAILS.equals(intent.getAction())) {
                    requestDonorAdvisoryDetails((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_CHARITIES_LISTS.equals(intent.getAction())) {
                    requestCharityList((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_WATCH_LISTS.equals(intent.getAction())) {
                    requestWatchList((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_ARTICLES.equals(intent.getAction())) {
                    requestArticles((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_REVENUE_HISTORY.equals(intent.getAction())) {
                    requestRevenueHistory((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_AUTHORIZE.equals(intent.getAction())) {
                    requestToken((LoginParameters) intent.getParcelableExtra(REQUEST_BODY));
                } else if (ACTION_REQUEST_MY_CHARITIES.equals(intent.getAction())) {
                    requestMyCharities((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_ADD_CHARITY.equals(intent.getAction())) {
                    addCharityToMyCharities((MyCharityBody) intent.getParcelableExtra(REQUEST_BODY),
                            (Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_DELETE_CHARITY.equals(intent.getAction())) {
                    deleteCharityFromMyCharities((MyCharityBody) intent.getParcelableExtra(REQUEST_BODY),
                            (Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_ABOUT_US.equals(intent.getAction())) {
                    requestAboutUs((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_THANKS_FOR_DONATION.equals(intent.getAction())) {
                    requestThanksForDonation((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_POLICY_PRIVACY.equals(intent.getAction())) {
                    requestPolicyPrivacy((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_TERMS_AND_CONDITIONS.equals(intent.getAction())) {
                    requestTermsAndConditions((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_ABOUT_WATCH_LIST.equals(intent.getAction())) {
                    requestWatchListAbout((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_DONOR_ABOUT.equals(intent.getAction())) {
                    requestDonorAbout((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }else if (ACTION_REQUEST_SEARCH.equals(intent.getAction())) {
                    requestSearch((Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                } else if (ACTION_REQUEST_DONATE.equals(intent.getAction())) {
                    requestDonate((Donate) intent.getParcelableExtra(REQUEST_BODY),
                            (Map<String, String>) intent.getSerializableExtra(REQUEST_PARAMETERS));
                }
                // Reached only when the request method returned without a RetrofitError; its
                // broadcast has already been sent by then.
                requestSuccessfullyPerformed = true;
            } catch (RetrofitError e) {
                lastRequestError = e;
                // Only network errors are retried. Example: failures on the first four attempts
                // wait about 2, 4, 8 and 16 seconds. A fifth failure sets the count to 5 and the
                // loop ends without waiting.
                if (e.isNetworkError()) {
                    conseqRequestRetriesCount++;
                    Log.w(RequestService.class.getSimpleName(), "Problem with internet connection");
                } else {
                    //Non-network retrofit error
                    conseqRequestRetriesCount = MAX_REQUEST_RETRIES;
                    Log.e(RequestService.class.getSimpleName(), "Request exception", e);
                }

                // Skips the sleep once the loop is about to end, so the failure is broadcast
                // immediately.
                if (conseqRequestRetriesCount < MAX_REQUEST_RETRIES) {
                    waitForNextRequestRetry(conseqRequestRetriesCount);
                }
            }
        }
        // lastRequestError is non-null whenever the loop ended without success, because that only
        // happens through the catch block.
        if (!requestSuccessfullyPerformed && lastRequestError != null) {
            //Send error only on last retry and if error occurred
            sendRequestError(intent.getAction(), lastRequestError);
        }
    }

    /**
     * Fetches the recently added charity list and broadcasts the CharityPage.
     */
    private void requestRecentlyCharities(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        // Put before the caller's map is merged, so a caller-supplied list id overrides this one.
        parameters.put(RequestClient.PARAMETER_LIST_ID, RequestClient.ID_RECENTLY);
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        CharityPage requestResult = mRequestClient.getRecentlyCharities(parameters);
        sendRequestResult(ACTION_REQUEST_RECENTLY_CHARITIES, requestResult);
    }

    /**
     * Takes no intent parameters: only the defaults plus the featured flag are sent, and the
     * result is a TopicPage.
     */
    private void requestHotCharities() throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();

        // The featured flag is the only filter that separates this request from a plain topic
        // listing.
        parameters.put(RequestClient.PARAMETER_FEATURED, RequestClient.ENABLED);
        TopicPage requestResult = mRequestClient.getHotCharities(parameters);
        sendRequestResult(ACTION_REQUEST_HOT_TOPICS, requestResult);
    }

    /**
     * Passes the caller's parameters through unchanged on top of the defaults. Most request
     * methods below follow this same merge-then-call-then-broadcast pattern and differ only in the
     * client method and the result action.
     */
    private void requestLists(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        ListsPage requestResult = mRequestClient.getLists(parameters);
        sendRequestResult(ACTION_REQUEST_LISTS, requestResult);
    }

    /**
     * The donor-advisory rating filter is set first, so the caller's map can still replace it.
     */
    private void requestDonorAdvisories(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        parameters.put(RequestClient.PARAMETER_RATING, RequestClient.DONOR_ADVISORY);
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        CharityPage requestResult = mRequestClient.getDonorAdvisories(parameters);
        sendRequestResult(ACTION_REQUEST_DONOR_ADVISORY, requestResult);
    }

    /**
     * Returns an OrganizationPage rather than a CharityPage. The caller's parameters decide which
     * organization is fetched.
     */
    private void requestDonorAdvisoryDetails(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        OrganizationPage requestResult = mRequestClient.getOrganizations(parameters);
        sendRequestResult(ACTION_REQUEST_DONOR_ADVISORY_DETAILS, requestResult);
    }

    private void requestCharityList(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        CharityPage requestResult = mRequestClient.getTopTenCharityList(parameters);
        sendRequestResult(ACTION_REQUEST_CHARITIES_LISTS, requestResult);
    }

    /**
     * The watch-list id is fixed here unless the caller's map overrides it, and the response is
     * parsed as an ArticlePage.
     */
    private void requestWatchList(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        parameters.put(RequestClient.PARAMETER_ID, RequestClient.ID_WATCH_LIST);
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        ArticlePage requestResult = mRequestClient.getWatchList(parameters);
        sendRequestResult(ACTION_REQUEST_WATCH_LISTS, requestResult);
    }

    private void requestArticles(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        ArticlePage requestResult = mRequestClient.getArticles(parameters);
        sendRequestResult(ACTION_REQUEST_ARTICLES, requestResult);
    }

    private void requestRevenueHistory(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        RevenueExpensesPage requestResult = mRequestClient.getRevenueHistory(parameters);
        sendRequestResult(ACTION_REQUEST_REVENUE_HISTORY, requestResult);
    }

    /**
     * No caller parameters are merged. Only the login body and the defaults are sent, and the
     * defaults include any token already stored.
     */
    private void requestToken(LoginParameters loginParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        Token requestResult = mRequestClient.authorize(loginParameters, parameters);
        sendRequestResult(ACTION_REQUEST_AUTHORIZE, requestResult);
    }

    /**
     * Besides broadcasting the page, stores the EINs of the returned charities in preferences
     * through PreferenceUtils.addMyCharityData.
     */
    private void requestMyCharities(Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        MyCharityPage requestResult = mRequestClient.getMyCharities(parameters);
        // The LinkedHashSet drops repeated EINs and keeps the server's order. Example: EINs A, B,
        // A give {A, B}.
        final LinkedHashSet<String> einNumbers = new LinkedHashSet<String>();
        if (requestResult != null) {
            // Entries without an organization are skipped, since their EIN cannot be read.
            for(MyCharity charity : requestResult.getCharities()) {
                if (charity.getOrganization() != null) {
                    einNumbers.add(charity.getOrganization().getEin());
                }
            }
        }
        // Called even when the set is empty, whether because the page was null or because no entry
        // had an organization.
        PreferenceUtils.addMyCharityData(this, einNumbers);
        sendRequestResult(ACTION_REQUEST_MY_CHARITIES, requestResult);
    }

    /**
     * Sends the add request, then records the body's EIN locally. The local update does not depend
     * on what the returned page contains.
     */
    private void addCharityToMyCharities(MyCharityBody body, Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        MyCharityPage requestResult = mRequestClient.addCharity(body, parameters);
        final LinkedHashSet<String> einNumber = new LinkedHashSet<String>();
        // The EIN comes from the request body, not the response.
        einNumber.add(body.getEin());
        PreferenceUtils.addMyCharityData(this, einNumber);
        sendRequestResult(ACTION_REQUEST_ADD_CHARITY, requestResult);
    }

    /**
     * The server call is keyed by the body's delete id, while the local removal is keyed by its
     * EIN, so the body must carry both.
     */
    private void deleteCharityFromMyCharities(MyCharityBody body, Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        MyCharityPage requestResult = mRequestClient.deleteCharity(body.getDeleteId(), parameters);
        // Runs only after deleteCharity returns. If the call throws, the stored charity data is
        // left as it was.
        PreferenceUtils.deleteCharity(this, body.getEin());
        sendRequestResult(ACTION_REQUEST_DELETE_CHARITY, requestResult);
    }

    //region //----------------------------------------------------ABOUT SECTION---------------------------------------------
    private void requestAboutUs (Map<String, String> providedParameters) throws RetrofitError {
        // The six about-section methods share this shape and differ only in the client call and
        // action. Each result is parsed as an AboutArticle.
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        AboutArticle requestResult = mRequestClient.getAboutUs(parameters);
        sendRequestResult(ACTION_REQUEST_ABOUT_US, requestResult);
    }
    private void requestThanksForDonation ( Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        AboutArticle requestResult = mRequestClient.getThanksForDonate(parameters);
        sendRequestResult(ACTION_REQUEST_THANKS_FOR_DONATION, requestResult);
    }
    private void requestPolicyPrivacy (Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        AboutArticle requestResult = mRequestClient.getPrivacyPolicy(parameters);
        sendRequestResult(ACTION_REQUEST_POLICY_PRIVACY, requestResult);
    }
    private void requestTermsAndConditions ( Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        AboutArticle requestResult = mRequestClient.getTermsAndConditions(parameters);
        sendRequestResult(ACTION_REQUEST_TERMS_AND_CONDITIONS, requestResult);
    }
    private void requestWatchListAbout (Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        AboutArticle requestResult = mRequestClient.getWatchListAbout(parameters);
        sendRequestResult(ACTION_REQUEST_ABOUT_WATCH_LIST, requestResult);
    }
    private void requestDonorAbout (Map<String, String> providedParameters) throws RetrofitError {
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        AboutArticle requestResult = mRequestClient.getDonorAbout(parameters);
        sendRequestResult(ACTION_REQUEST_DONOR_ABOUT, requestResult);
    }
    //endregion

    private void requestSearch(Map<String, String> providedParameters) throws RetrofitError {
        // Search criteria come entirely from the caller's map merged over the defaults, and the
        // result is a CharityPage.
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        CharityPage requestResult = mRequestClient.searchCharities(parameters);
        sendRequestResult(ACTION_REQUEST_SEARCH, requestResult);
    }

    //--------------------------------------------------DONATE SECTION----------------------------------------------------
    private void requestDonate(Donate donate, Map<String, String> providedParameters) throws RetrofitError {
        // Sends the Donate body with merged parameters and broadcasts the DonateResult.
        Map<String, String> parameters = getDefaultRequestParameters();
        if (providedParameters != null) {
            parameters.putAll(providedParameters);
        }
        DonateResult requestResult = mRequestClient.donate(donate, parameters);
        sendRequestResult(ACTION_REQUEST_DONATE, requestResult);
    }
    //endregion

    private void sendRequestResult(String action, Parcelable data) {
        // Builds the success broadcast. The data extra is set even when the response is null, so
        // receivers must handle a missing RESULT_DATA.
        Intent intent = new Intent(RESULT_ACTION_SUCCESS);
        intent.putExtra(RESULT_REQUEST_ACTION, action);
        intent.putExtra(RESULT_DATA, data);
        intent.putExtra(RESULT_REQUEST_ID, mRequestId);

        // A null result only skips logging; the broadcast still goes out.
        if (data != null) {
            Log.d(RequestService.class.getSimpleName(), "Request: " + action);
            Log.d(RequestService.class.getSimpleName(), "Result received: " + data.toString());
            Log.d(RequestService.class.getSimpleName(), "*");
        }
        // A plain sendBroadcast, so any receiver registered for RESULT_ACTION_SUCCESS gets every
        // result and must filter by RESULT_REQUEST_ID or action.
        sendBroadcast(intent);
    }

    /**
     * Turns the last RetrofitError into a RequestError. Network failures get the
     * connection-problem code and message, except for the add-charity action. Otherwise, when a
     * response exists, its status and, where available, a message are copied.
     */
    private void sendRequestError(String action, RetrofitError error) {
        Intent intent = new Intent(RESULT_ACTION_FAILURE);
        intent.putExtra(RESULT_REQUEST_ACTION, action);
        intent.putExtra(RESULT_REQUEST_ID, mRequestId);
        // Fields left unset here keep RequestError's own defaults, for example when an add-charity
        // request fails with a network error and has no response.
        RequestError requestError = new RequestError();
        //we give error code 404 to 'internet connection problem' but not for 'add charity' request issue.
        if (error.isNetworkError() && !action.equals(ACTION_REQUEST_ADD_CHARITY)){
            // Receivers see network failures as status 404 with a fixed message, which is not the
            // server's own 404.
            requestError.setStatusCode(HTTP_STATUS_CODE_CONNECTION_PROBLEM);
            requestError.setErrorMessage("Problem with internet connection");
        } else if (error.getResponse() != null) {
            requestError.setStatusCode(error.getResponse().getStatus());
        }
        // When a response exists, its real status is applied here and overwrites whatever the
        // branch above set.
        if (error.getResponse() != null) {
            requestError.setStatusCode(error.getResponse().getStatus());
            switch (error.getResponse().getStatus()) {
                // For status 400 the HTTP reason phrase becomes the message.
                case 400:
                    requestError.setErrorMessage(error.getResponse().getReason());
                    break;
                default:
                    // Retrofit's getBody converts the error body using the call's declared
                    // response type. So only calls that return MyCharityPage yield a message here,
                    // and for other statuses and calls the message stays unset.
                    final Object responseBody = error.getBody();
                    if (responseBody instanceof MyCharityPage) {
                        requestError.setErrorMessage(((MyCharityPage) responseBody).getErrorMessage());
                    }
                    break;
            }
        }
        intent.putExtra(RESULT_DATA, requestError);
        Log.d(RequestService.class.getSimpleName(), "*");
        sendBroadcast(intent);
    }

    /**
     * Sleeps on the worker thread before the next attempt, which delays any other queued intents.
     * An interrupt is logged and the retry proceeds at once.
     */
    private void waitForNextRequestRetry(int conseqRequestRetriesCount) {
        Random retryRandom = new Random();
        try {
            // Delay is 2^count seconds plus 0–1999 ms of random jitter. Example: count 3 gives
            // 8000 ms plus jitter, between 8000 and 9999 ms.
            Thread.sleep((int) Math.pow(RETRIES_MULTIPLIER, conseqRequestRetriesCount) * 1000 + retryRandom.nextInt(2000));
        } catch (InterruptedException e) {
            Log.e(RequestService.class.getSimpleName(), "", e);
        }
    }

    /**
     * Returns a new mutable map on each call, so request methods can add to it freely. It always
     * carries app id, API key and json format, plus the stored token when one exists.
     */
    private Map<String, String> getDefaultRequestParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(RequestClient.PARAMETER_APP_ID, RequestClient.API_APP_ID);
        parameters.put(RequestClient.PARAMETER_API_KEY, RequestClient.API_KEY);
        parameters.put(RequestClient.PARAMETER_FORMAT, "json");
        //If we have token in prefs - add it to each request
        if (!TextUtils.isEmpty(PreferenceUtils.getToken(this))) {
            // The token is read from preferences on every call, so a token saved after
            // authorization applies to the next request without restarting the service.
            parameters.put(RequestClient.PARAMETER_TOKEN, PreferenceUtils.getToken(this));
        }
        return parameters;
    }

    /**
     * Formats entries as key="value" joined by comma and space; a null map logs an empty parameter
     * list.
     */
    private void logRequestParameters(Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            // The explicit iterator lets the loop check hasNext so no separator follows the last
            // entry.
            for (Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, String> entry = iter.next();
                sb.append(entry.getKey());
                sb.append('=').append('"');
                sb.append(entry.getValue());
                sb.append('"');
                if (iter.hasNext()) {
                    sb.append(',').append(' ');
                }
            }
        }
        Log.d(RequestService.class.getSimpleName(), "Request params: " + sb.toString());
    }


    /**
     * Parses Integer fields from their string form instead of failing. Unparseable text becomes
     * -1, and the text "Donor Advisory" becomes -2.
     */
    public static class IntegerDeserializer
            implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsString accepts both JSON numbers and JSON strings, so quoted and unquoted
            // values take the same path.
            String value = json.getAsString();
            Integer numberValue = -1;
            // For "Donor Advisory" the parse below throws NumberFormatException, which is caught,
            // so the -2 set here is what gets returned.
            if ("Donor Advisory".equals(value)) {
                numberValue = -2;
            }
            try {
                // Truncates at the last dot instead of rounding. Examples: "12.7" gives 12, "-3.5"
                // gives -3, and "1.2.3" gives "1.2", which fails to parse and returns -1.
                if (value.contains(".")) {
                    numberValue = Integer.valueOf(value.substring(0, value.lastIndexOf(".")));
                } else {
                    numberValue = Integer.valueOf(value);
                }
            } catch (NumberFormatException e) {
                Log.d(RequestService.class.getSimpleName(), "Unable to parse Integer value from "
                        + value);
            }
            return numberValue;
        }
    }

    /**
     * Same string handling as IntegerDeserializer for Long fields: decimals are truncated at the
     * last dot and unparseable text gives -1, with no special text value.
     */
    public static class LongDeserializer
            implements JsonDeserializer<Long> {
        @Override
        public Long deserialize(JsonElement json, Type myClassType, JsonDeserializationContext context)
                throws JsonParseException {
            String value = json.getAsString();
            Long longValue = -1L;
            try {
                if (value.contains(".")) {
                    longValue = Long.valueOf(value.substring(0, value.lastIndexOf(".")));
                } else {
                    longValue = Long.valueOf(value);
                }
            } catch (NumberFormatException e) {
                Log.d(RequestService.class.getSimpleName(), "Unable to parse Long value from "
                        + value);
            }
            return longValue;
        }
    }

    /**
     * Parses Double fields with Double.valueOf; any text it rejects, such as "n/a", yields -1.0
     * instead of an exception.
     */
    public static class DoubleDeserializer
            implements JsonDeserializer<Double> {
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String value = json.getAsString();
            Double numberValue = -1.d;
            try {
                numberValue = Double.valueOf(value);
            } catch (NumberFormatException e) {
                Log.d(RequestService.class.getSimpleName(), "Unable to parse Double value from "
                        + value);
            }
            return numberValue;
        }
    }

    /**
     * Float counterpart of DoubleDeserializer; rejected text yields -1.0f.
     */
    public static class FloatDeserializer
            implements JsonDeserializer<Float> {
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String value = json.getAsString();
            Float numberValue = -1.0f;
            try {
                numberValue = Float.valueOf(value);
            } catch (NumberFormatException e) {
                Log.d(RequestService.class.getSimpleName(), "Unable to parse Float value from "
                        + value);
            }
            return numberValue;
        }
    }

    /**
     * Reads booleans sent as integers: only "1" gives true. Other integers, and text such as
     * "true" or "1.0" that fails integer parsing, give false.
     */
    public static class BooleanDeserializer
            implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type myClassType, JsonDeserializationContext context)
                throws JsonParseException {
            String value = json.getAsString();
            Boolean boolValue = false;
            try {
                // Integer.valueOf("true") throws, so JSON true is read as false here.
                final int numberValue = Integer.valueOf(value);
                boolValue = (numberValue == 1);
            } catch (NumberFormatException e) {
                Log.d(RequestService.class.getSimpleName(), "Unable to parse Boolean value from "
                        + value);
            }
            return boolValue;
        }
    }

    /**
     * Lower-cases the top-level keys of each Charity object before binding, so Charity's field
     * names must be lower-case to receive values.
     */
    public static class CharityDeserializer
            implements JsonDeserializer<Charity> {
        /**
         * A separate Gson without the Charity adapter, so fromJson below does not call back into
         * this method. Only Integer and Float get the lenient parsing here; Boolean, Double and
         * Long fields of Charity use Gson's default parsing.
         */
        private final Gson mGson  = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerDeserializer())
                .registerTypeAdapter(Float.class, new FloatDeserializer())
                .create();

        @Override
        public Charity deserialize(JsonElement json, Type myClassType, JsonDeserializationContext context)
                throws JsonParseException {
            /**
             * Custom Charity deserializer to turn all fields in json to lower case.
             */

            final JsonObject originalJsonObject = json.getAsJsonObject();
            // A new object is built because keys cannot be renamed in place.
            JsonObject replacementJsonObject = new JsonObject();
            for (Map.Entry<String, JsonElement> elementEntry : originalJsonObject.entrySet()) {
                String key = elementEntry.getKey();
                JsonElement value = elementEntry.getValue();
                // Only top-level keys change; nested objects keep their original key case.
                key = key.toLowerCase();

                // add replaces an existing key, so if two keys differ only in case, the one later
                // in the original order wins.
                replacementJsonObject.add(key, value);
            }

            // Binds the renamed object to Charity with the inner Gson and returns it.
            return mGson.fromJson(replacementJsonObject, Charity.class);
        }
    }

}
