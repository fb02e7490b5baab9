/*
 * Marks a case as a favorite by POSTing an empty body, with the case id and type in the path;
 * deserializeResult reduces the JSON reply to its integer Code, and getOutput unboxes that value.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CaseAddFavoriteCase extends HttpInvokeItem {

    public CaseAddFavoriteCase(Guid caseId, int type) {
        String url = UrlUtility.format("Case/{0}/AddFavorite/{1}", caseId, type);
        this.setRelativeUrl(url);
        this.setMethod("POST");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        // optInt returns 0 when Code is missing or not numeric, so such a reply looks the same as
        // a Code of 0.
        return json.optInt("Code");
    }

    public int getOutput() {
        // If the result object is null, this unboxing throws NullPointerException.
        return ((Integer) getResultObject()).intValue();
    }

}
