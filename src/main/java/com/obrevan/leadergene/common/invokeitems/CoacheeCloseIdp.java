/*
 * Closes an IDP by POSTing an empty body to a fixed path that carries no identifiers, and returns
 * the integer Code of the JSON reply.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CoacheeCloseIdp extends HttpInvokeItem {

    public CoacheeCloseIdp() {
        // format gets no arguments here because the template has no placeholders to fill.
        String url = UrlUtility.format("Coachee/CloseIdp");
        this.setRelativeUrl(url);
        this.setMethod("POST");
        this.setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        return json.optInt("Code");
    }

    public int getOutput() {
        // If the result object is null, unboxing throws NullPointerException.
        return ((Integer) getResultObject()).intValue();
    }

}
