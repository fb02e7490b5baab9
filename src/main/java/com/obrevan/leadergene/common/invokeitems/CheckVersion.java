/*
 * Reads the settings for an app, app client and corporation by GET, and copies the suggested
 * version number and upgrade URL from the JSON reply into a Result holder that getOutput returns.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class CheckVersion extends HttpInvokeItem {
    /**
     * This is a plain holder whose public fields are filled by deserializeResult.
     */
    public static class Result {
        public int versionCode;
        public String upgradeUrl;
    }

    public CheckVersion(Guid appId, Guid appClientId, Guid corporationId) {
        String url = UrlUtility.format("Apps/{0}/AppClients/{1}/Corporations/{2}/Settings", appId, appClientId, corporationId);
        this.setRelativeUrl(url);
        this.setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        Result result = new Result();
        // optInt and optString do not throw on absent keys: a missing SuggestedVersion gives 0,
        // and a missing UpgradeUrl gives an empty string.
        result.versionCode = jsonObject.optInt("SuggestedVersion");
        result.upgradeUrl = jsonObject.optString("UpgradeUrl");
        return result;
    }

    public Result getOutput() {
        return (Result) getResultObject();
    }

}
