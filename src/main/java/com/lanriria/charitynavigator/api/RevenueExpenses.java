/*
 * Carries one tax year's revenue and expense figures for an organization, filled by Gson from the
 * JSON keys and copied through an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the five fields in the same order: two strings, two floats, then an int.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RevenueExpenses implements Parcelable {

	@SerializedName("ein")
	private String mEin;
	
	@SerializedName("orgid")
	private String mOrganizationId;
	
	@SerializedName("primaryrev")
	private Float mPrimaryRevenue;
	
	@SerializedName("program_expenses")
	private Float mProgramExpenses;

	@SerializedName("tax_year")
	private Integer mTaxYear;
	
	public RevenueExpenses() {}
	
	public String getEin() {
		return mEin;
	}

	public String getOrganizationId() {
		return mOrganizationId;
	}
	
	public Float getPrimaryRevenue() {
		return mPrimaryRevenue;
	}
	
	public Float getProgramExpenses() {
		return mProgramExpenses;
	}
	
	public Integer getTaxYear() {
		return mTaxYear;
	}
	
	// Parcelable implementation
	private void writeFloat(Parcel parcel, Float value) {
		// A Parcel float cannot be null, so a missing value is written as -1; the reading
		// constructor gets -1 back rather than null, so a figure absent from the JSON reads as -1
		// after a round trip.
		parcel.writeFloat(value == null ? -1f : value);
	}
	
	private void writeInteger(Parcel parcel, Integer value) {
		// The same -1 marker is used for a missing tax year.
		parcel.writeInt(value == null ? -1 : value);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mEin);
		parcel.writeString(mOrganizationId);
		writeFloat(parcel, mPrimaryRevenue);
		writeFloat(parcel, mProgramExpenses);
		writeInteger(parcel, mTaxYear);
	}
	
	public static final Parcelable.Creator<RevenueExpenses> CREATOR = new Parcelable.Creator<RevenueExpenses>() {
        public RevenueExpenses createFromParcel(Parcel in) {
            return new RevenueExpenses(in);
        }

        public RevenueExpenses[] newArray(int size) {
            return new RevenueExpenses[size];
        }
    };
    
    public RevenueExpenses(Parcel parcel) {
    	mEin = parcel.readString();
    	mOrganizationId = parcel.readString();
    	mPrimaryRevenue = parcel.readFloat();
    	mProgramExpenses = parcel.readFloat();
    	mTaxYear = parcel.readInt();
    }
}
