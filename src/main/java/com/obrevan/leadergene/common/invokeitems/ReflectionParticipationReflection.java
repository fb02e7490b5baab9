/*
 * POSTs an empty body to a reflection's Participants URL and returns the
 * ReflectionParticipantsName string from the reply.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class ReflectionParticipationReflection extends HttpInvokeItem {
	public ReflectionParticipationReflection (Guid id) {
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/Participants", id));
		
		this.setMethod("POST");
		this.setRequestBody("");
	}
	public String getOutput() {
		return (String)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		// optString yields an empty string when the field is missing.
		return jOutput.optString("ReflectionParticipantsName");
	}
}
