package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Contains "about us" article data.
 *
 */
public class AboutArticle implements Parcelable {

    /**
     * Both fields are plain strings; either may be null when the JSON omits it, and Parcel writes
     * and reads null strings as null.
     */
    @SerializedName("content")
    private String mContent;

    @SerializedName("title")
    private String mTitle;

    public AboutArticle() {
    }

    /**
     * Returns html content of the article.
     *
     * @return html content of the article
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Returns title of the article.
     *
     * @return title of the article
     */
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Content is written before title; the Parcel constructor reads them in the same order, so
        // both must change together.
        parcel.writeString(mContent);
        parcel.writeString(mTitle);
    }

    public static final Creator<AboutArticle> CREATOR = new Creator<AboutArticle>() {
        @Override
        public AboutArticle createFromParcel(Parcel in) {
            return new AboutArticle(in);
        }

        @Override
        public AboutArticle[] newArray(int size) {
            return new AboutArticle[size];
        }
    };

    /**
     * Reads mirror writeToParcel: content first, then title.
     */
    private AboutArticle(Parcel in) {
        mContent = in.readString();
        mTitle = in.readString();
    }
}
