/*
 * HTTP query for a client installation's pending notifications. The engine calls deserializeResult
 * with the response text, and getOutput returns the list parsed there.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryServerNotifications extends HttpInvokeItem{
	public ArrayList<NotificationInfo> getOutput(){
		// Unchecked cast. The result object is the ArrayList that deserializeResult returns.
		return (ArrayList<NotificationInfo>) getResultObject();
	}
	public QueryServerNotifications( Guid clientInstallationId) {

		String url = "ClientInstallations/{0}/Notifications";
		url = UrlUtility.format(url, clientInstallationId);
		
		// No method is set, so the request keeps whatever default HttpInvokeItem uses.
		setRelativeUrl(url);
	}
	@Override
	protected Object deserializeResult(String content){	
		ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
		JSONArray json = JsonUtility.parseToJsonArray(content);
		
		// Each array element becomes one NotificationInfo, kept in server order. Missing fields
		// become empty strings through optString.
		for (int i = 0; i < json.length(); i++) {
			JSONObject object = json.optJSONObject(i);
			String id = object.optString("Id");
			String createdDate = object.optString("CreatedDate");
			String jsonMdata = object.optString("Content");
			NotificationInfo info = new NotificationInfo();
			info.id = Guid.parse(id);
			info.content = jsonMdata;
			info.createdDate = createdDate;
			
			list.add(info);
		}
		
		return list;
	}
}
