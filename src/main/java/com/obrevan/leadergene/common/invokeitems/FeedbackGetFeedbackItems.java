/*
 * Fetches the items of one feedback by GET on Feedback/GetFeedbackItems/{feedbackId} and hands the
 * whole reply object to JsonParser.optFeedbackItems, returning a FeedbackItems result.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.FeedbackItems;
import com.obrevan.leadergene.common.utils.JsonParser;

import org.json.JSONObject;

public class FeedbackGetFeedbackItems extends HttpInvokeItem {
	public FeedbackItems getOutput() {
		return (FeedbackItems)this.getResultObject();
	}
	
	public FeedbackGetFeedbackItems(Guid feedbackId) {
		String func = "Feedback/GetFeedbackItems/{0}";
		this.setRelativeUrl(UrlUtility.format(func, feedbackId));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		JSONObject jo = new JSONObject(result);
		// JsonParser.optFeedbackItems reads the top-level reply object itself, not a nested array.
		return (jo != null) ? JsonParser.optFeedbackItems(jo) : new FeedbackItems();
	}
}
