/*
 * News item with type, recommended and enabled flags, time strings, an external link and its name,
 * imageList as a single string, and a localized title and content.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

public class News
{
	public Guid id;
	public int type;
	public boolean isRecommended;
	public boolean isEnable;
	public String beginTime;
	public String endTime;
	public String createdTime;
	public String ExternalUrl;
	public String ExternalUrlName;
	public String imageList;

	public String localizations_Title;

	public String localizations_Content;	
}
