/*
 * Sends a POST that changes an account's password. The account type, name, old and new password
 * all go into the URL path, and the body is empty; getOutput casts the result to the standard
 * output type.
 */
package com.garmedor.directory.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class ChangePassword extends HttpInvokeItem
{	
	public HttpInvokeItemStandardOutput getOutput()
	{
		return (HttpInvokeItemStandardOutput) getResultObject();
	}
	
	public ChangePassword(String accountType, String accountName, String oldPassword, String newPassword)
	{
		String requestUrl = UrlUtility.format("Accounts/{0}/{1}/{2}/ChangePassword/{3}", accountType, accountName, oldPassword, newPassword);
		
		setRelativeUrl(requestUrl);
		
		setMethod("POST");
		setRequestBody("");
	}
}
