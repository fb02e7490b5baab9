/*
 * Asks the server for one corporation's version settings for an app client and turns the JSON
 * reply into three version strings. The constructor fixes the URL, the method and an empty body.
 * deserializeResult parses the reply text into the result, and getOutput casts the item's result
 * object back to that type.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class AppCorporationSettings extends HttpInvokeItem
{	
	public AppCorporationSettingsResult getOutput()
	{
		return (AppCorporationSettingsResult) getResultObject();
	}
	
	public static class AppCorporationSettingsResult
	{
		public String latestVersion;
		
		// 建议更新版本
		public String suggestedVersion;
		
		// 允许的版本
		public String allowedVersion;
	}
	
	public AppCorporationSettings(Guid appId, Guid appClientId, Guid corporationId)
	{
		String requestUrl = UrlUtility.format("Apps/{0}/AppClients/{1}/Corporations/{2}/Settings", appId, appClientId, corporationId);
		
		setRelativeUrl(requestUrl);
		
		setMethod("POST");
		// The POST carries an empty body; all inputs travel in the URL path.
		setRequestBody("");
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		JSONObject jsonObject = new JSONObject(resultString);
		AppCorporationSettingsResult result = new AppCorporationSettingsResult();
		// optString yields an empty string, not null, for an absent key, so a missing version
		// reads as "".
		result.latestVersion = jsonObject.optString("LatestVersion");
		result.suggestedVersion = jsonObject.optString("SuggestedVersion");
		result.allowedVersion = jsonObject.optString("AllowedVersion");
		return result;
	}
}
