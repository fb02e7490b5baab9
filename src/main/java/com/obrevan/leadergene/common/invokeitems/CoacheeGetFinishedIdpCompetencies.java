/*
 * Fetches the competencies of a given IDP by GET, with the IDP id and a language number in the
 * path, and JsonParser.optCompetencies parses the JSON array reply into Competency objects.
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

public class CoacheeGetFinishedIdpCompetencies extends HttpInvokeItem {

    public CoacheeGetFinishedIdpCompetencies(Guid idpId, Locale locale) {
        // 1033 is kept for every locale, null included, except one equal to
        // Locale.SIMPLIFIED_CHINESE, which sends 2052.
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        String url = UrlUtility.format("Coachee/{0}/Competencies/{1}", idpId, local);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        // This is the same parser that CoacheeGetIdpCompetencies uses; here the first path segment
        // is an IDP id, not a coachee user id.
        return JsonParser.optCompetencies(jsonArray);

    }

    public ArrayList<Competency> getOutput() {
        // This is an unchecked cast of the list built by optCompetencies.
        return (ArrayList<Competency>) getResultObject();
    }

}
