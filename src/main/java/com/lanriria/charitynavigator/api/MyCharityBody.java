/*
 * Holds an organization's EIN and id, which Gson maps to "org_ein" and "orgid", along with a name
 * and a delete id set through accessors. It travels between Android components as a Parcelable.
 * The three-argument constructor fills every field except the delete id.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyCharityBody implements Parcelable {

    @SerializedName("org_ein")
    private String mEin;

    @SerializedName("orgid")
    private Integer mOrganizationId;

    private String mName;

    private String mDeleteId;

    public MyCharityBody() {
        //empty constructor for GSON.
    }

    /**
     * The int is boxed into mOrganizationId; mDeleteId stays null until setDeleteId is called.
     */
    public MyCharityBody(String name, String ein, int orgId) {
        this.mEin = ein;
        this.mOrganizationId = orgId;
        this.mName = name;
    }

    public String getEin() {
        return mEin;
    }

    public String getDeleteId() {
        return mDeleteId;
    }

    public void setDeleteId(String deleteId) {
        this.mDeleteId = deleteId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setEin(String ein) {
        this.mEin = ein;
    }

    public int getOrganizationId() {
        // Unboxes mOrganizationId, so an id must be set first; the no-argument constructor and a
        // parcel carrying -1 both leave it null.
        return mOrganizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.mOrganizationId = organizationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mEin);
        // -1 stands for null and the constructor turns it back into null; this object keeps its
        // null. A real id of -1 would come back as null.
        parcel.writeInt(mOrganizationId == null ? -1 : mOrganizationId);
        parcel.writeString(mName);
        parcel.writeString(mDeleteId);
    }

    public static final Parcelable.Creator<MyCharityBody> CREATOR = new Parcelable.Creator<MyCharityBody>() {

        public MyCharityBody createFromParcel(Parcel data) {
            return new MyCharityBody(data);
        }

        public MyCharityBody[] newArray(int size) {
            return new MyCharityBody[size];
        }
    };

    private MyCharityBody(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them: EIN, id, name, then
        // delete id.
        mEin = in.readString();
        mOrganizationId = in.readInt();
        if (mOrganizationId == -1) {
            mOrganizationId = null;
        }
        mName = in.readString();
        mDeleteId = in.readString();
    }
}
