/*
 * Signs an account in to a corporation with a POST carrying the account name, password and client
 * installation id as JSON. It reads back the code, description, user id and access token.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class Login extends HttpInvokeItem
{
	/**
	 * Extends the standard output so that the sign-in code and description sit alongside userId
	 * and accessToken.
	 */
	public class Result extends HttpInvokeItemStandardOutput
	{
		public Guid userId;
		public String accessToken;
	}
	
	public Login.Result getOutput()
	{
		return (Result) getResultObject();
	}
	
	public Login(String accountName, String password, Guid corporationId, Guid clientInstallationId)
	{
		String patten = "Corporations/{0}/Accounts/1/SignIn";
		
		String requestUrl = UrlUtility.format(patten, corporationId);
		
		setRelativeUrl(requestUrl);
		setMethod("POST");
		
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("AccountName").value(accountName);
		jsonWriter.name("Password").value(password);
		jsonWriter.name("ClientInstallationId").value(clientInstallationId);
		jsonWriter.endObject();
		
		setRequestBody(jsonWriter.close());
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		JSONObject jsonObject = new JSONObject(resultString);
		Result result = new Result();
		// An absent Code becomes 0, and absent Description or AccessToken become empty strings
		// rather than null.
		result.code = jsonObject.optLong("Code");
		result.description = jsonObject.optString("Description");
		result.userId = JsonUtility.optGuid(jsonObject, "UserId");
		result.accessToken = jsonObject.optString("AccessToken");
		return result;
	}
}
