/*
 * Fetches the users of one group in a corporation by GET. Two constructors pick the group either
 * by alias or by id, and they differ only in the query parameter. The JSON array reply goes to
 * UserSerializer, and getOutput casts the result back to a user list.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.serializations.UserSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetGroupUsers extends HttpInvokeItem
{	
	@SuppressWarnings("unchecked")
	public ArrayList<UserEntity> getOutput()
	{
		return (ArrayList<UserEntity>) getResultObject();
	}
	
	public GetGroupUsers(Guid corporationId, String groupAlias)
	{
		String requestUrl = UrlUtility.format("Corporations/{0}/GroupUsers?groupAlias={1}", corporationId, groupAlias);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
	}
	
	public GetGroupUsers(Guid corporationId, Guid groupId)
	{
		String requestUrl = UrlUtility.format("Corporations/{0}/GroupUsers?groupId={1}", corporationId, groupId);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		// The reply must be a JSON array; any other text makes this constructor throw
		// JSONException, which leaves the method.
		JSONArray jsonArray = new JSONArray(resultString);
		
		return UserSerializer.deserializeUsers(jsonArray);
	}
}
