/*
 * Fetches a coachee's IDPs by GET using the coachee's user id, and JsonParser.optIDPs turns the
 * JSON array reply into a list of IDP objects.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CoacheeGetIdp extends HttpInvokeItem {

    public CoacheeGetIdp(Guid coacheeUserId) {
        String url = UrlUtility.format("Coachee/{0}/Idp", coacheeUserId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        // The path says "Idp" in the singular, but the reply is parsed as an array, so a single
        // JSON object body makes new JSONArray throw.
        JSONArray jsonArray = new JSONArray(content);
        return JsonParser.optIDPs(jsonArray);
    }

    public ArrayList<IDP> getOutput() {
        // This is an unchecked cast of the list built by optIDPs.
        return (ArrayList<IDP>) getResultObject();
    }

}
