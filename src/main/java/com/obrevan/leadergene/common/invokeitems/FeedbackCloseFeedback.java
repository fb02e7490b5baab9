/*
 * Closes one feedback by POSTing an empty body to Feedback/CloseFeedback/{feedbackId} and returns
 * the reply's StatusCode as an int, 0 when absent.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.http.HttpInvokeItem;

import java.text.MessageFormat;

import org.json.JSONObject;

public class FeedbackCloseFeedback extends HttpInvokeItem {

	public int getOutput() {
		return (Integer) this.getResultObject();
	}

	public FeedbackCloseFeedback(Guid feedbackId) {
		String func = "Feedback/CloseFeedback/{0}";
		// The path is filled with java.text.MessageFormat rather than UrlUtility, which puts the
		// Guid's toString() in place of {0}.
		this.setRelativeUrl(MessageFormat.format(func, feedbackId));
		this.setRequestBody("");
		this.setMethod("POST");
	}

	@Override
	protected Object deserializeResult(String result) throws Exception {
		JSONObject object = new JSONObject(result);
		return object.optInt("StatusCode");
	}
}
