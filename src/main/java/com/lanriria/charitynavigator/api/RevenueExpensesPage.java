/*
 * Holds one page of revenue and expense records from the "objects" JSON array on top of the base
 * page data, and carries the page through a Parcel.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RevenueExpensesPage extends PageItem {

	@SerializedName("objects")
	private ArrayList<RevenueExpenses> mRevenueExpenses = new ArrayList<RevenueExpenses>();
	
	public RevenueExpensesPage() {}
	
	public List<RevenueExpenses> getRevenueExpenses() {
		return mRevenueExpenses;
	}
	
	// Parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		// writeTypedList stores the count and each record without its class name, so the reader
		// must use RevenueExpenses.CREATOR.
		parcel.writeTypedList(mRevenueExpenses);
	}
	
	public static final Parcelable.Creator<RevenueExpensesPage> CREATOR = new Parcelable.Creator<RevenueExpensesPage>() {
		public RevenueExpensesPage createFromParcel(Parcel in) {
			return new RevenueExpensesPage(in);
		}
		
		public RevenueExpensesPage[] newArray(int size) {
			return new RevenueExpensesPage[size];
		}
	};
	
	private RevenueExpensesPage(Parcel in) {
		super(in);
		// The list field is already initialized here because field initializers run right after
		// super(in) returns.
		in.readTypedList(mRevenueExpenses, RevenueExpenses.CREATOR);
	}

}
