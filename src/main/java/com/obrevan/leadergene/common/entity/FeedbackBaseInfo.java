/*
 * Serializable base data for creating a feedback, held by FeedbackCreateInfo. The constructor
 * presets only the three Guid fields to Guid.empty, and the rest keep Java defaults.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackBaseInfo implements Serializable{
	
	public Guid creatorId;
	public Guid respondentId;
    public Guid templateId;
    public String respondentName;
    public int creatorRole;
    public boolean openToCoach;
    public boolean openToManager;
    public String competencies;
    public int questionCount;
    
    public FeedbackBaseInfo(){
    	creatorId = Guid.empty;
    	respondentId = Guid.empty;
    	templateId = Guid.empty;
    }
}
