/*
 * Submits user feedback by POSTing the user's id, email address and feedback text as a JSON object
 * to a fixed URL, and returns the reply's Code as an int.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class UserFeedback extends HttpInvokeItem {
	/**
	 * Constructor
	 * @param userId, user identifier
	 * @param email, user's email
	 * @param content, feedback content
	 */
	public UserFeedback(Guid userId, String email, String content) {
		this.setRelativeUrl("User/Feedback");
		// write request-body
		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("UserId").value(userId);
		w.name("EmailAddress").value(email);
		w.name("Content").value(content);
		w.endObject();
		this.setRequestBody(w.close());
		
		this.setMethod("POST");
	}
	public int getOutput() {
		// The cast matches the Integer that optInt's result is boxed into when deserializeResult
		// returns it.
		return (Integer)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		return jOutput.optInt("Code"); // return Status Code
	}
}
