/*
 * Fetches a single question sheet by id. The response, which must be a JSON object, is handed to
 * QuestionSerializer to build the QuestionSheetEntity that getOutput returns.
 */
package brand.standard.invokeitems.question;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.QuestionSheetEntity;
import brand.standard.serializers.QuestionSerializer;

import org.json.JSONObject;

public class GetQuestionSheetInvokeItem extends HttpInvokeItem {

    public QuestionSheetEntity getOutput() { return (QuestionSheetEntity) this.getResultObject(); }

    public GetQuestionSheetInvokeItem(Guid questionSheetId) {
        String url = UrlUtility.format("QuestionSheets/{0}", questionSheetId);

        this.setRelativeUrl(url);
    }

    @Override
    protected Object deserializeResult(String resultData) throws Exception {
        // The JSONObject constructor throws JSONException on malformed text or a top-level array
        // before the serializer ever runs.
        JSONObject json = new JSONObject(resultData);
        return QuestionSerializer.deserializeQuestionSheet(json);
    }
}
