package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Response result for making donation.
 *
 */
public class DonateResult implements Parcelable {

    /**
     * Successful status as String constant.
     */
    private static final String SUCCESS = "SUCCESS";

    @SerializedName("token")
    private String mToken;

    /**
     * isSuccess matches this against SUCCESS ignoring case; a missing status counts as failure,
     * because equalsIgnoreCase(null) returns false.
     */
    @SerializedName("status")
    private String mStatus;

    @SerializedName("result")
    private String mResult;

    @SerializedName("description")
    private String mDescription;

    public DonateResult() {
    }

    /**
     * Returns the string representation of the responses status.
     *
     * @return the status of donation
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Returns the token or null is donation is failed.
     *
     * @return the token or null
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Returns true if donation is successfully performed otherwise false.
     *
     * @return if donation is successfully sent
     */
    public boolean isSuccess() {
        // Status is compared case insensitively.
        return SUCCESS.equalsIgnoreCase(mStatus);
    }

    /**
     * Returns the non-null description of operation result. If description is null then return test
     * "Application error".
     *
     * @return the non-null result description
     */
    public String getDescription() {
        // Never returns null: a missing description falls back to fixed text that callers can show
        // directly.
        return mDescription == null ? "Application error" : mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is token, status, result, description; the constructor reads in the same order.
        parcel.writeString(mToken);
        parcel.writeString(mStatus);
        parcel.writeString(mResult);
        parcel.writeString(mDescription);
    }

    public static final Creator<DonateResult> CREATOR = new Creator<DonateResult>() {
        @Override
        public DonateResult createFromParcel(Parcel in) {
            return new DonateResult(in);
        }

        @Override
        public DonateResult[] newArray(int size) {
            return new DonateResult[size];
        }
    };

    /**
     * Reads mirror writeToParcel order.
     */
    private DonateResult(Parcel in) {
        mToken = in.readString();
        mStatus = in.readString();
        mResult = in.readString();
        mDescription = in.readString();
    }
}
