/*
 * Requests one page of cases for a competency by GET. The competency id, language number, start
 * index and page size all go in as path segments, and JsonParser.optCases turns the JSON array
 * reply into a list of Cases.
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

public class CaseGetCompetencyCases extends HttpInvokeItem {

    public CaseGetCompetencyCases(Guid competencyId, Locale locale, int startIndex, int pageSize) {
        // Only a locale exactly equal to SIMPLIFIED_CHINESE sends 2052; a null locale or any
        // other, such as Locale.TRADITIONAL_CHINESE, sends 1033.
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        String url = UrlUtility.format("Case/{0}/Cases/{1}/{2}/{3}", competencyId, local, startIndex, pageSize);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        // new JSONArray throws JSONException if the body is an object such as a Code reply, and
        // deserializeResult lets that exception propagate as declared.
        JSONArray jsonArray = new JSONArray(content);
        return JsonParser.optCases(jsonArray);
    }

    public ArrayList<Cases> getOutput() {
        // This is an unchecked cast; the list type is only as right as what optCases returned.
        return (ArrayList<Cases>) getResultObject();
    }

}
