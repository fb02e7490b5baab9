/*
 * Fetches the competencies of a coachee's IDP by GET, using the coachee user id and a language
 * number, and JsonParser.optCompetencies parses the JSON array reply.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class CoacheeGetIdpCompetencies extends HttpInvokeItem {

    public CoacheeGetIdpCompetencies(Guid coacheeUserId, Locale locale) {
        // Only a locale equal to Locale.SIMPLIFIED_CHINESE sends 2052; others, such as Locale.US
        // or null, send 1033.
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        String url = UrlUtility.format("Coachee/{0}/IdpCompetencies/{1}", coacheeUserId, local);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        // A body that is not a JSON array makes the JSONArray constructor throw JSONException.
        return JsonParser.optCompetencies(jsonArray);

    }

    public ArrayList<Competency> getOutput() {
        return (ArrayList<Competency>) getResultObject();
    }

}
