/*
 * Builds a POST request that acknowledges received notifications by id, sent to the
 * Notifications/Acknowledge path under the apn base URL.
 */
package android.infrastructure;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import java.util.ArrayList;

public class NotificationAcknowledgeInvokeItem extends HttpInvokeItem {
	public Integer getOutput()
	{
		return (Integer)getResultObject();
	}
	
	public NotificationAcknowledgeInvokeItem(ArrayList<Guid> notificationIds) {
        
		setMethod("POST");
        setRequestBody(writeNotificationAcknowledgeJsonStream(notificationIds));
        setRelativeUrl(NotificationService.getFullApnUrl("Notifications/Acknowledge"));
	}
	
	private static String writeNotificationAcknowledgeJsonStream(ArrayList<Guid> notificationIds){
		
		JsonWriter jw = new JsonWriter();
		// The body is a JSON array with one object per id: two ids give [{"Id":a},{"Id":b}], and
		// an empty list gives [].
		jw.beginArray();
		for(Guid notificationId : notificationIds)
		{
			jw.beginObject();
			jw.name("Id").value(notificationId);
			jw.endObject();
		}
		jw.endArray();
		
		return jw.close();
	}
}
