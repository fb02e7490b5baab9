/*
 * Builds a POST to Notifications/Acknowledge whose body is a JSON array holding one {"Id": ...}
 * object for each id given, in list order.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import java.util.ArrayList;

public class Acknowledge extends HttpInvokeItem{

	public Acknowledge(	ArrayList<String> NotificationIds) {
		setRelativeUrl("Notifications/Acknowledge");
		setMethod("POST");
		JsonWriter writerString = new JsonWriter();
		writerString.beginArray();
		// An empty list produces an empty array as the body.
		for (int i =0;  i<NotificationIds.size(); i++){	
			writerString.beginObject();
			writerString.name("Id").value(NotificationIds.get(i));
			writerString.endObject();
		}
		writerString.endArray();
		setRequestBody(writerString.close());
	}
}
