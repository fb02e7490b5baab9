/*
 * Serializable question item used in feedback creation. The constructor sets an empty Guid and an
 * empty title, and zero for position and kind.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackCreateItem implements Serializable {
	
	public Guid questionTypeId;
	public String title;
	public int position;
	public int questionKind;	
    
    public FeedbackCreateItem(){
    	this.questionTypeId = Guid.empty;
    	this.title  = "";
    	this.position = 0;
    	this.questionKind = 0;
    }
}
