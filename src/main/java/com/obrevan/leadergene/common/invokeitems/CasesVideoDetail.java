/*
 * Fetches a tutorial video's detail by GET from the id of a given Cases object and a language
 * number, and JsonParser.optCase parses the JSON object reply into a Cases.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.Locale;

import org.json.JSONObject;

public class CasesVideoDetail extends HttpInvokeItem {

    public CasesVideoDetail(Cases cases, Locale locale) {
        // 2052 is sent only for a locale equal to Locale.SIMPLIFIED_CHINESE; any other locale, or
        // null, sends 1033.
        int local = 1033;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            local = 2052;
        }
        String url = UrlUtility.format("TutorialVideos/{0}/{1}/Detail", cases.id, local);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        // Unlike CaseGetCaseDetail, no Code is checked here, so every reply object is handed to
        // optCase; cases.type is not sent either.
        return JsonParser.optCase(jsonObject);
    }

    public Cases getOutput() {
        return (Cases) getResultObject();
    }

}
