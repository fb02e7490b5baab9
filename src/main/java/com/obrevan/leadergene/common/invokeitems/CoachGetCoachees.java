/*
 * Lists a coach's coachees by GET, with the coach's user id in the path, and
 * JsonParser.optCoachees parses the JSON array reply into Coachee objects.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CoachGetCoachees extends HttpInvokeItem {

    public CoachGetCoachees(Guid coachUserId) {
        String url = UrlUtility.format("Coachee/{0}/Coachees", coachUserId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        // A body that is not a JSON array makes this throw JSONException, which deserializeResult
        // passes on.
        JSONArray jsonArray = new JSONArray(content);
        return JsonParser.optCoachees(jsonArray);
    }

    public ArrayList<Coachee> getOutput() {
        // This is an unchecked cast of the list built by optCoachees.
        return (ArrayList<Coachee>) getResultObject();
    }
}
