/*
 * Fetches one corporation by id with a GET and maps the reply's Id, Name, Alias and Status fields
 * onto a Result object, which getOutput returns.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

public class GetCorporationDetail extends HttpInvokeItem {
	public GetCorporationDetail (Guid corporationId) {
		this.setRelativeUrl(UrlUtility.format("Corporations/{0}", corporationId));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	public Result getOutput() {
		return (Result)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		Result output = new Result();
		
		output.id = JsonUtility.optGuid(jOutput, "Id");
		// Missing string fields become empty strings and a missing Status becomes 0, because
		// optString and optInt fall back to those defaults.
		output.name = jOutput.optString("Name");
		output.alias = jOutput.optString("Alias");
		output.status = jOutput.optInt("Status");
		
		return output;
	}
	/**
	 * An inner, non-static class, so each Result belongs to the GetCorporationDetail instance that
	 * built it.
	 */
	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
		public Guid id;
		public String name;
		public String alias;
		public int status;
	}
}
