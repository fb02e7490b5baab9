/*
 * Builds a request for the notifications of this client installation and turns the JSON array
 * reply into a list of NotificationInfo objects, read back with getOutput.
 */
package android.infrastructure;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationQueryInvokeItem extends HttpInvokeItem {
	public ArrayList<NotificationInfo> getOutput()
	{
		return (ArrayList<NotificationInfo>)getResultObject();
	}
	
	public NotificationQueryInvokeItem() {
		
		String urlWithFormat = "ClientInstallations/{0}/Notifications";
		// The installation id replaces {0}, giving "ClientInstallations/<id>/Notifications".
		String url = MessageFormat.format(urlWithFormat, PlanetConfiguration.getPlanetClientInstallationId());
		setRelativeUrl(url);
	}
	
	@Override
	protected Object deserializeResult(String result) {
		
		ArrayList<NotificationInfo> notifications = new ArrayList<NotificationInfo>();
		JSONArray jNotifications = JsonUtility.parseToJsonArray(result);
		// Each element needs string fields Id, Content and CreatedDate. An element missing one is
		// logged and skipped while the rest are kept, so the list can be shorter than the array.
		for(int i=0; i<jNotifications.length(); i++)
		{
			try{
				JSONObject jNotification = jNotifications.getJSONObject(i);
				
				NotificationInfo notification = new NotificationInfo(Guid.parse(jNotification.getString("Id")), 
						jNotification.getString("Content"), 
						jNotification.getString("CreatedDate"));
				notifications.add(notification);
			}		
			catch(JSONException ex)
			{
				Logger.error("NotificationQueryInvokeItem", "Server returns unexpected json.", ex);
			}
		}
		return notifications;
	}

}
