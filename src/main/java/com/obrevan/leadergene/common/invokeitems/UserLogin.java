/*
 * Logs a user in. The corporation display name and app code go into the URL, and the account name,
 * password and client installation id go into the POSTed JSON body. The reply is mapped into a
 * Result holding a code, description, user id and access token.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class UserLogin extends HttpInvokeItem {

	public UserLogin(String accountName, String password, String corpDisplayName, Guid clientInstallationId, int appCode) {
		String patten = "User/{0}/Login/{1}";
		// For example, corpDisplayName "demo" and appCode 3 give User/demo/Login/3.
		this.setRelativeUrl(UrlUtility.format(patten, corpDisplayName, appCode));
		this.setMethod("POST");

		JsonWriter json = new JsonWriter();
		json.beginObject();
		json.name("AccountName").value(accountName);
		json.name("Password").value(password);
		json.name("ClientInstallationId").value(clientInstallationId);
		json.endObject();

		this.setRequestBody(json.close());
	}

	public Result getOutput() {
		return (Result) this.getResultObject();
	}

	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jData = new JSONObject(json);
		Result output = new Result();
		
		// Result does not declare code or description, so these fields come from
		// HttpInvokeItemStandardOutput. Code is read with optLong here.
		output.code = jData.optLong("Code");
		output.description = jData.optString("Description");
		output.userId = JsonUtility.optGuid(jData, "UserId");
		output.accessToken = jData.optString("AccessToken");
		return output;
	}
	
	/**
	 * Adds the user id and access token to the inherited code and description fields.
	 */
	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
		public Guid userId;
		public String accessToken;
	}
}
