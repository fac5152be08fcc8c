/*
 * Represents one article-like item with author, category, text, date and thumbnail, filled by Gson
 * from JSON keys and carried through an Android Parcel. The raw timestamp is kept as a string and
 * only turned into a short display date when getDate is called. writeToParcel and the Parcel
 * constructor share a fixed order that differs from the field order: eleven strings, then the list
 * id, then the featured flag as a byte.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanriria.charitynavigator.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Topic implements Parcelable {

	/**
	 * Parses timestamps such as 2013-05-07T10:00:00, which have no time zone part; the formatter
	 * below renders only the month and day in the device's default locale.
	 */
	private static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd", Locale.getDefault());

	@SerializedName("author")
	private String mAuthor;
	
	@SerializedName("categoryid")
	private String mCategoryId;

	@SerializedName("categoryname")
	private String mCategoryName;
	
	@SerializedName("content")
	private String mContent;
	
	/**
	 * Kept in the raw server format; getDate formats it on demand.
	 */
	@SerializedName("date")
	private String mDate;
	
	@SerializedName("featured")
	private boolean mFeatured;

	@SerializedName("listid")
	private int mListId;
	
	@SerializedName("pageid")	
	private String mPageId;
		
	@SerializedName("resource_uri")
	private String mResourceUrl;
	
	@SerializedName("source")
	private String mSource;
		
	@SerializedName("subtitle")
	private String mSubtitle;
	
	@SerializedName("thumbnail")
	private String mThumbnailUrl;
	
	@SerializedName("title")
	private String mTitle;
	
	public Topic() {}
	
	public String getAuthor() {
		return mAuthor;
	}

	public String getCategoryId() {
		return mCategoryId;
	}
	
	public String getCategoryName() {
		return mCategoryName;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public String getDate() {
		// Stays an empty string when the text does not match the parser pattern, after a log line.
		// Example: "2013-05-07T10:00:00" becomes "May 07" under an English locale.
		String formattedDate = "";
		try {
			Date date = DATE_PARSER.parse(mDate);
			formattedDate = DATE_FORMATTER.format(date);
		} catch (ParseException e) {
			Log.e("CharityNavigator", "Unable to parse date");
		}
		return formattedDate;
	}
	
	public boolean isFeatured() {
		return mFeatured;
	}
	
	public int getListId() {
		return mListId;
	}
	
	public String getPageId() {
		return mPageId;
	}
			
	public String getResourceUrl() {
		return mResourceUrl;
	}
	
	public String getSource() {
		return mSource;
	}
		
	public String getSubtitle() {
		return mSubtitle;
	}
	
	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	// Parcelable implementation
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mAuthor);
		parcel.writeString(mCategoryId);
		parcel.writeString(mCategoryName);
		parcel.writeString(mContent);
		parcel.writeString(mDate);
		parcel.writeString(mPageId);			
		parcel.writeString(mResourceUrl);	
		parcel.writeString(mSource);
		parcel.writeString(mSubtitle);
		parcel.writeString(mThumbnailUrl);
		parcel.writeString(mTitle);
		parcel.writeInt(mListId);
		// The flag goes out as the byte 1 or 0, and the constructor treats only 1 as true.
		parcel.writeByte((byte) (mFeatured ? 1 : 0));
	}
	
	public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
    
    private Topic(Parcel in) {
    	mAuthor = in.readString();
    	mCategoryId = in.readString();
    	mCategoryName = in.readString();
    	mContent = in.readString();
    	mDate = in.readString();
    	mPageId = in.readString();
    	mResourceUrl = in.readString();
    	mSource = in.readString();
    	mSubtitle = in.readString();
    	mThumbnailUrl = in.readString();
    	mTitle = in.readString();
    	mListId = in.readInt();
    	mFeatured = in.readByte() == 1;
    }
}
