/*
 * Serializable case with type and status codes, creator, recommended flag, author, video URL and
 * flattened localized title, preview and content, plus image ids held as Guids.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Cases implements Serializable{
	
	public Guid id;
	public int type;
	public int status;
	public Guid creatorUserId;
	public Date createdTime;
	public boolean isRecommended;
	public String author;
	public String videoUrl;
	public int localizations_LanguageId;
	public String localizations_Title;
	public String localizations_Preview;
	public String localizations_Content;
	public ArrayList<Guid> imageList;
}
