/*
 * Fetches one coachee's profile by GET on Coachee/{userId}/Info and turns the JSON object reply
 * into a Coachee entity through JsonParser.optCoachee. getOutput then casts the stored result back
 * to Coachee for the caller.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.utils.JsonParser;

import org.json.JSONObject;

public class CoacheeInformation extends HttpInvokeItem {
	public Coachee getOutput() {
		return (Coachee)this.getResultObject();
	}
	
	public CoacheeInformation(Guid userId) {
		String func = "Coachee/{0}/Info";
		this.setRelativeUrl(UrlUtility.format(func, userId));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		//{"MiddleName":null,"WorkLevel":1,"Address":null,"QQ":"","Introduction":"","RoleName":null,"JobRoleId":0,"FirstName":"Coachee-01","LastName":"J","Tel":"","Wechat":"","JobTitle":"","Gender":0}
		JSONObject jsonobject = new JSONObject(result);
		// Mapping of every field, including null ones such as MiddleName in the sample reply, is
		// left entirely to JsonParser.optCoachee.
		return JsonParser.optCoachee(jsonobject);
	}
}
