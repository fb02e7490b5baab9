/*
 * Lists favorite cases by GET with only a language number in the path, so no user or case id
 * appears in the URL. The array reply is parsed by JsonParser.optFavCases, not by the optCases
 * used for other case lists.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class CaseGetFavoriteCases extends HttpInvokeItem {

    public CaseGetFavoriteCases(Locale locale) {
        // Only a locale equal to Locale.SIMPLIFIED_CHINESE sends 2052; every other locale,
        // including null, sends 1033.
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        String url = UrlUtility.format("Case/GetFavoriteCases/{0}", local);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        return JsonParser.optFavCases(jsonArray);
    }

    public ArrayList<Cases> getOutput() {
        // This is an unchecked cast of whatever optFavCases produced.
        return (ArrayList<Cases>) getResultObject();
    }

}
