/*
 * Sends a user's profile to the server as a POST to that user's Update path. The constructor
 * copies twenty-one UserEntity fields into one JSON object, then sets the body and the method. The
 * class declares no getOutput or deserializeResult of its own.
 */
package com.garmedor.directory.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.garmedor.directory.entity.UserEntity;

public class UpdateUserDetail extends HttpInvokeItem
{
	public UpdateUserDetail(UserEntity user)
	{
		String patten = "Users/{0}/Update";
		
		// The user id appears only in the URL and is not repeated in the body.
		String requestUrl = UrlUtility.format(patten, user.id);
		
		setRelativeUrl(requestUrl);
		
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("CorporationId").value(user.corporationId);
		jsonWriter.name("OrganizationId").value(user.organizationId);
		jsonWriter.name("ManagerUserId").value(user.managerUserId);
		jsonWriter.name("Name").value(user.name);
		jsonWriter.name("EnglishName").value(user.englishName);
		jsonWriter.name("PortraitId").value(user.portraitId);
		// Gender is sent through value() rather than as an object, so user.gender must be non-null
		// or this line throws NullPointerException.
		jsonWriter.name("Gender").value(user.gender.value());
		jsonWriter.name("Title").value(user.title);
		jsonWriter.name("Position").value(user.position);
		jsonWriter.name("Email").value(user.email);
		jsonWriter.name("Domain").value(user.domain);
		jsonWriter.name("DomainUserName").value(user.domainUserName);
		jsonWriter.name("Mobile").value(user.mobile);
		jsonWriter.name("EmotionSignature").value(user.emotionSignature);
		jsonWriter.name("EmotionImagesJson").value(user.emotionImagesJson);
		jsonWriter.name("OfficeTel").value(user.officeTel);
		jsonWriter.name("HomeTel").value(user.homeTel);
		jsonWriter.name("OfficeAddress").value(user.officeAddress);
		jsonWriter.name("OrderInOrganization").value(user.orderInOrganization);
		jsonWriter.name("CitizenIdNumber").value(user.citizenIdNumber);
		jsonWriter.name("Disabled").value(user.disabled);
		jsonWriter.endObject();
		
		setRequestBody(jsonWriter.close());
		
		setMethod("POST");
	}
}
