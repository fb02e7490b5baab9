/*
 * Requests a page of tutorial videos for a competency by GET, with the language number in the path
 * and paging in the query string. The array reply goes through the same optCases used for ordinary
 * cases, so videos come back as Cases objects.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class CaseGetCompetencyVideoCases extends HttpInvokeItem {

    public CaseGetCompetencyVideoCases(Guid competencyId, Locale locale, int startIndex, int pageSize) {
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        // Unlike CaseGetCompetencyCases, startIndex fills {2} and pageSize fills {3} as query
        // parameters after "?", not as path segments.
        String url = UrlUtility.format("Competencies/{0}/TutorialVideos/{1}?startIndex={2}&pageSize={3}", competencyId, local, startIndex, pageSize);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        // A body that is not a JSON array makes the JSONArray constructor throw.
        return JsonParser.optCases(jsonArray);
    }

    public ArrayList<Cases> getOutput() {
        return (ArrayList<Cases>) getResultObject();
    }

}
