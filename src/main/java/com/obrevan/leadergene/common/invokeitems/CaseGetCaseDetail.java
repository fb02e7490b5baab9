/*
 * Fetches one case's detail by GET, with the case id, a language number chosen from the locale and
 * the case type in the path. The reply becomes a Cases object only when its Code is 0.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.Locale;

import org.json.JSONObject;

public class CaseGetCaseDetail extends HttpInvokeItem {

    public CaseGetCaseDetail(Cases cases, Locale locale) {
        // Every locale keeps 1033 except one equal to Locale.SIMPLIFIED_CHINESE, which switches to
        // 2052; equals is called on the constant, so a null locale also gets 1033.
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        String url = UrlUtility.format("Case/{0}/{1}/{2}/Detail", cases.id, local, cases.type);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        int code = jsonObject.optInt("Code");
        // Any nonzero Code makes this return null, and getOutput then returns null instead of a
        // Cases.
        if (code == 0) {
            return JsonParser.optCase(jsonObject);
        }
        return null;
    }

    public Cases getOutput() {
        return (Cases) getResultObject();
    }

}
