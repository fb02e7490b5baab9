/*
 * Serializable input for creating a feedback, bundling base info and question items. The
 * constructor creates both, so neither starts null.
 */
package com.obrevan.leadergene.common.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackCreateInfo implements Serializable{
	
	public FeedbackCreateInfo(){
		feedbackBaseInfo = new FeedbackBaseInfo();
		this.feedbackCreateItem = new ArrayList<FeedbackCreateItem>();
	}
	
	public FeedbackBaseInfo feedbackBaseInfo;	
	public ArrayList<FeedbackCreateItem> feedbackCreateItem;

}
