/*
 * Looks up, by account name, the corporation an account belongs to and that corporation's default
 * service entries. They come back as a Result holding one id and six strings. The GET carries the
 * name as a query parameter, and the JSON reply is copied into the result field by field.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

public class LookupCorporationServices extends HttpInvokeItem
{	
	public Result getOutput()
	{
		return (Result) getResultObject();
	}
	
	public static class Result
	{
		public Guid CorporationId;
		public String DefaultTalkTimeService;
		public String DefaultDirectoryService;
		public String DefaultImageService;
		public String DefaultAudioService;
		public String DefaultNotificationHubService;
		public String DefaultAndroidApnService;
	}
	
	public LookupCorporationServices(String accountName)
	{
		String requestUrl = UrlUtility.format("CorporationServices/Lookup?accountName={0}", accountName);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
		setRequestBody("");
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		JSONObject jsonObject = new JSONObject(resultString);
		Result result = new Result();
		// Each field reads the JSON key of the same name, except image and audio, which read
		// DefaultImageHubService and DefaultAudioHubService; a missing key gives an empty string.
		result.DefaultDirectoryService = jsonObject.optString("DefaultDirectoryService");
		result.DefaultTalkTimeService = jsonObject.optString("DefaultTalkTimeService");
		result.DefaultImageService = jsonObject.optString("DefaultImageHubService");
		result.DefaultAudioService = jsonObject.optString("DefaultAudioHubService");
		result.DefaultNotificationHubService = jsonObject.optString("DefaultNotificationHubService");
		result.DefaultAndroidApnService = jsonObject.optString("DefaultAndroidApnService");
		result.CorporationId = JsonUtility.optGuid(jsonObject, "CorporationId");
		return result;
	}
}
