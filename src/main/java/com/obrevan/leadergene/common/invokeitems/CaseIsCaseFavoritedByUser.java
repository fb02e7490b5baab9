/*
 * Asks by GET whether a case, identified by its id and type, is a favorite, and turns the reply's
 * Code into a boolean.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CaseIsCaseFavoritedByUser extends HttpInvokeItem {
    public CaseIsCaseFavoritedByUser(Guid caseId, int caseType) {
        String url = UrlUtility.format("Case/{0}/{1}/IsFavorited", caseId, caseType);
        this.setRelativeUrl(url);
        this.setMethod("GET");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        // Only a Code of 0 counts as favorited; because optInt returns 0 for a missing or
        // non-numeric Code, a reply without Code also yields true.
        return json.optInt("Code") == 0;
    }

    public boolean getOutput() {
        // If the result object is null, unboxing throws NullPointerException.
        return (Boolean) getResultObject();
    }
}
