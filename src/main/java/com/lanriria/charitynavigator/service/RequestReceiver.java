/*
 * Receives request-result broadcasts and routes them to callbacks. onReceive reads the result
 * action and the data extras, then sends a failure broadcast to onFailure. On success it hands a
 * Token to the authorize listener when one was given, and any other data to onSuccess.
 */
package com.lanriria.charitynavigator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanriria.charitynavigator.api.RequestError;
import com.lanriria.charitynavigator.api.Token;
import com.lanriria.charitynavigator.utils.Log;

public class RequestReceiver extends BroadcastReceiver {

    private final OnRequestResultListener mListener;

    /**
     * Null when the receiver is built with the one-argument constructor; then a Token result
     * reaches onSuccess like any other data.
     */
    private final OnAuthorizeListener mAuthorizeListener;

    public RequestReceiver(OnRequestResultListener listener) {
        mListener = listener;
        mAuthorizeListener = null;
    }

    public RequestReceiver(OnRequestResultListener listener, OnAuthorizeListener authorizeListener) {
        mListener = listener;
        mAuthorizeListener = authorizeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) {
            Log.w(RequestReceiver.class.getSimpleName(), "Unknown broadcast");
            return;
        }

        String resultAction = intent.getStringExtra(RequestService.RESULT_REQUEST_ACTION);

        // Without a result action the broadcast is only logged, so neither listener hears of it.
        if (TextUtils.isEmpty(resultAction)) {
            Log.w(RequestReceiver.class.getSimpleName(), "Unknown result action");
        } else {

            // Any intent action other than the failure or success constant is dropped without a
            // log. mListener must be non-null whenever one of these two actions arrives.
            if (RequestService.RESULT_ACTION_FAILURE.equals(intent.getAction())) {
                mListener.onFailure(intent.getStringExtra(RequestService.RESULT_REQUEST_ID), resultAction, (RequestError) intent.getParcelableExtra(RequestService.RESULT_DATA));
            }

            else if (RequestService.RESULT_ACTION_SUCCESS.equals(intent.getAction())) {
                Parcelable result = intent.getParcelableExtra(RequestService.RESULT_DATA);
                if (result instanceof Token && mAuthorizeListener != null) {
                    Token token = (Token) result;
                    // An invalid token is reported through onFailureAuthorize, not onFailure, so
                    // the authorize listener receives every Token outcome.
                    if (token.isValid()) {
                        mAuthorizeListener.onAuthorize(token.getToken());
                    } else {
                        mAuthorizeListener.onFailureAuthorize();
                    }
                } else {
                    mListener.onSuccess(intent.getStringExtra(RequestService.RESULT_REQUEST_ID), resultAction, result);
                }
            }

        }

    }

    public interface OnRequestResultListener {

        public void onSuccess(String requestId, String requestAction, Object data);

        public void onFailure(String requestId, String requestAction, RequestError requestError);

    }

    public interface OnAuthorizeListener {

        public void onAuthorize(String token);

        public void onFailureAuthorize();

    }

}
