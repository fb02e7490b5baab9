/*
 * Fetches a single reflection by id with a GET and hands the JSON object reply to
 * JsonParser.optReflection. getOutput returns the resulting Reflection.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.utils.JsonParser;

import org.json.JSONObject;

public class ReflectionGetReflectionDetail extends HttpInvokeItem {
	public ReflectionGetReflectionDetail (Guid id) {
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/Detail", id));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	public Reflection getOutput() {
		return (Reflection)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		// The body must be an object; a top-level array would make the JSONObject constructor
		// throw.
		JSONObject jReflection = new JSONObject(json);
		return JsonParser.optReflection(jReflection);
	}
}
