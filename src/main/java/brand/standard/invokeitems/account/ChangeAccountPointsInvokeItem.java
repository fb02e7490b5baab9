/*
 * Posts a points change for an account. The signed delta sits in the URL path, and the change type
 * and reason go in a JSON body. The reply is read into a Result that adds the balance after the
 * change to the standard code and description.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class ChangeAccountPointsInvokeItem extends HttpInvokeItem {
    public Result getOutput() {
        return (Result)getResultObject();
    }

    public ChangeAccountPointsInvokeItem(Guid accountId, int deltaPoints, long changeType, String changeReason) {
        // deltaPoints may be negative: String.valueOf(-10) puts ChangePoints/-10 in the path.
        String relativeUrl = UrlUtility.format("Accounts/{0}/ChangePoints/{1}", accountId.toString(), String.valueOf(deltaPoints));
        setRelativeUrl(relativeUrl);
        setMethod("POST");

        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("ChangeType").value(changeType);
        jsonWriter.name("ChangeReason").value(changeReason);
        jsonWriter.endObject();
        setRequestBody(jsonWriter.close());
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        Result result = new Result();
        // getLong and getString throw JSONException when a field is missing. A reply without Code,
        // Description or PointsAfterChange therefore fails instead of falling back to defaults.
        result.code = jsonObject.getLong("Code");
        result.description = jsonObject.getString("Description");
        result.pointsAfterChange = jsonObject.getLong("PointsAfterChange");
        return result;
    }

    public static class Result extends HttpInvokeItemStandardOutput {
        public long pointsAfterChange;
    }
}
