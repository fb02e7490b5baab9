/*
 * Serializable feedback question. The constructor presets only feedbackId, to Guid.empty, and
 * title, to an empty string.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class FeedbackItem implements Serializable{

	public Guid feedbackId;
	public String title;
	public int position;
	public int questionKind;
	
	public FeedbackItem(){
		feedbackId= Guid.empty;
		title = "";
	}
}
