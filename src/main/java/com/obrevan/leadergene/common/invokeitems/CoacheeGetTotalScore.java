/*
 * Requests a coachee's total score by GET, with the user id in the URL path, and returns the
 * reply's TotalScore as an int.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CoacheeGetTotalScore extends HttpInvokeItem {
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	
	public CoacheeGetTotalScore(Guid userId) {
		String func = "Coachee/{0}/TotalScore";
		this.setRelativeUrl(UrlUtility.format(func, userId));
		this.setMethod("GET");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		//{ "TotalScore" : -100 }
		JSONObject jsonobject = new JSONObject(result);
		// optInt yields 0 when TotalScore is missing or not a number, so a reply of -100 comes
		// back as -100 and an empty object as 0.
		return jsonobject.optInt("TotalScore");
	}
}
