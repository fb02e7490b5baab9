/*
 * Serializable behavior that belongs to a competency, with flattened localization fields. The
 * constructor sets every field to Guid.empty, zero or an empty string, so that no field starts
 * null.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class Behavior implements Serializable{
	
	public Behavior(){
		this.id = Guid.empty;
		this.competencyId = Guid.empty;
		this.position  = 0;
		this.createdTime = "";
		this.localizations_Id = Guid.empty;
		this.localizations_LanguageId = 0;
		this.localizations_Name = "";
		this.localizations_Description = "";
	}
	
	public Guid id;
	public Guid competencyId;
	public int position;
	public String createdTime;
	public Guid localizations_Id;
	public int localizations_LanguageId;
	public String localizations_Name;
	public String localizations_Description;
}
