package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * List item represents information about server list.
 *
 */
public class ListItem implements Parcelable {

    /**
     * List type.
     */
    public enum Type {
        /**
         * Top ten list.
         */
        TOP_TEN,
        /**
         * Article list.
         */
        ARTICLE,
        /**
         * Unknown list type.
         */
        UNKNOWN;

        /**
         * Returns the list type by its id. If id is unknown then {@link Type#UNKNOWN} returned.
         *
         * @param id id of the list type
         * @return known list type
         */
        public static Type fromId(int id) {
            Type type;
            // Type id 1 maps to TOP_TEN and 2 to ARTICLE. Any other value, including 0, gives
            // UNKNOWN.
            switch (id) {
                case 1: type = TOP_TEN; break;
                case 2: type = ARTICLE; break;
                default: type = UNKNOWN;
            }
            return type;
        }
    }

    @SerializedName("description")
    private String mDescription;

    /**
     * getType derives the type from mTypeId only, not from this string.
     */
    @SerializedName("list_type")
    private String mListType;

    /**
     * The list id is kept as a string, exactly as received.
     */
    @SerializedName("listid")
    private String mId;

    @SerializedName("listname")
    private String mName;

    @SerializedName("resource_uri")
    private String mResourceUri;

    /**
     * Primitive, so when the JSON lacks typeid it stays 0, which maps to UNKNOWN.
     */
    @SerializedName("typeid")
    private int mTypeId;

    public ListItem() {
    }

    /**
     * Returns description of the list or null.
     *
     * @return description of the list or null
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Return list type.
     *
     * @return list type
     */
    public Type getType() {
        return Type.fromId(mTypeId);
    }

    /**
     * Returns id of the list.
     *
     * @return id of the list
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns name of the list.
     *
     * @return name of the list
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns url for obtaining details information about list.
     *
     * @return url for obtaining details information about list
     */
    public String getResourceUri() {
        return mResourceUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order is description, list type, id, name, resource uri, type id; the constructor reads
        // back in the same order.
        parcel.writeString(mDescription);
        parcel.writeString(mListType);
        parcel.writeString(mId);
        parcel.writeString(mName);
        parcel.writeString(mResourceUri);
        parcel.writeInt(mTypeId);
    }

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel in) {
            return new ListItem(in);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };

    /**
     * Reads mirror writeToParcel order; the type id comes last.
     */
    private ListItem(Parcel in) {
        mDescription = in.readString();
        mListType = in.readString();
        mId = in.readString();
        mName = in.readString();
        mResourceUri = in.readString();
        mTypeId = in.readInt();
    }
}
