/*
 * Registers this app installation for a corporation with a POST. Its JSON body describes the
 * device, the OS, the app client, the channel and the client version. The constructor keeps the
 * application context because deserializeResult needs it later to write the reply's DeviceId and
 * ClientInstallationId into DirectoryConfiguration. The effect of the call is therefore stored
 * settings, not a returned object.
 */
package com.garmedor.directory.invokeitems;

import android.app.Application;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.Context;

import com.garmedor.directory.utilities.DirectoryConfiguration;

import java.io.IOException;

import org.json.JSONObject;

public class Install extends HttpInvokeItem
{
	private Context _context;
	
	public Install(Application application, Guid corporationId, Guid appId, Guid appClientId, int cloudServiceVendorResId)
	{
		_context = application.getApplicationContext();
		
		String patten = "Corporations/{0}/Apps/{1}/Install";
		
		// Only the corporation and app ids fill the pattern; appClientId travels in the body.
		String requestUrl = UrlUtility.format(patten, corporationId, appId);
		
		setRelativeUrl(requestUrl);
		setMethod("POST");
		
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("Platform").value(9L);
		jsonWriter.name("DeviceNativeId").value(DeviceUtility.getDeviceId(application));
		jsonWriter.name("HardwareInfo").value(DeviceUtility.getDeviceInfo());
		jsonWriter.name("OsInfo").value(DeviceUtility.getDeviceOsInfo());
		jsonWriter.name("AppClientId").value(appClientId);
		// The name is written before the try so that either branch supplies its value and the
		// object stays well formed.
		jsonWriter.name("ChannelId");
		try {
			jsonWriter.value(DirectoryConfiguration.loadChannelId(application.getApplicationContext(), cloudServiceVendorResId));
		} catch (IOException e) {
			// If the channel id cannot be loaded, Guid.empty is sent and installation still goes
			// ahead.
			jsonWriter.value(Guid.empty);
			Logger.error("Install", "Load vendor id failed", e);
		}
		jsonWriter.name("ClientVersion").value(DeviceUtility.getVersionName(application));
		jsonWriter.endObject();
		
		setRequestBody(jsonWriter.close());
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		JSONObject jsonObject = new JSONObject(resultString);
		
		Guid deviceId = JsonUtility.optGuid(jsonObject, "DeviceId");
		// An absent or empty id leaves the stored value untouched.
		if(!Guid.isNullOrEmpty(deviceId))
		{
			DirectoryConfiguration.setPlanetDeviceId(_context, deviceId);
		}
		
		Guid clientInstallationId = JsonUtility.optGuid(jsonObject, "ClientInstallationId");
		if(!Guid.isNullOrEmpty(clientInstallationId))
		{
			DirectoryConfiguration.setClientInstallationId(_context, clientInstallationId);
		}
		
		// The result is null because the outcome lives in DirectoryConfiguration.
		return null;
	}
}
