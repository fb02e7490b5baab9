/*
 * Fetches a coachee's IDP history by GET and parses the array reply into a list of IDP objects
 * with JsonParser.optIDPs, the same parser CoacheeGetIdp uses.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CoacheeGetIdpHistory extends HttpInvokeItem {

    public CoacheeGetIdpHistory(Guid coacheeUserId) {
        String url = UrlUtility.format("Coachee/{0}/IdpHistory", coacheeUserId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        // A body that is not a JSON array makes this throw JSONException.
        return JsonParser.optIDPs(jsonArray);
    }

    public ArrayList<IDP> getOutput() {
        // This is an unchecked cast; no language number is sent for this request.
        return (ArrayList<IDP>) getResultObject();
    }
}
