/*
 * Competency questions together with a status code. The constructor creates the list, so it starts
 * empty rather than null.
 */
package com.obrevan.leadergene.common.entity;

import java.util.ArrayList;

public class FeedbackCompetencyQuestions {
	
	public FeedbackCompetencyQuestions(){
		this.competencyQuestions = new ArrayList<FeedbackCompetencyQuestion>();
	}
	
	public ArrayList<FeedbackCompetencyQuestion> competencyQuestions;
	
	public int statusCode;

}
