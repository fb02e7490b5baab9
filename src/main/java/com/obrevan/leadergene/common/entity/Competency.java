/*
 * Serializable competency inside an IDP, carrying score, position, flattened localization and its
 * actions. hasActions returns true only when the list is non-null and non-empty, and isChoose
 * starts false.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;

public class Competency implements Serializable {
	public Guid id;
	public Guid coacheeIdpId;
	public Guid competencyId;
	public int score;
	public int position;
	public Guid localizations_Id;
	public int localizations_LanguageId;
	public String localizations_Name;
	public String localizations_Description;
	public ArrayList<Action> actions;
	public boolean isChoose = false;
	
	public boolean hasActions()
	{
		return actions != null && actions.size() > 0;
	}
	
	
}
