/*
 * Serializable feedback template with a name and a position. templateId starts as Guid.empty.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackTemplate implements Serializable{
	public FeedbackTemplate(){
		templateId = Guid.empty;		
	}

	public Guid templateId;
	public String name;
	public int position;
}
