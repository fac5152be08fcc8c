/*
 * Login request body: the "email" and "password" values that Gson serializes, and a Parcelable so
 * it can travel in the intent as the request body that BaseFragment.sendRequest passes to
 * RequestService.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login request.
 */
public class LoginParameters implements Parcelable {

    @SerializedName("email")
    private String mEmail;

    @SerializedName("password")
    private String mPassword;

    /**
     * LoginFragment.login creates it with this constructor and fills it through the setters.
     */
    public LoginParameters() {
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order, email then password, must match the read order in the private Parcel
        // constructor.
        parcel.writeString(mEmail);
        parcel.writeString(mPassword);
    }

    public static final Creator<LoginParameters> CREATOR = new Creator<LoginParameters>() {
        @Override
        public LoginParameters createFromParcel(Parcel in) {
            return new LoginParameters(in);
        }

        @Override
        public LoginParameters[] newArray(int size) {
            return new LoginParameters[size];
        }
    };

    /**
     * Used only by CREATOR to rebuild the object from a parcel.
     */
    private LoginParameters(Parcel in) {
        mEmail = in.readString();
        mPassword = in.readString();
    }
}
