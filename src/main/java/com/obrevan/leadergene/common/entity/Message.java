/*
 * Turns a JSON array of message objects into Message instances, one for each element, in array
 * order. Every field is read with an opt call, so a missing key gives a default value instead of
 * an exception. Ids go through JsonUtility.optGuid, and the creation time goes through
 * DateTimeUtility.covertStringToDate.
 */
package com.obrevan.leadergene.common.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message
{
	public Guid id;
	public String message_sc;
	public String message_en;
	public int ranking;
	public boolean enabled;
	public Guid imageId;
	public Date createdTime;
	public Guid creatorUserId;
	
	public static ArrayList<Message> deserialize(JSONArray json)
	{
		// An empty array yields an empty list. The json argument itself must not be null, since
		// its length is read directly.
		ArrayList<Message> messages = new ArrayList<Message>();
		JSONObject tempJson;
		Message message;
		for (int i = 0; i < json.length(); i++)
		{
			// Precondition: each element must be a JSON object, because optJSONObject gives null
			// otherwise and the reads below dereference the result.
			tempJson = json.optJSONObject(i);
			message = new Message();
			message.id = JsonUtility.optGuid(tempJson, "Id");
			message.enabled = tempJson.optBoolean("Enabled");
			message.imageId = JsonUtility.optGuid(tempJson, "ImageId");
			message.createdTime = DateTimeUtility.covertStringToDate(tempJson.optString("CreatedTime"));
			message.message_sc = tempJson.optString("Message_sc");
			message.message_en = tempJson.optString("Message_en");
			message.creatorUserId = JsonUtility.optGuid(tempJson, "CreatorUserId");
			message.ranking = tempJson.optInt("Ranking");
			messages.add(message);
		}
		return messages;
	}
}
