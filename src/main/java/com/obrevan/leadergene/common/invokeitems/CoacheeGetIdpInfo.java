/*
 * Fetches information on a coachee's IDP by GET, and JsonParser.optIDP parses the JSON object
 * reply into a single IDP.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.utils.JsonParser;

import org.json.JSONObject;

public class CoacheeGetIdpInfo extends HttpInvokeItem {

    public CoacheeGetIdpInfo(Guid coacheeUserId) {
        String url = UrlUtility.format("Coachee/{0}/IdpInfo", coacheeUserId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        // Unlike CoacheeGetIdp and CoacheeGetIdpHistory, this reply must be a JSON object; an
        // array body makes new JSONObject throw JSONException.
        return JsonParser.optIDP(jsonObject);
    }

    public IDP getOutput() {
        // The cast returns the IDP built by optIDP.
        return (IDP) getResultObject();
    }

}
