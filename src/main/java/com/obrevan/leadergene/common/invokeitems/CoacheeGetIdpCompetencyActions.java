/*
 * Lists the actions recorded under one competency for a user by GET, with the user id and then the
 * competency id as path segments, and JsonParser.optActions parses the array reply into Action
 * objects.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CoacheeGetIdpCompetencyActions extends HttpInvokeItem {

    public CoacheeGetIdpCompetencyActions(Guid userId, Guid competencyId) {
        // Argument order matters: userId fills {0} and competencyId fills {1}, and because both
        // are Guid, swapping them still compiles.
        String url = UrlUtility.format("Coachee/{0}/{1}/Actions", userId, competencyId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        return JsonParser.optActions(jsonArray);
    }

    public ArrayList<Action> getOutput() {
        // This is an unchecked cast of the list built by optActions.
        return (ArrayList<Action>) getResultObject();
    }

}
