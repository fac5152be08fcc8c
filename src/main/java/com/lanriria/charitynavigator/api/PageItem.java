package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every page the API answers: the page's objects are in the subclass, the paging
 * information in "meta".
 */
public abstract class PageItem implements Parcelable {

    @SerializedName("meta")
    private MetaData mMetaData = new MetaData();

    public PageItem() {
    }

    /**
     * Reads the paging information written by writeToParcel, before the subclass's own data.
     */
    protected PageItem(Parcel in) {
        mMetaData.mTotalCount = in.readInt();
    }

    public MetaData getMetaData() {
        return mMetaData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getMetaData().getTotalCount());
    }

    /**
     * Paging information of a page.
     */
    public static class MetaData {

        /**
         * Count of all objects that match the request, not only of those on this page.
         */
        @SerializedName("total_count")
        private int mTotalCount;

        public int getTotalCount() {
            return mTotalCount;
        }
    }
}
