/*
 * Serializable question type with kind, position and a default flag. The constructor presets the
 * id to Guid.empty and the name to an empty string.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackQuestionType implements Serializable{
	public FeedbackQuestionType(){
		this.questionTypeId = Guid.empty;
		this.name = "";
	}
	
	public Guid questionTypeId;
	public String name;
	public int position;
	public int questionKind;
	public boolean isDefault;
}
