/*
 * Switches notifications for a user by POSTing an empty body to a URL that carries the user id,
 * the isCoachee flag and the status flag as three path segments, in that order; the reply's Code
 * comes back as an int, 0 when absent.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CoacheeSetNeedNotification extends HttpInvokeItem {
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	
	public CoacheeSetNeedNotification(Guid userId, boolean isCoachee, boolean status) {
		String func = "Coachee/{0}/{1}/NeedNotification/{2}";
		this.setRelativeUrl(UrlUtility.format(func, userId, isCoachee, status));
		this.setMethod("POST");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		//{ "Code": 0}
		JSONObject jsonobject = new JSONObject(result);
		return jsonobject.optInt("Code");
	}
}
