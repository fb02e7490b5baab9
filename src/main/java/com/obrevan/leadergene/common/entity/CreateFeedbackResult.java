/*
 * Result of creating a feedback: its id, which defaults to Guid.empty, a status code, a name and
 * the expiry strings.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

public class CreateFeedbackResult {
	public Guid feedbackId = Guid.empty;
	public int statusCode;
	public String feedbackName;
	public String expireTime;
	public String expireTimeDisplay;
}
