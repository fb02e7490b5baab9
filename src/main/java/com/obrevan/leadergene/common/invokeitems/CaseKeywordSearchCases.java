/*
 * Searches cases by keyword via GET, with the key as a path segment, and JsonParser.optCases
 * parses the JSON array reply into Cases. Unlike the competency and detail requests, no language
 * number is sent.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CaseKeywordSearchCases extends HttpInvokeItem {

    public CaseKeywordSearchCases(String key) {
        String url = UrlUtility.format("Case/Search/{0}", key);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        // A reply that is not a JSON array, for example an object carrying a Code, makes this
        // throw JSONException.
        return JsonParser.optCases(jsonArray);
    }

    public ArrayList<Cases> getOutput() {
        // This is an unchecked cast of the list built by optCases.
        return (ArrayList<Cases>) getResultObject();
    }

}
