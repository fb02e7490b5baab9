/*
 * Creates a reflection by serializing the given Reflection and its participant list into a JSON
 * body, which is POSTed to a fixed URL. The reply becomes a CreateReflectionResult holding a
 * status code and the new reflection's id.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.CreateReflectionResult;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.ReflectionMember;

import org.json.JSONObject;

public class ReflectionCreateReflection extends HttpInvokeItem {
	public ReflectionCreateReflection (Reflection reflection) {
		this.setRelativeUrl("Reflections/Create");
		
		// write Request-Body
		JsonWriter w = new JsonWriter();
		w.beginObject();
		// No reflection id is written. Only the creator, creator role, competency, type, subject,
		// content and status go into the top-level object.
		w.name("CreatorUserId").value(reflection.creatorUserId);
		w.name("CreatorRole").value(reflection.creatorRole);
		w.name("CompetencyId").value(reflection.competencyId);
		w.name("Type").value(reflection.type);
		w.name("Subject").value(reflection.subject);
		w.name("Content").value(reflection.content);
		w.name("Status").value(reflection.status);
		
		// write Participants
		w.name("Participants");
		w.beginArray();
		for (ReflectionMember participant : reflection.participants) {
			w.beginObject();
			w.name("UserId").value(participant.userId);
			w.name("Role").value(participant.role);
			w.name("Status").value(participant.status);
			w.endObject();
		}
		w.endArray();
		
		w.endObject();
		// close() is called only after the outer object is ended, and its text becomes the request
		// body.
		this.setRequestBody(w.close());
		
		this.setMethod("POST");
	}
	public CreateReflectionResult getOutput() {
		return (CreateReflectionResult)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		
		CreateReflectionResult output = new CreateReflectionResult();
		// code defaults to 0 when Code is absent.
		output.code = jOutput.optInt("Code");
		output.reflectionId = JsonUtility.optGuid(jOutput, "refletionId");
		
		return output;
	}
}
