/*
 * Loads one user's details by id with a GET request and turns the JSON object reply into a
 * UserEntity through UserSerializer; getOutput casts the stored result to that type.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.serializations.UserSerializer;

import org.json.JSONObject;

public class GetUserDetail extends HttpInvokeItem
{	
	public UserEntity getOutput()
	{
		return (UserEntity) getResultObject();
	}
	
	public GetUserDetail(Guid requestedUserId)
	{
		String requestUrl = UrlUtility.format("Users/{0}", requestedUserId);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
	}
	
	/**
	 * This override is public, so code outside the package can call it directly on a reply string.
	 */
	public Object deserializeResult(String resultString) throws Exception
	{
		JSONObject jsonObject = new JSONObject(resultString);
		
		return UserSerializer.deserializeUser(jsonObject);
	}
}
