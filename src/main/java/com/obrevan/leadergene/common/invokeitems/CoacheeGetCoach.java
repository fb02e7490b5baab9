/*
 * Finds a coachee's coach by GET, and Guid.parse turns the CoachUserId field of the JSON object
 * reply into a Guid.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CoacheeGetCoach extends HttpInvokeItem {

    public CoacheeGetCoach(Guid coacheeUserId) {
        // This path uses lower-case "coachee" and "coach", unlike the capitalized Coachee paths of
        // the other requests.
        String url = UrlUtility.format("coachee/{0}/coach", coacheeUserId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        return Guid.parse(json.optString("CoachUserId"));
    }

    public Guid getOutput() {
        // The cast returns the Guid built by Guid.parse.
        return (Guid) getResultObject();
    }

}
