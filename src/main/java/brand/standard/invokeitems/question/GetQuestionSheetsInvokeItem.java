/*
 * Lists the question sheets of one question family. The response, expected as a JSON array, is
 * turned by QuestionSerializer into the list of QuestionSheetEntity that getOutput returns.
 */
package brand.standard.invokeitems.question;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.QuestionSheetEntity;
import brand.standard.serializers.QuestionSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetQuestionSheetsInvokeItem extends HttpInvokeItem {

    public ArrayList<QuestionSheetEntity> getOutput() {
        return (ArrayList<QuestionSheetEntity>) this.getResultObject();
    }

    public GetQuestionSheetsInvokeItem(Guid questionFamilyId) {
        String url = UrlUtility.format("QuestionFamilies/{0}/QuestionSheets", questionFamilyId);

        this.setRelativeUrl(url);
    }

    @Override
    protected Object deserializeResult(String resultData) throws Exception {
        // The body must be a top-level JSON array; an object or malformed text makes the JSONArray
        // constructor throw JSONException.
        JSONArray jsonArray = new JSONArray(resultData);
        return QuestionSerializer.deserializeQuestionSheets(jsonArray);
    }
}
