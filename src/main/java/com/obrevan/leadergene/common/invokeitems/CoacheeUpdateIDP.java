/*
 * Serializes an IDP, with its competencies and each competency's actions, into one nested JSON
 * body and POSTs it to Coachee/UpdateIdp; the reply's Code comes back as an int. The body is
 * written in a single pass through JsonWriter, so each beginObject or beginArray has its matching
 * end call in nesting order, and moving one breaks the structure.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;

import org.json.JSONObject;

public class CoacheeUpdateIDP extends HttpInvokeItem {
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	
	public CoacheeUpdateIDP(IDP idp) {
		final String func = "Coachee/UpdateIdp";
		this.setRelativeUrl(func);

		JsonWriter jo = new JsonWriter();
		jo.beginObject();
		jo.name("Name").value(idp.name);
		jo.name("CoacheeUserId").value(idp.coacheeUserId);
		jo.name("BeginTime").value(idp.beginTime);
		jo.name("EndTime").value(idp.endTime);
		// Status is sent as its String form rather than as a number.
		jo.name("Status").value(String.valueOf(idp.status));
		// CreatedTime at the IDP level is always this fixed literal; no field of idp feeds it.
		jo.name("CreatedTime").value("0000-00-00 00:00:00.000");
		jo.name("Competencies");
		jo.beginArray();
		for(Competency competency : idp.competencies) {
			jo.beginObject();
			
			// fall back to the entity id when no competency id is set
			if (Guid.isNullOrEmpty(competency.competencyId)) {
				jo.name("CompetencyId").value(competency.id);
			}
			else {
				jo.name("CompetencyId").value(competency.competencyId);
			}
			
			jo.name("Actions");
			jo.beginArray();
			for(Action action : competency.actions) {
				jo.beginObject();
				jo.name("Action").value(action.action);
				jo.name("Comment").value(action.comment);
				// Each action's when field goes out under the name CreatedTime.
				jo.name("CreatedTime").value(action.when);
				jo.endObject();
			}
			jo.endArray();
			
			jo.endObject();
		}
		
		jo.endArray();
		jo.endObject();
		
		this.setRequestBody(jo.close());
		this.setMethod("POST");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		//{"Code":0}
		JSONObject jsonobject = new JSONObject(result);
		return jsonobject.optInt("Code");
	}
}
