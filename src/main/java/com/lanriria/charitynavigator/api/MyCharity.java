/*
 * Models one saved charity entry that Gson fills from a JSON object, with its organization nested,
 * and passes it between Android components as a Parcelable. writeToParcel and the private parcel
 * constructor must handle the fields in the same order. getDeleteId derives an id from the
 * resource URI.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MyCharity implements Parcelable {

    @SerializedName("dateadded")
    private String mDateAdded;

    @SerializedName("mychargroupid")
    private Integer mMyCharityGroupId;

    @SerializedName("mychargroupname")
    private String mMyCharityGroupName;

    @SerializedName("org")
    private Organization mOrganization;

    @SerializedName("userid")
    private Integer mUserId;

    @SerializedName("resource_uri")
    private String mResourceUri;

    public MyCharity() {
    }

    public String getDateAdded() {
        return mDateAdded;
    }

    /**
     * Unboxes the Integer, so the id must have been set, either by Gson or by a parcel round trip.
     */
    public int getMyCharityGroupId() {
        return mMyCharityGroupId;
    }

    public String getMyCharityGroupName() {
        return mMyCharityGroupName;
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public int getUserId() {
        return mUserId;
    }

    // Last non-empty path segment of the resource URI.
    public String getDeleteId() {
        // For "/a/b/42/", split drops the trailing empty string and gives ["", "a", "b", "42"], so
        // "42" is returned; a URI made only of slashes yields null. mResourceUri must be set
        // before this is called.
        String[] words = mResourceUri.split("/");
        for (int i = words.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(words[i])) {
                return words[i];
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDateAdded);
        // Parcel.writeInt takes a primitive, so a missing id is stored as 0 on this object as
        // well, and the copy read back also holds 0, not null.
        if (mMyCharityGroupId == null) {
            mMyCharityGroupId = 0;
        }
        parcel.writeInt(mMyCharityGroupId);
        parcel.writeString(mMyCharityGroupName);
        // Written with flags 0; the constructor reads it back with Organization's class loader.
        parcel.writeParcelable(mOrganization, 0);
        if (mUserId == null) {
            mUserId = 0;
        }
        parcel.writeInt(mUserId);
        parcel.writeString(mResourceUri);
    }

    public static final Parcelable.Creator<MyCharity> CREATOR = new Parcelable.Creator<MyCharity>() {

        public MyCharity createFromParcel(Parcel data) {
            return new MyCharity(data);
        }

        public MyCharity[] newArray(int size) {
            return new MyCharity[size];
        }
    };

    private MyCharity(Parcel in) {
        mDateAdded = in.readString();
        mMyCharityGroupId = in.readInt();
        mMyCharityGroupName = in.readString();
        mOrganization = in.readParcelable(Organization.class.getClassLoader());
        mUserId = in.readInt();
        mResourceUri = in.readString();
    }
}
