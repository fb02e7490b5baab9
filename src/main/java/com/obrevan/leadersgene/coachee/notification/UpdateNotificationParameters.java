/*
 * POST request that registers this device and client installation for notifications. Its JSON body
 * carries the app, device, corporation, user and client ids.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.common.DeviceUtility;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;

public class UpdateNotificationParameters extends HttpInvokeItem {
	public UpdateNotificationParameters(Guid corporationId, Guid userId,
			Guid clientInstallationId) {

		String url = "Client/UpdateNotificationParameters";
		setRelativeUrl(url);

		setMethod("POST");
		// The inner object is closed into text first, and that text then becomes the value of
		// notificationParameters rather than a nested object built in the same writer.
		JsonWriter writerString = new JsonWriter();
		writerString.beginObject();
		writerString.name("TypeName").value("android"); 
		writerString.name("ClientInstallationId")
				.value(clientInstallationId);

		writerString.endObject(); 

		JsonWriter writer = new JsonWriter();
		writer.beginObject();
		writer.name("notificationParameters").value(writerString.close());
		writer.name("appId").value(Guids.appId);
		// The device id is read through the application-wide context, not a context supplied by
		// the caller.
		final String deviceId = DeviceUtility.getDeviceId(CoacheeApp.app);
		writer.name("deviceIdString").value(deviceId);
		writer.name("corporationId").value(corporationId);
		writer.name("userId").value(userId);
		writer.name("clientInstallationId").value(clientInstallationId);
		// Both app-level ids come from the shared Guids constants, so every request from this app
		// sends the same values.
		writer.name("appClientId").value(Guids.appClientId);
		writer.endObject();
		
		setRequestBody(writer.close());
	}
}
