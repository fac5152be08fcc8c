package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data for making donation.
 *
 */
public class Donate implements Parcelable {

    /**
     * All fields are strings, amount included; no number parsing or validation happens in this
     * class.
     */
    @SerializedName("token")
    private String mToken;

    @SerializedName("amount")
    private String mAmount;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("email")
    private String mEmail;

    public Donate() {
    }

    /**
     * Returns the token that is obtained after submitting credit card data to server. Defaults is
     * null.
     *
     * @return token or null
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Sets the token that is obtained after submitting credit card data to server.
     *
     * @param token non-null token
     */
    public void setToken(String token) {
        mToken = token;
    }

    /**
     * Returns the amount of donation. Defaults is null.
     *
     * @return amount of donation as {@link String} or null
     */
    public String getAmount() {
        return mAmount;
    }

    /**
     * Sets the amount of donation.
     *
     * @param amount the amount of donation
     */
    public void setAmount(String amount) {
        mAmount = amount;
    }

    /**
     * Sets the first name of user who is performing donation.
     *
     * @param firstName the first name
     */
    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    /**
     * Sets the last name of user who is performing donation.
     *
     * @param lastName the last name
     */
    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    /**
     * Sets the user email.
     *
     * @param email the email
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Donate donate = (Donate) o;

        // Equal only when all five fields match, with two nulls counting as equal.
        return !(mAmount != null ? !mAmount.equals(donate.mAmount) : donate.mAmount != null) && !(mEmail != null ? !mEmail.equals(donate.mEmail) : donate.mEmail != null) && !(mFirstName != null ? !mFirstName.equals(donate.mFirstName) : donate.mFirstName != null) && !(mLastName != null ? !mLastName.equals(donate.mLastName) : donate.mLastName != null) && !(mToken != null ? !mToken.equals(donate.mToken) : donate.mToken != null);

    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal donations hash alike; a null field
        // contributes 0.
        int result = mFirstName != null ? mFirstName.hashCode() : 0;
        result = 31 * result + (mLastName != null ? mLastName.hashCode() : 0);
        result = 31 * result + (mEmail != null ? mEmail.hashCode() : 0);
        result = 31 * result + (mToken != null ? mToken.hashCode() : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Every field is included in the text as stored, the token among them.
        return "Donate{" +
                "mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mAmount='" + mAmount + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is token, amount, first name, last name, email; the Parcel constructor reads
        // in the same order.
        parcel.writeString(mToken);
        parcel.writeString(mAmount);
        parcel.writeString(mFirstName);
        parcel.writeString(mLastName);
        parcel.writeString(mEmail);
    }

    public static final Creator<Donate> CREATOR = new Creator<Donate>() {
        @Override
        public Donate createFromParcel(Parcel in) {
            return new Donate(in);
        }

        @Override
        public Donate[] newArray(int size) {
            return new Donate[size];
        }
    };

    /**
     * Reads mirror writeToParcel order, field for field.
     */
    private Donate(Parcel in) {
        mToken = in.readString();
        mAmount = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
    }
}
