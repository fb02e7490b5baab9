/*
 * Looks up coach information by GET for a given coachee user id, and JsonParser.optCoachee parses
 * the JSON object reply.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.utils.JsonParser;

import org.json.JSONObject;

public class CoachInformation extends HttpInvokeItem {

    public CoachInformation(Guid coacheeUserId) {
        String url = UrlUtility.format("Coach/{0}/Info", coacheeUserId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        // The reply is parsed with the same optCoachee used for coachee entries, so the caller
        // reads the coach's fields from a Coachee object.
        return JsonParser.optCoachee(jsonObject);
    }

    public Coachee getOutput() {
        // The cast returns whatever optCoachee produced.
        return (Coachee) getResultObject();
    }

}
