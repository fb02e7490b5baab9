/*
 * Serializable member entry with a relationship code, name and feedback count. Only userId is
 * preset, to Guid.empty.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackMember implements Serializable {
	
	public FeedbackMember(){
		this.userId = Guid.empty;		
	}
	
	public Guid userId;
	public Guid portraitId;
	public int relationship;
	public String userName;
	public int feedbackCount;
}
