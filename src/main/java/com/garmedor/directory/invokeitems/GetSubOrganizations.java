/*
 * Lists the child organizations of one organization with a GET request; the JSON array reply goes
 * through OrganizationSerializer into a list that getOutput casts back to OrganizationEntity
 * items.
 */
package com.garmedor.directory.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.garmedor.directory.entity.OrganizationEntity;
import com.garmedor.directory.serializations.OrganizationSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetSubOrganizations extends HttpInvokeItem
{	
	/**
	 * The unchecked cast relies on the result object being the list built from the reply; with
	 * erasure, a wrong element type would show up only when an element is read.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<OrganizationEntity> getOutput()
	{
		return (ArrayList<OrganizationEntity>) getResultObject();
	}
	
	public GetSubOrganizations(Guid requestedOrganizationId)
	{
		String requestUrl = UrlUtility.format("Organizations/{0}/Organizations", requestedOrganizationId);
		
		setRelativeUrl(requestUrl);
		
		setMethod("GET");
	}
	
	protected Object deserializeResult(String resultString) throws Exception
	{
		JSONArray jsonArray = new JSONArray(resultString);
		
		return OrganizationSerializer.deserializeOrganizations(jsonArray);
	}
}
