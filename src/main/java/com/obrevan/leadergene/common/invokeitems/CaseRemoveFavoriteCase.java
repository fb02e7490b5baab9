/*
 * Removes a case from favorites by POSTing an empty body, with only the case id in the path (the
 * add request also sends a type), and getOutput returns the reply's integer Code.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CaseRemoveFavoriteCase extends HttpInvokeItem {

    public CaseRemoveFavoriteCase(Guid caseId) {
        String url = UrlUtility.format("Case/{0}/RemoveFavorite", caseId);
        this.setRelativeUrl(url);
        this.setMethod("POST");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        // A missing or non-numeric Code gives 0.
        return json.optInt("Code");
    }

    public int getOutput() {
        // If the result object is null, unboxing throws NullPointerException.
        return ((Integer) getResultObject()).intValue();
    }

}
