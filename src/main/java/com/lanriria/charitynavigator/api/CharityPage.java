/*
 * Holds one page of charities from a server response, with the list taken from the JSON "objects"
 * key. The other page data lives in PageItem and is parceled before the list, then the charity
 * count, then each charity.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Information page with list of charities. Actual page can contain only one charity in case client
 * received charity details.
 *
 */
public class CharityPage extends PageItem {

    @SerializedName("objects")
    private ArrayList<Charity> mCharities = new ArrayList<>();

    public CharityPage() {
    }

    /**
     * Returns list of charities.
     *
     * @return list of charities
     */
    public List<Charity> getCharities() {
        return mCharities;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The count is written first so the constructor knows how many charities to read; an empty
        // list writes just 0. writeParcelable also records each item's class, which is why reading
        // passes Charity's class loader.
        parcel.writeInt(mCharities.size());
        for (Charity charity : mCharities) {
            parcel.writeParcelable(charity, 0);
        }
    }

    public static final Creator<CharityPage> CREATOR = new Creator<CharityPage>() {
        @Override
        public CharityPage createFromParcel(Parcel in) {
            return new CharityPage(in);
        }

        @Override
        public CharityPage[] newArray(int size) {
            return new CharityPage[size];
        }
    };

    private CharityPage(Parcel in) {
        super(in);
        // Reads in the order written: PageItem data through super(in), then the count, then that
        // many charities.
        int size = in.readInt();
        for(int i = 0; i < size; i++) {
            mCharities.add(in.readParcelable(Charity.class.getClassLoader()));
        }
    }
}
