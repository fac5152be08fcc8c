/*
 * Holds one page of articles from a server response, with the list taken from the JSON "objects"
 * key. The other page data lives in PageItem.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Information page with list of articles.
 *
 */
public class ArticlePage extends PageItem {

    @SerializedName("objects")
    private ArrayList<Article> mArticles = new ArrayList<>();

    public ArticlePage() {
    }

    /**
     * Returns list of articles from current page.
     *
     * @return list of articles
     */
    public List<Article> getArticles() {
        return mArticles;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // PageItem's fields go first, and the constructor reads them first through super(in), so
        // the article list must follow them in the parcel.
        super.writeToParcel(parcel, flags);
        parcel.writeTypedList(mArticles);
    }

    public static final Creator<ArticlePage> CREATOR = new Creator<ArticlePage>() {
        @Override
        public ArticlePage createFromParcel(Parcel in) {
            return new ArticlePage(in);
        }

        @Override
        public ArticlePage[] newArray(int size) {
            return new ArticlePage[size];
        }
    };

    private ArticlePage(Parcel in) {
        super(in);
        // Fills the existing empty list, using Article.CREATOR to rebuild each entry.
        in.readTypedList(mArticles, Article.CREATOR);
    }
}
