/*
 * Searches tutorial videos by keyword via GET, passing the key as the keyword query parameter. The
 * array reply goes through optCases, so results share the Cases type with ordinary case searches.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class CaseVideoSearchCases extends HttpInvokeItem {

    public CaseVideoSearchCases(String key) {
        // The key goes after "?" as a query value, whereas CaseKeywordSearchCases puts it into the
        // path.
        String url = UrlUtility.format("TutorialVideos/Search?keyword={0}", key);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        return JsonParser.optCases(jsonArray);
    }

    public ArrayList<Cases> getOutput() {
        // This is an unchecked cast of the list built by optCases.
        return (ArrayList<Cases>) getResultObject();
    }

}
