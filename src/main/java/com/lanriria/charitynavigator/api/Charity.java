/*
 * Holds one charity as parsed from JSON by Gson and carried through Parcel. Most getters return
 * raw fields. getCategory and getLogoResourceId map the category string through
 * Category.fromCategory. getOverallRating and isDonorAdvisory derive their answers from the stored
 * rating, where -1 means unrated and -2 marks a donor advisory when no explicit flag was set.
 * Package-private setters let code in this package, such as Article.toCharity, build partial
 * instances. writeToParcel and the Parcel constructor share one field order, and null numbers are
 * replaced by -1 in the object itself when it is written.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.charitynavigator.mobile.R;
import com.google.gson.annotations.SerializedName;
import com.lanriria.charitynavigator.api.interfaces.ICharity;

/**
 * Information about charity.
 *
 */
public class Charity implements ICharity {

    public static final int MAX_RATING = 4;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("cause")
    private String mCause;

    @SerializedName("city")
    private String mCity;

    @SerializedName("ein")
    private String mEin;

    @SerializedName("orgid")
    private Integer mOrganizationId;

    @SerializedName("charity_name")
    private String mName;

    @SerializedName("overallscore")
    private Float mOverallScore;

    @SerializedName("rank")
    private Integer mRank;

    @SerializedName("overallrtg")
    private Integer mOverallRtg;

    @SerializedName("state")
    private String mState;

    @SerializedName("tag_line")
    private String mTagLine;

    @SerializedName("zip")
    private String mZip;

    @SerializedName("value")
    private String mAdditionalValue;

    @SerializedName("value_label")
    private String mAdditionalValueLabel;

    @SerializedName("charity_url")
    private String mUrl;

    /**
     * This field is a primitive, so a response without has_articles leaves it false.
     */
    @SerializedName("has_articles")
    private boolean mHasArticles;

    private Boolean mDonorAdvisory;

    public Charity() {
    }

    @Override
    public Category getCategory() {
        return Category.fromCategory(mCategory);
    }

    @Override
    public String getCause() {
        return mCause;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getOrganizationId() {
        return mOrganizationId;
    }

    @Override
    public int getOverallRating() {
        // -1 means no rating, also when the response had no rating field. A stored rating of 0 or
        // more wins. Otherwise, when the additional label is "rating" in any case, its value is
        // parsed: label "Rating" with value "3" gives 3. A non-numeric value leaves -1.
        int rating = -1;
        if (mOverallRtg != null && mOverallRtg > -1) {
            rating = mOverallRtg;
        } else if ("rating".equalsIgnoreCase(mAdditionalValueLabel)) {
            try {
                rating = Integer.valueOf(mAdditionalValue);
            } catch (NumberFormatException ignore) {
                // Ignore
            }
        }
        return rating;
    }

    /**
     * Only a null or -1 rating becomes 0, so a top ten charity then counts as rated in
     * getOverallRating, since 0 is above -1. The advisory value -2 and real ratings are kept.
     */
    public void setTopTen(boolean topTen) {
        // Workaround for "rating = not found/zero" cases if charity is top10.
        if (topTen && (mOverallRtg == null || mOverallRtg == -1)) {
            mOverallRtg = 0;
        }
    }

    @Override
    public float getOverallScore() {
        return mOverallScore;
    }

    @Override
    public int getRank() {
        return mRank;
    }

    @Override
    public String getTagLine() {
        return mTagLine;
    }

    @Override
    public String getZip() {
        return mZip;
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public String getEin() {
        return mEin;
    }

    @Override
    public String getState() {
        return mState;
    }

    public boolean hasArticles() {
        return mHasArticles;
    }

    @Override
    public int getLogoResourceId() {
        int logoResourceId;
        switch (Category.fromCategory(mCategory)) {
            case ANIMALS:
                logoResourceId = R.drawable.category_animals;
                break;
            case ARTS:
                logoResourceId = R.drawable.category_arts;
                break;
            case EDUCATION:
                logoResourceId = R.drawable.category_education;
                break;
            case ENVIRONMENT:
                logoResourceId = R.drawable.category_environment;
                break;
            case HEALTH:
                logoResourceId = R.drawable.category_health;
                break;
            case HUMAN_SERVICES:
                logoResourceId = R.drawable.category_community_development;
                break;
            case INTERNATIONAL:
                logoResourceId = R.drawable.category_international;
                break;
            case PUBLIC_BENEFIT:
                logoResourceId = R.drawable.category_public;
                break;
            case RELIGION:
                logoResourceId = R.drawable.category_religion;
                break;
            case COMMUNITY:
                logoResourceId = R.drawable.category_human;
                break;
            case RESEARCH:
                logoResourceId = R.drawable.category_research;
                break;
            // Any Category constant not listed above gets the generic ic_circle_no drawable.
            default:
                logoResourceId = R.drawable.ic_circle_no;
        }
        return logoResourceId;
    }

    @Override
    public String getAdditionalValue() {
        return mAdditionalValue;
    }

    @Override
    public String getAdditionalValueLabel() {
        return mAdditionalValueLabel;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public boolean isDonorAdvisory() {
        // An explicitly set flag wins. When none was set, a stored rating of -2 marks an advisory,
        // so a rating of -2 gives true and a rating of null or 3 gives false.
        return mDonorAdvisory == null ? mOverallRtg != null && mOverallRtg == -2 : mDonorAdvisory;
    }

    void setCategory(String category) {
        mCategory = category;
    }

    void setCause(String cause) {
        mCause = cause;
    }

    void setName(String name) {
        mName = name;
    }

    void setOrganizationId(int organizationId) {
        mOrganizationId = organizationId;
    }

    /**
     * Article.toCharity passes getOverallRating here, so a missing article rating arrives as -1.
     */
    void setOverallRtg(int overallRtg) {
        mOverallRtg = overallRtg;
    }

    void setOverallScore(float overallScore) {
        mOverallScore = overallScore;
    }

    void setRank(int rank) {
        mRank = rank;
    }

    void setTagLine(String tagLine) {
        mTagLine = tagLine;
    }

    void setZip(String zip) {
        mZip = zip;
    }

    void setCity(String city) {
        mCity = city;
    }

    void setEin(String ein) {
        mEin = ein;
    }

    void setState(String state) {
        mState = state;
    }

    void setAdditionalValue(String additionalValue) {
        mAdditionalValue = additionalValue;
    }

    void setAdditionalValueLabel(String additionalValueLabel) {
        mAdditionalValueLabel = additionalValueLabel;
    }

    /**
     * Public, unlike the other setters, so code outside this package can set the flag that
     * isDonorAdvisory prefers over the rating.
     */
    public void setDonorAdvisory(boolean donorAdvisory) {
        mDonorAdvisory = donorAdvisory;
    }

    void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order must match Charity(Parcel in) exactly, so both sides have to change
        // together.
        parcel.writeString(mCategory);
        parcel.writeString(mCause);
        parcel.writeString(mCity);
        parcel.writeString(mEin);
        // writeInt and writeFloat need primitives, so a null id, score, rank or rating is replaced
        // by -1 in this object before it is written. Later getters on this object then see -1.
        if (mOrganizationId == null) {
            mOrganizationId = -1;
        }
        parcel.writeInt(mOrganizationId);
        parcel.writeString(mName);
        if (mOverallScore == null) {
            mOverallScore = -1f;
        }
        parcel.writeFloat(mOverallScore);
        if (mRank == null) {
            mRank = -1;
        }
        parcel.writeInt(mRank);
        // A null rating becomes -1, which getOverallRating already treats as unrated, so the
        // rating it reports does not change.
        if (mOverallRtg == null) {
            mOverallRtg = -1;
        }
        parcel.writeInt(mOverallRtg);
        parcel.writeString(mState);
        parcel.writeString(mTagLine);
        parcel.writeString(mZip);
        parcel.writeString(mAdditionalValue);
        parcel.writeString(mAdditionalValueLabel);
        parcel.writeString(mUrl);
        // The boolean travels as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (mHasArticles ? 1 : 0));
        // The three states of the flag go as an int: -1 for unset, 1 for true and 0 for false.
        if (mDonorAdvisory == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(mDonorAdvisory ? 1 : 0);
        }
    }

    public static final Creator<Charity> CREATOR = new Creator<Charity>() {
        @Override
        public Charity createFromParcel(Parcel in) {
            return new Charity(in);
        }

        @Override
        public Charity[] newArray(int size) {
            return new Charity[size];
        }
    };

    private Charity(Parcel in) {
        mCategory = in.readString();
        mCause = in.readString();
        mCity = in.readString();
        mEin = in.readString();
        mOrganizationId = in.readInt();
        mName = in.readString();
        mOverallScore = in.readFloat();
        mRank = in.readInt();
        // A rating written as -1 reads back as -1, not null; setTopTen treats both values the
        // same.
        mOverallRtg = in.readInt();
        mState = in.readString();
        mTagLine = in.readString();
        mZip = in.readString();
        mAdditionalValue = in.readString();
        mAdditionalValueLabel = in.readString();
        mUrl = in.readString();
        mHasArticles = in.readByte() == 1;
        // Only 0 or 1 set the flag. A -1 leaves it null, so isDonorAdvisory still falls back to
        // the rating after a round trip.
        int donorAdvisory = in.readInt();
        if (donorAdvisory != -1) {
            mDonorAdvisory = donorAdvisory == 1;
        }
    }
}
