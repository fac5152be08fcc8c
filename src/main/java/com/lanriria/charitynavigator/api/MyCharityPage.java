/*
 * Holds a page of saved charities that Gson fills from "objects", together with an optional
 * "error_message", and parcels both after the PageItem fields.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyCharityPage extends PageItem {

    @SerializedName("objects")
    private ArrayList<MyCharity> mCharities = new ArrayList<>();

    @SerializedName("error_message")
    private String mErrorMessage;

    public MyCharityPage() {
    }

    public List<MyCharity> getCharities() {
        // Returns the held list itself, not a copy, so changes made by callers show up in this
        // page.
        return mCharities;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean hasError() {
        // True only for a non-null, non-empty message; an empty string counts as no error.
        return !TextUtils.isEmpty(mErrorMessage);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(mCharities);
        parcel.writeString(mErrorMessage);
    }

    public static final Parcelable.Creator<MyCharityPage> CREATOR = new Parcelable.Creator<MyCharityPage>() {

        public MyCharityPage createFromParcel(Parcel data) {
            return new MyCharityPage(data);
        }

        public MyCharityPage[] newArray(int size) {
            return new MyCharityPage[size];
        }
    };

    private MyCharityPage(Parcel in) {
        super(in);
        // Must follow writeToParcel's order: page fields, then charities, then the error message.
        in.readTypedList(mCharities, MyCharity.CREATOR);
        mErrorMessage = in.readString();
    }
}
