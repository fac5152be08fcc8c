/*
 * Failure details that can be carried in a parcel: an HTTP status code and an optional message.
 * Receivers branch on the code; for example, LoginFragment treats 401 as an expired session, and
 * isCharityAlreadyAddedError compares against one fixed code.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error of a failed request: the HTTP status code and a message, if any.
 */
public class RequestError implements Parcelable {

    /**
     * Status code the server answers when the charity is already in My Charities.
     */
    private static final int STATUS_CODE_CHARITY_ALREADY_ADDED = 404;

    /**
     * Stays 0 until setStatusCode is called or a parcel is read, and 0 matches no code that is
     * checked in the code shown.
     */
    private int mStatusCode;

    private String mErrorMessage;

    public RequestError() {
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Compares only the status code; for example, 404 gives true and 401 gives false, whatever the
     * message says.
     */
    public boolean isCharityAlreadyAddedError() {
        return mStatusCode == STATUS_CODE_CHARITY_ALREADY_ADDED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The int must be written before the string, because the Parcel constructor reads them in
        // that order.
        parcel.writeInt(mStatusCode);
        parcel.writeString(mErrorMessage);
    }

    public static final Creator<RequestError> CREATOR = new Creator<RequestError>() {
        @Override
        public RequestError createFromParcel(Parcel in) {
            return new RequestError(in);
        }

        @Override
        public RequestError[] newArray(int size) {
            return new RequestError[size];
        }
    };

    private RequestError(Parcel in) {
        mStatusCode = in.readInt();
        mErrorMessage = in.readString();
    }
}
