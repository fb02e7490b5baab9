/*
 * Serializable question linked to a competency, with mixture, name, description and position. Only
 * the two Guid fields are initialized, to Guid.empty, so the strings start null.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackCompetencyQuestion implements Serializable{

	public Guid competencyId;
	public Guid competencyQuestionId;
	public String mixture; 
    public String name; 
    public String description; 
    public int position;
	
	public FeedbackCompetencyQuestion(){
		this.competencyId = Guid.empty;
		this.competencyQuestionId = Guid.empty;
	}
}
