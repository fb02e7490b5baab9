/*
 * Loads one page of feedbacks for a coachee by GET, with the coachee id, page number and
 * relationship as path segments and the title as a query parameter, then unwraps the Feedbacks
 * array of the reply into Feedback entries.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackGetFeedbacks extends HttpInvokeItem {
	public ArrayList<Feedback> getOutput() {
		return (ArrayList<Feedback>)this.getResultObject();
	}
	
	public FeedbackGetFeedbacks(Guid coacheeId, int pageNumber, int relationship, String title) {
		String func = "Feedback/GetFeedbacks/{0}/{1}/{2}?title={3}";
		this.setRelativeUrl(UrlUtility.format(func, coacheeId, pageNumber, relationship, title));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		JSONObject jo = new JSONObject(result);
		JSONArray array = jo.optJSONArray("Feedbacks");
		
		// A reply without a Feedbacks array, or with one of another type, gives an empty list
		// rather than null.
		if(array != null) {
			return JsonParser.optFeedbacks(array);
		} else {
			return new ArrayList<Feedback>();
		}
	}
}
