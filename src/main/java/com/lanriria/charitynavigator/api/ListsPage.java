/*
 * Holds a page of list items that Gson fills from the "objects" array, and parcels them after the
 * PageItem fields.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListsPage extends PageItem {
    @SerializedName("objects")
    private ArrayList<ListItem> mLists = new ArrayList<>();

    public ListsPage() {

    }

    public List<ListItem> getTopTenLists() {
        // Makes a new list on each call, in page order; if the page has no top-ten items, it is
        // empty.
        List<ListItem> topTen = new ArrayList<>();
        for (ListItem item : mLists) {
            if (item.getType() == ListItem.Type.TOP_TEN) {
                topTen.add(item);
            }
        }
        return topTen;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(mLists);
    }

    public static final Parcelable.Creator<ListsPage> CREATOR = new Parcelable.Creator<ListsPage>() {

        public ListsPage createFromParcel(Parcel data) {
            return new ListsPage(data);
        }

        public ListsPage[] newArray(int size) {
            return new ListsPage[size];
        }
    };

    private ListsPage(Parcel in) {
        super(in);
        // Reads in writeToParcel's order; the field initializer has already run once super(in)
        // returns, so mLists is non-null to fill.
        in.readTypedList(mLists, ListItem.CREATOR);
    }
}
