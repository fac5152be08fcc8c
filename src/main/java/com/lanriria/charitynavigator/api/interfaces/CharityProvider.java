/*
 * Gives access to charities by position, along with their count and a LayoutInflater for building
 * views.
 */
package com.lanriria.charitynavigator.api.interfaces;

import android.view.LayoutInflater;

import com.lanriria.charitynavigator.api.Charity;

public interface CharityProvider {

	public Charity getCharity(int position);
	
	public int getCount();
	
	public LayoutInflater getInflater();
	
}
