/*
 * Posts a score and comment for the coach as a JSON body with Score and Comment fields to
 * Coachee/ScoreCoach, and returns the reply's Code as an int.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class CoacheeScoreCoach extends HttpInvokeItem {
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	
	public CoacheeScoreCoach(int score, String comment) {
		String func = "Coachee/ScoreCoach";
		this.setRelativeUrl(func);
		this.setMethod("POST");
		
		JsonWriter jo = new JsonWriter();
		jo.beginObject();
		jo.name("Score").value(score);
		jo.name("Comment").value(comment);
		jo.endObject();
		
		this.setRequestBody(jo.close());
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		//{ "Code": 0}
		JSONObject jsonobject = new JSONObject(result);
		// A missing or non-numeric Code reads as 0 through optInt, the same value the sample
		// success reply carries.
		return jsonobject.optInt("Code");
	}
}
