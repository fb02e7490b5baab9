/*
 * Closes a reflection by POSTing an empty body to its Close URL, and returns the Code field of the
 * reply as an int.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class ReflectionCloseReflection extends HttpInvokeItem {
	public ReflectionCloseReflection (Guid id) {
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/Close", id));
		
		this.setMethod("POST");
		this.setRequestBody("");
	}
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		// A missing Code reads as 0 through optInt.
		return jOutput.optInt("Code");
	}
}
