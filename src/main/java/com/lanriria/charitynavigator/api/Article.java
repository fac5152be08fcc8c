/*
 * Holds one charity article read from JSON through Gson's @SerializedName fields and carried
 * between Android components through Parcel. Most getters return raw fields. getDate reformats the
 * stored timestamp, and getOverallRating maps a missing rating to -1. toCharity uses the
 * package-private Charity setters to build a partial Charity from the article's organization
 * fields. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and nullable numbers are sent as -1.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanriria.charitynavigator.api.interfaces.IArticle;
import com.lanriria.charitynavigator.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Information about charity article.
 *
 */
public class Article implements IArticle {

    /**
     * Matches a year-month-day date, a literal T, then 24-hour time to the second. Both formats
     * use the default locale, so month names follow the device language.
     */
    private static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * Output is a short month name and a two-digit day, with no year or time.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd", Locale.getDefault());

    @SerializedName("cm_author")
    private String mAuthor;

    @SerializedName("cm_pagecontent")
    private String mContent;

    @SerializedName("cm_date")
    private String mDate;

    @SerializedName("cm_title")
    private String mTitle;

    @SerializedName("charity_name")
    private String mCharityName;

    @SerializedName("orgid")
    private Integer mOrganizationId;

    @SerializedName("ein")
    private String mEin;

    @SerializedName("org_rating")
    private Integer mOverallRating;

    @SerializedName("cm_source")
    private String mSourceUrl;

    @Override
    public String getAuthor() {
        return mAuthor;
    }

    @Override
    public String getDate() {
        // Stays empty unless parsing succeeds, so a cm_date that does not fit DATE_PARSER's
        // pattern shows as an empty string and is only logged.
        String formattedDate = "";
        try {
            Date date = DATE_PARSER.parse(mDate);
            formattedDate = DATE_FORMATTER.format(date);
        } catch (ParseException e) {
            Log.e(Article.class.getSimpleName(), "Unable to parse date");
        }
        return formattedDate;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getCharityName() {
        return mCharityName;
    }

    @Override
    public int getOrganizationId() {
        return mOrganizationId;
    }

    @Override
    public String getEin() {
        return mEin;
    }

    /**
     * Returns url to the article for viewing in external browser.
     *
     * @return url to the article
     */
    public String getSourceUrl() {
        return mSourceUrl;
    }

    /**
     * Returns the overall rating of charity associated with article or -1 if article does not have
     * associated charity.
     *
     * @return the overall rating of charity associated with article or -1
     */
    public int getOverallRating() {
        return mOverallRating == null ? -1 : mOverallRating;
    }

    /**
     * Converts article to charity object with limited data.
     *
     * @return new Charity instance
     */
    public Charity toCharity() {
        // Only the ein, id, name and rating are copied, and every other Charity field stays unset.
        // The rating goes through getOverallRating, so a missing one arrives as -1.
        Charity charity = new Charity();
        charity.setEin(mEin);
        charity.setOrganizationId(mOrganizationId);
        charity.setName(mCharityName);
        charity.setOverallRtg(getOverallRating());
        return charity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the reads in Article(Parcel in); a mismatch shifts every later
        // field.
        parcel.writeString(mAuthor);
        parcel.writeString(mContent);
        parcel.writeString(mDate);
        parcel.writeString(mTitle);
        parcel.writeString(mCharityName);
        // writeInt takes an int, so a missing id is replaced by -1 in this object as well, and
        // later getOrganizationId calls on it return -1.
        if (mOrganizationId == null) {
            mOrganizationId = -1;
        }
        parcel.writeInt(mOrganizationId);
        parcel.writeString(mEin);
        // A missing rating is written as the -1 that getOverallRating gives for it.
        parcel.writeInt(getOverallRating());
        parcel.writeString(mSourceUrl);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * After a round trip the id and rating are never null. A missing rating comes back as -1,
     * which getOverallRating still reports as unrated.
     */
    private Article(Parcel in) {
        mAuthor = in.readString();
        mContent = in.readString();
        mDate = in.readString();
        mTitle = in.readString();
        mCharityName = in.readString();
        mOrganizationId = in.readInt();
        mEin = in.readString();
        mOverallRating = in.readInt();
        mSourceUrl = in.readString();
    }
}
