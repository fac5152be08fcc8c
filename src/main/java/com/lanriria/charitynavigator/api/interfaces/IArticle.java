/*
 * Declares read-only article fields linked to a charity by id, EIN and name; implementations must
 * be Parcelable.
 */
package com.lanriria.charitynavigator.api.interfaces;

import android.os.Parcelable;

public interface IArticle extends Parcelable {

	public int getOrganizationId();
	
	public String getEin();
	
	public String getCharityName();
	
	public String getTitle();
	
	public String getAuthor();
	
	public String getDate();
	
	public String getContent();
	
}
