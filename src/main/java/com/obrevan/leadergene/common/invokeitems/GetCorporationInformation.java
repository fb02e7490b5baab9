/*
 * Looks up a corporation by its display name with a GET. It fills a Result with the corporation
 * id, the launch image id, and the admin user's name, email and phone.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class GetCorporationInformation extends HttpInvokeItem {
	public GetCorporationInformation (String corpDisplayName) {
		this.setRelativeUrl(UrlUtility.format("User/{0}/GetCorpInfo", corpDisplayName));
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
		
		// The ids are read as plain strings and handed to Guid.parse, so a missing field reaches
		// parse as an empty string.
		output.id = Guid.parse(jOutput.optString("Id"));
		output.launchImageId = Guid.parse(jOutput.optString("LaunchImageId"));
		output.adminUserName = jOutput.optString("AdminUserName");
		output.adminUserEmail = jOutput.optString("AdminUserEmail");
		output.adminUserTel = jOutput.optString("AdminUserTel");
		
		return output;
	}
	/**
	 * Holds both ids as Guid values and the three admin contact fields as strings.
	 */
	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
		public Guid id;
		public Guid launchImageId;
		public String adminUserName;
		public String adminUserEmail;
		public String adminUserTel;
	}
}
