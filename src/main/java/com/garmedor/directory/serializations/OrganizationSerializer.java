/*
 * Converts OrganizationEntity objects to and from JSON. Serialization writes through a JsonWriter
 * and emits only the fields whose OrganizationFormat flag is set. Deserialization reads org.json
 * objects back into new entities.
 */
package com.garmedor.directory.serializations;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.directory.entity.OrganizationEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationSerializer {
	/**
	 * Keys are PascalCase in the order of the checks below; with every flag false this writes an
	 * empty object {}.
	 */
	public static void serializeOrganization(JsonWriter jsonWriter, OrganizationEntity organization, OrganizationFormat format){
		jsonWriter.beginObject();
		if(format.id)
			jsonWriter.name("Id").value(organization.id);
		if(format.corporationId)
			jsonWriter.name("CorporationId").value(organization.corporationId);
		if(format.parentId)
			jsonWriter.name("ParentId").value(organization.parentId);
		if(format.fixedPhone)
			jsonWriter.name("FixedPhone").value(organization.fixedPhone);
		if(format.email)
			jsonWriter.name("Email").value(organization.email);
		if(format.address)
			jsonWriter.name("Address").value(organization.address);
		if(format.isLeaf)
			jsonWriter.name("IsLeaf").value(organization.isLeaf);
		if(format.name)
			jsonWriter.name("Name").value(organization.name);
		jsonWriter.endObject();
	}
	/**
	 * Writes one object per entity in list order, all with the same format; an empty list yields
	 * [].
	 */
	public static void serializeOrganizations(JsonWriter jsonWriter, ArrayList<OrganizationEntity> organizations, OrganizationFormat format){
		jsonWriter.beginArray();
		for(OrganizationEntity organization:organizations)
			serializeOrganization(jsonWriter, organization, format);
		jsonWriter.endArray();
	}
	/**
	 * Reads only Id, ParentId, Address and Name, and other entity fields keep their defaults;
	 * optString returns an empty string for a missing key.
	 */
	public static OrganizationEntity deserializeOrganization(JSONObject json){
		OrganizationEntity org=new OrganizationEntity();
		org.id=JsonUtility.optGuid(json, "Id");
		org.parentId=JsonUtility.optGuid(json, "ParentId");
		org.address=json.optString("Address");
		org.name=json.optString("Name");
		
		return org;
	}
	public static ArrayList<OrganizationEntity> deserializeOrganizations(JSONArray json){
		ArrayList<OrganizationEntity> orgs=new ArrayList<OrganizationEntity>();
		// Each index is read as an object and converted in order, so the result matches the
		// array's length and order.
		for(int i=0;i<json.length();i++){
			JSONObject objOrg=json.optJSONObject(i);
			orgs.add(deserializeOrganization(objOrg));
		}
		return orgs;
	}
}
