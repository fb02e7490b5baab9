/*
 * Lists the coachees linked to a coach's feedback by GET on
 * Feedback/GetCoacheesOfFeedback/{coachId}, unwrapping the UserOfFeedbacks array of the reply
 * object into FeedbackMember entries.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.FeedbackMember;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackGetCoachees extends HttpInvokeItem {

	public ArrayList<FeedbackMember> getOutput() {
		return (ArrayList<FeedbackMember>) this.getResultObject();
	}

	public FeedbackGetCoachees(Guid coachId) {
		String func = "Feedback/GetCoacheesOfFeedback/{0}";
		this.setRelativeUrl(UrlUtility.format(func, coachId));
		this.setMethod("GET");
		this.setRequestBody("");
	}

	@Override
	protected Object deserializeResult(String result) throws Exception {
		JSONObject jsonobject = new JSONObject(result);
		JSONArray array = jsonobject.optJSONArray("UserOfFeedbacks");

		// When UserOfFeedbacks is absent or not an array, optJSONArray returns null and the caller
		// gets an empty list instead of null.
		if (array != null) {
			return JsonParser.optFeedbackMembers(array);
		} else {
			return new ArrayList<FeedbackMember>();
		}
	}
}
