package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Article group represents information collected from server responses.
 *
 */
public class ArticleGroup implements Parcelable {

    /**
     * Every group-level getter below takes its value from the first article, so the other articles
     * are expected to belong to the same charity.
     */
    private ArrayList<Article> mArticles = new ArrayList<>();

    private AboutArticle mAbout;

    public ArticleGroup() {
    }

    public ArticleGroup(Article article) {
        mArticles.add(article);
    }

    /**
     * Add a new article to the group.
     *
     * @param article new article
     */
    public void addArticle(Article article) {
        mArticles.add(article);
    }

    /**
     * Returns list of articles.
     *
     * @return list of articles
     */
    public ArrayList<Article> getArticles() {
        // Returns the live list, not a copy; callers that modify it change this group.
        return mArticles;
    }

    /**
     * Returns "about us" article data.
     *
     * @return "about us" article data
     */
    public AboutArticle getAbout() {
        return mAbout;
    }

    /**
     * Sets "about us" article data.
     *
     * @param about "about us" article data
     */
    public void setAbout(AboutArticle about) {
        mAbout = about;
    }

    /**
     * Returns organization ein associated with group of articles.
     *
     * @return organization ein associated with group of articles
     */
    public String getOrganizationEin() {
        // Null when the group has no articles.
        return mArticles.isEmpty() ? null : mArticles.get(0).getEin();
    }

    /**
     * Returns charity name or null if group has no any articles.
     *
     * @return charity name associated with group of articles
     */
    public String getCharityName() {
        return mArticles.isEmpty() ? null : mArticles.get(0).getCharityName();
    }

    /**
     * Indicates if organization is rated or not. Actually overall rating of charity is parsed from
     * article data so theoretically article should have corresponding organization with associated
     * rating. If overall rating is -1 then it means that organization is not rated.
     *
     * @return if organization is rated then true otherwise false
     */
    public boolean isOrganizationRated() {
        // An empty group counts as rated. Otherwise the first article's rating must be 0 or more;
        // -1 or lower means not rated.
        return !mArticles.isEmpty() ? mArticles.get(0).getOverallRating() > -1 : true;
    }

    /**
     * Returns id of organization associated with articles or -1 if organization is not set (in case
     * group is empty).
     *
     * @return id of organization
     */
    public int getOrganizationId() {
        // An empty group yields -1 instead of an id.
        return mArticles.isEmpty() ? -1 : mArticles.get(0).getOrganizationId();
    }

    /**
     * Convert articles group to charity object (using information from the first article). Returned
     * charity object has limited data.
     *
     * @return new charity instance
     */
    public Charity toCharity() {
        // Needs at least one article: get(0) throws IndexOutOfBoundsException on an empty group.
        Charity charity = new Charity();
        charity.setEin(mArticles.get(0).getEin());
        charity.setOrganizationId(mArticles.get(0).getOrganizationId());
        charity.setName(mArticles.get(0).getCharityName());
        charity.setOverallRtg(mArticles.get(0).getOverallRating());
        return charity;
    }

    public static final Creator<ArticleGroup> CREATOR = new Creator<ArticleGroup>() {
        @Override
        public ArticleGroup createFromParcel(Parcel in) {
            return new ArticleGroup(in);
        }

        @Override
        public ArticleGroup[] newArray(int size) {
            return new ArticleGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Articles are written before the about article, and the constructor reads them in that
        // order. A null about article is written as a null marker and read back as null.
        parcel.writeTypedList(mArticles);
        parcel.writeParcelable(mAbout, 0);
    }

    private ArticleGroup(Parcel in) {
        // Appends into the list already created by the field initializer.
        in.readTypedList(mArticles, Article.CREATOR);
        mAbout = in.readParcelable(AboutArticle.class.getClassLoader());
    }
}
