/*
 * Converts UserEntity objects to and from JSON. Writing goes through a JsonWriter and includes
 * only fields whose UserFormat flag is true. Reading takes an org.json object and fills a new
 * UserEntity from more keys than the format covers.
 */
package com.garmedor.directory.serializations;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.entity.UserGender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSerializer {
	/**
	 * Keys are written in the order of the checks below; with every flag false the result is {}.
	 */
	static public void SerializeUser(JsonWriter jsonWriter, UserEntity user, UserFormat format) {
		jsonWriter.beginObject();
		if(format.id)
			jsonWriter.name("Id").value(user.id);
		if(format.corporationId)
			jsonWriter.name("CorporationId").value(user.corporationId);
		if(format.name)
			jsonWriter.name("Name").value(user.name);
		if(format.englishName)
			jsonWriter.name("EnglishName").value(user.englishName);
		// Gender is written as the int from user.gender.value(), and deserializeUser also reads
		// Gender as an int.
		if(format.gender)
			jsonWriter.name("Gender").value(user.gender.value());
		if(format.title)
			jsonWriter.name("Title").value(user.title);
		if(format.email)
			jsonWriter.name("Email").value(user.email);
		if(format.mobile)
			jsonWriter.name("Mobile").value(user.mobile);
		if(format.officeTel)
			jsonWriter.name("OfficeTel").value(user.officeTel);
		if(format.homeTel)
			jsonWriter.name("HomeTel").value(user.homeTel);
		if(format.officeAddress)
			jsonWriter.name("OfficeAddress").value(user.officeAddress);
		jsonWriter.endObject();
	}
	
	/**
	 * Writes one object per user in list order, all with the same format; an empty list yields [].
	 */
	static public void SerializeUsers(JsonWriter jsonWriter, ArrayList<UserEntity> users, UserFormat format) {
		jsonWriter.beginArray();
		for(UserEntity user : users)
			SerializeUser(jsonWriter, user, format);
		jsonWriter.endArray();

	}
	
	/**
	 * Also reads OrganizationId, ManagerUserId, PortraitId, Position and the emotion fields, which
	 * SerializeUser never writes; missing string keys become empty strings.
	 */
	static public UserEntity deserializeUser(JSONObject json){
		UserEntity u=new UserEntity();		
		u.id=JsonUtility.optGuid(json, "Id");	
		u.corporationId=JsonUtility.optGuid(json, "CorporationId");
		u.organizationId=JsonUtility.optGuid(json, "OrganizationId");
		u.managerUserId=JsonUtility.optGuid(json, "ManagerUserId");
		u.name=json.optString("Name");
		u.englishName=json.optString("EnglishName");
		u.portraitId=JsonUtility.optGuid(json, "PortraitId");
		// A missing or non-numeric Gender makes optInt return 0, which is then passed to
		// UserGender.valueOf.
		u.gender=UserGender.valueOf(json.optInt("Gender"));
		u.title=json.optString("Title");
		u.email=json.optString("Email");
		u.mobile=json.optString("Mobile");
		u.position=json.optString("Position");
		u.emotionSignature=json.optString("EmotionSignature");
		u.emotionImagesJson=json.optString("EmotionImagesJson");
		u.officeTel=json.optString("OfficeTel");
		u.homeTel=json.optString("HomeTel");
		u.officeAddress=json.optString("OfficeAddress");
		
		return u;
	}
	static public ArrayList<UserEntity> deserializeUsers(JSONArray json){
		ArrayList<UserEntity> users=new ArrayList<UserEntity>();
		// The result keeps the array's order and length.
		for(int i=0;i<json.length();i++){
			JSONObject objUser=json.optJSONObject(i);
			users.add(deserializeUser(objUser));
		}
		return users;
	}
}
