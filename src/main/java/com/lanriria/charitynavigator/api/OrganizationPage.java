/*
 * Holds one page of organizations from the "objects" JSON array on top of the base page data, and
 * copies the whole page into and out of an Android Parcel.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrganizationPage extends PageItem {

	@SerializedName("objects")
	private ArrayList<Organization> mOrganizations = new ArrayList<Organization>();
	
	public OrganizationPage() {}
	
	public List<Organization> getOrganizations() {
		return mOrganizations;
	}
	
	// Parcelable implementation
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// The count goes first so the parcel constructor knows how many items to read;
		// writeParcelable also stores each item's class, which is why reading passes a class
		// loader.
		parcel.writeInt(mOrganizations.size());
		for (Organization organization : mOrganizations) {
			parcel.writeParcelable(organization, 0);
		}
	}
	
	public static final Parcelable.Creator<OrganizationPage> CREATOR = new Parcelable.Creator<OrganizationPage>() {
        public OrganizationPage createFromParcel(Parcel in) {
            return new OrganizationPage(in);
        }

        public OrganizationPage[] newArray(int size) {
            return new OrganizationPage[size];
        }
    };
	
    private OrganizationPage(Parcel in) {
    	super(in);
    	int size = in.readInt();
    	for (int i = 0; i < size; i++) {
    		mOrganizations.add(in.readParcelable(Organization.class.getClassLoader()));
    	}
    }
}
