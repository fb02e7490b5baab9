/*
 * Serializable set of feedback items for one template. The constructor gives it an empty template
 * id and an empty list.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackItems implements Serializable{

	public FeedbackItems(){
		templateId = Guid.empty;
		feedbackItems = new ArrayList<FeedbackItem>();
	}

	public Guid templateId;
	public ArrayList<FeedbackItem> feedbackItems;
}
