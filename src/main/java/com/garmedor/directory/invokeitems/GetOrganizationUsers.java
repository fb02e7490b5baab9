/*
 * Lists the users of one organization by GET on its Users path; the JSON array reply is parsed by
 * UserSerializer into a list that getOutput casts back.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.serializations.UserSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetOrganizationUsers extends HttpInvokeItem
{	
	@SuppressWarnings("unchecked")
	public ArrayList<UserEntity> getOutput()
	{
		return (ArrayList<UserEntity>) getResultObject();
	}
	
	public GetOrganizationUsers(Guid requestedOrganizationId)
	{
		String requestUrl = UrlUtility.format("Organizations/{0}/Users", requestedOrganizationId);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		// Any reply that is not a JSON array, an empty body included, makes this constructor
		// throw.
		JSONArray jsonUsers = new JSONArray(resultString);
		
		return UserSerializer.deserializeUsers(jsonUsers);
	}
}
