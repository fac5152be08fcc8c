/*
 * Declares the read-only data of a Parcelable charity, such as identifiers, rating, score,
 * location and rank, plus a Category enum that maps category text to a fixed set of values.
 */
package com.lanriria.charitynavigator.api.interfaces;

import android.os.Parcelable;
import android.text.TextUtils;

public interface ICharity extends Parcelable {

	public enum Category {
		ANIMALS,
		ARTS,
		EDUCATION,
		ENVIRONMENT,
		HEALTH,
		HUMAN_SERVICES,
		INTERNATIONAL,
		PUBLIC_BENEFIT,	
		RELIGION,
		COMMUNITY,
		RESEARCH,
		UNKNOWN,
		NOT_AVAILABLE;

		/**
		 * Matching is case-insensitive but exact, so "HEALTH" gives HEALTH while "Health " with a
		 * trailing space gives UNKNOWN. Null and the empty string give NOT_AVAILABLE, since every
		 * equalsIgnoreCase check is false for them and TextUtils.isEmpty is true; whitespace-only
		 * text gives UNKNOWN.
		 */
		public static Category fromCategory(String category) {
			if ("Animals".equalsIgnoreCase(category)) {
				return ANIMALS;
			} else if ("Arts, Culture, Humanities".equalsIgnoreCase(category)) {
				return ARTS;
			} else if ("Education".equalsIgnoreCase(category)) {
				return EDUCATION;
			} else if ("Environment".equalsIgnoreCase(category)) {
				return ENVIRONMENT;
			} else if ("Health".equalsIgnoreCase(category)) {
				return HEALTH;
			} else if ("Human Services".equalsIgnoreCase(category)) {
				return HUMAN_SERVICES;
			} else if ("International".equalsIgnoreCase(category)) {
				return INTERNATIONAL;
			} else if ("Human and Civil Rights".equalsIgnoreCase(category)) {
				// The text "Human and Civil Rights" lands in PUBLIC_BENEFIT.
				return PUBLIC_BENEFIT;
			} else if ("Religion".equalsIgnoreCase(category)) {
				return RELIGION;
			} else if ("Community Development".equalsIgnoreCase(category)) {
				return COMMUNITY;
			} else if ("Research and Public Policy".equalsIgnoreCase(category)) {
				return RESEARCH;
			} else if (TextUtils.isEmpty(category)){
				return NOT_AVAILABLE;
			} else {
				return UNKNOWN;
			}
		}
	};
	
	public int getOrganizationId();
	
	public String getName();

	public String getUrl();
	
	public String getEin();
	
	public Category getCategory();
	
	public String getTagLine();
	
	public String getCause();
	
	public int getOverallRating();
	
	public float getOverallScore();
	
	public int getLogoResourceId();
		
	public String getState();
	
	public String getCity();

	public String getZip();

	public int getRank();
	
	public String getAdditionalValueLabel();
	
	public String getAdditionalValue();
	
}
