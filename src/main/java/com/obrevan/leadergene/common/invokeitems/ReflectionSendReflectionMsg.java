/*
 * Posts a comment on a reflection. The Comment's reflection id, author, type, text and attachments
 * JSON are written into the request body, and the reply's Code comes back as an int.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.Comment;

import org.json.JSONObject;

public class ReflectionSendReflectionMsg extends HttpInvokeItem {
	public ReflectionSendReflectionMsg(Comment comment) {
		// The pattern has no placeholders, so format is called with no values.
		this.setRelativeUrl(UrlUtility.format("Reflections/Comments"));
		
		this.setMethod("POST");
		// write Request-Body
		JsonWriter w = new JsonWriter();
		w.beginObject();
		
		w.name("ReflectionId").value(comment.reflectionId);
		w.name("CreatorUserId").value(comment.creatorUserId);
		// The type is sent through comment.type.value() rather than as the object itself, so
		// comment.type must be non-null here.
		w.name("Type").value(comment.type.value());
		w.name("Text").value(comment.text);
		w.name("AttachmentsJson").value(comment.attachmentsJson);
		
		w.endObject();
		this.setRequestBody(w.close());
	}
	
	public int getOutput(){
		return (Integer)this.getResultObject();
	}
	
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		// A missing Code reads as 0.
		return jOutput.optInt("Code");
	}
}
