/*
 * Serializes an IDP, its competencies and each competency's actions into a nested JSON body, POSTs
 * it to a fixed create path, and reduces the reply to its integer Code. The constructor walks
 * idp.competencies and, inside each competency, competency.actions, writing one JSON object per
 * element in list order.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;

import org.json.JSONObject;

public class CoacheeCreateIDP extends HttpInvokeItem {

    public CoacheeCreateIDP(IDP idp) {
        this.setRelativeUrl("Coachee/CreateIdp");

        // Each beginObject and beginArray below is matched by an end call in nesting order; close
        // runs only after the outer endObject, and the text it returns becomes the request body.
        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("Name").value(idp.name);
        json.name("CoacheeUserId").value(idp.coacheeUserId);
        json.name("BeginTime").value(idp.beginTime);
        json.name("EndTime").value(idp.endTime);
        // status is sent as its string form, so a status of 2 is written as "2", not as a number.
        json.name("Status").value(String.valueOf(idp.status));
        // CreatedTime always gets this fixed constant text; no value from idp is used for it.
        json.name("CreatedTime").value("0000-00-00 00:00:00.000");
        json.name("Competencies");
        {
            json.beginArray();
            // An empty competencies list writes "Competencies":[], and a null list makes this
            // for-each throw NullPointerException.
            for (Competency competency : idp.competencies) {
                json.beginObject();
                json.name("CompetencyId").value(competency.id);
                json.name("Actions");
                {
                    json.beginArray();
                    for (Action action : competency.actions) {
                        json.beginObject();
                        json.name("Action").value(action.action);
                        json.name("Comment").value(action.comment);
                        // The action's when value is written under the key CreatedTime.
                        json.name("CreatedTime").value(action.when);
                        json.endObject();
                    }
                    json.endArray();
                }
                json.endObject();
            }
            json.endArray();
        }
        json.endObject();
        this.setRequestBody(json.close());
        this.setMethod("POST");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        // optInt gives 0 if Code is missing or not numeric.
        return json.optInt("Code");
    }

    public int getOutput() {
        return ((Integer) getResultObject()).intValue();
    }

}
