/*
 * Serializable feedback summary. Both ids default to Guid.empty, times are kept as raw and display
 * strings, and it also holds counts, the creator role, a shared flag, and openToManager and
 * openToCoach flags.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class Feedback implements Serializable{
	public Guid feedbackId = Guid.empty;
	public Guid templateId = Guid.empty;
	public String name;
	public boolean status;
	public int questionCount;
	public String expireTime;
	public String expireTimeDisplay;
	public String createdTime;
	public String createdTimeDisplay;
	public String creatorName;
	public int creatorRole;
	public int submitCount;
	public boolean isShared;	
	public boolean openToManager;
	public boolean openToCoach;
}
