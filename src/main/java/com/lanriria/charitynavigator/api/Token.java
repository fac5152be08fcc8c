/*
 * Holds the "token" string of a login answer and can be carried in a parcel, for instance in a
 * result broadcast.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the login request. A refused login has no token.
 */
public class Token implements Parcelable {

    @SerializedName("token")
    private String mToken;

    public Token() {
    }

    public String getToken() {
        return mToken;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty, so a token field that is missing or
        // empty makes the token invalid.
        return !TextUtils.isEmpty(mToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mToken);
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    private Token(Parcel in) {
        mToken = in.readString();
    }
}
