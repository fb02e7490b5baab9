/*
 * Retrieves one organization by id with a GET request and turns the JSON object reply into an
 * OrganizationEntity through OrganizationSerializer; getOutput casts the stored result to that
 * type.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.garmedor.directory.entity.OrganizationEntity;
import com.garmedor.directory.serializations.OrganizationSerializer;

import org.json.JSONObject;

public class GetOrganization extends HttpInvokeItem
{	
	public OrganizationEntity getOutput()
	{
		return (OrganizationEntity) getResultObject();
	}
	
	public GetOrganization(Guid requestedOrganizationId)
	{
		String requestUrl = UrlUtility.format("Organizations/{0}", requestedOrganizationId);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		// A reply that is not a JSON object throws JSONException out of this method.
		JSONObject jsonObject = new JSONObject(resultString);
		
		return OrganizationSerializer.deserializeOrganization(jsonObject);
	}
}
