/*
 * Wraps org.json parsing so that malformed text gives null and an error log instead of a thrown
 * exception. It also reads a GUID field, falling back to Guid.empty when the field is blank.
 */
package android.common.json;

import android.common.Guid;
import android.common.log.Logger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className: JsonUtility
 */
public class JsonUtility {
    /**
     * @methodName: parseToJsonArray
     * @methodDescription: 反序列化JSONArray
     */
    public static JSONArray parseToJsonArray(String body) {
        // Stays null if the constructor throws, so callers must null-check the result; the
        // JSONException is logged, not rethrown.
        JSONArray json = null;

        try {
            json = new JSONArray(body);
        } catch (JSONException e) {
            Logger.error("JsonUtility", "serialize json error", e);
        }

        return json;
    }

    /**
     * @methodName: parseToJsonObject
     * @methodDescription: 反序列化JSONObject
     */
    public static JSONObject parseToJsonObject(String body) {
        JSONObject jsonObj = null;

        try {
            // Same contract as the array parser: null on malformed input, with the failure logged.
            jsonObj = new JSONObject(body);
        } catch (JSONException e) {
            Logger.error("JsonUtility", "serialize json error", e);
        }

        return jsonObj;
    }

    /**
     * @methodName: optGuid
     * @methodDescription: 根据key获取JSONObject中的guid
     */
    public static Guid optGuid(JSONObject jsonObject, String key) {
        // optString gives an empty string for a missing key, so an absent field and a blank field
        // both take the Guid.empty branch.
        String guidStr = jsonObject.optString(key);
        Guid guid;
        if (TextUtils.isEmpty(guidStr)) {
            guid = Guid.empty;
        } else {
            guid = Guid.parse(guidStr);
        }
        return guid;
    }
}
