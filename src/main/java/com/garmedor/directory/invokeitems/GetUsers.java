/*
 * Fetches a list of users under one user's path, optionally narrowed to given ids. With a
 * non-empty id list the constructor switches to POST and sends the ids as a JSON body; otherwise
 * it only sets the URL. UserSerializer parses the JSON array reply, and getOutput casts it back.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.serializations.UserSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetUsers extends HttpInvokeItem
{	
	@SuppressWarnings("unchecked")
	public ArrayList<UserEntity> getOutput()
	{
		return (ArrayList<UserEntity>) getResultObject();
	}
	
	public GetUsers(Guid userId, ArrayList<Guid> userIds)
	{
		String requestUrl = UrlUtility.format("Users/{0}/Users", userId);
		
		// A null or empty list leaves both the method and the body unset here.
		if(userIds != null && userIds.size() > 0)
		{
			setMethod("POST");
			
			JsonWriter requestWriter = new JsonWriter();
			requestWriter.beginObject();
			requestWriter.name("UserIds");
			requestWriter.beginArray();
			// Two ids produce the body {"UserIds":[first, second]}, with each id written by
			// JsonWriter.value.
			for(Guid id : userIds)
				requestWriter.value(id);
			requestWriter.endArray();
			requestWriter.endObject();
			
			setRequestBody(requestWriter.close());
		}
		
		setRelativeUrl(requestUrl);
	}
	
	public Object deserializeResult(String resultString) throws Exception
	{
		JSONArray jsonArray = new JSONArray(resultString);
		
		return UserSerializer.deserializeUsers(jsonArray);
	}
}
