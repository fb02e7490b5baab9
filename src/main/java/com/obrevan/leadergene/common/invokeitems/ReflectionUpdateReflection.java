/*
 * Updates an existing reflection. Its id goes into the URL; its subject, content, status,
 * competency and participants go into a POSTed JSON body. The reply's Code is returned as an int.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.ReflectionMember;

import org.json.JSONObject;

public class ReflectionUpdateReflection extends HttpInvokeItem {
	public ReflectionUpdateReflection (Reflection reflection) {
		// reflection.id fills the path and is repeated in every participant object below, so it
		// must be set before construction.
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/Update", reflection.id));
		
		// write Request-Body
		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("Subject").value(reflection.subject);
		w.name("Content").value(reflection.content);
		w.name("Status").value(reflection.status);
		// Unlike the create request, the creator, creator role and type are not written.
		w.name("CompetencyId").value(reflection.competencyId);
		
		// write Participants
		w.name("Participants");
		w.beginArray();
		for (ReflectionMember participant : reflection.participants) {
			w.beginObject();
			// Each participant object carries the parent reflection id along with UserId, Role and
			// Status. The create request's participant objects do not have this field.
			w.name("ReflectionId").value(reflection.id);
			w.name("UserId").value(participant.userId);
			w.name("Role").value(participant.role);
			w.name("Status").value(participant.status);
			w.endObject();
		}
		w.endArray();
		
		w.endObject();
		this.setRequestBody(w.close());
		
		this.setMethod("POST");
	}
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		return jOutput.optInt("Code");
	}
}
