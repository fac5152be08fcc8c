/*
 * Holds one page of topics from the "objects" JSON array on top of the base page data and carries
 * the page through a Parcel.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopicPage extends PageItem {

	@SerializedName("objects")
	private ArrayList<Topic> mTopics = new ArrayList<Topic>();
	
	public TopicPage() {}
	
	public List<Topic> getTopics() {
		return mTopics;
	}

	// Parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// The base class writes its fields first; the private constructor reads them with
		// super(in) before the typed list, so both sides must keep this order.
		parcel.writeTypedList(mTopics);
	}
	
	public static final Parcelable.Creator<TopicPage> CREATOR = new Parcelable.Creator<TopicPage>() {
        public TopicPage createFromParcel(Parcel in) {
            return new TopicPage(in);
        }

        public TopicPage[] newArray(int size) {
            return new TopicPage[size];
        }
    };
    
    private TopicPage(Parcel in) {
    	super(in);
    	in.readTypedList(mTopics, Topic.CREATOR);
    }
}
