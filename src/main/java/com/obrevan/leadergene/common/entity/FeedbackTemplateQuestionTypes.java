/*
 * Serializable list of question types for one template. The constructor sets an empty template id
 * and creates an empty list, so neither starts null.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackTemplateQuestionTypes implements Serializable{

	public FeedbackTemplateQuestionTypes(){
		templateId = Guid.empty;
		feedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
	}
	
	public Guid templateId;
	public ArrayList<FeedbackQuestionType> feedbackQuestionTypes;	
}
