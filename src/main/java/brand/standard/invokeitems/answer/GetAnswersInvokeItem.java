/*
 * Fetches every answer stored under one answer sheet. The constructor puts the sheet id into the
 * relative URL, deserializeResult parses the response body as a JSON array into AnswerEntity
 * objects, and getOutput casts the stored result back to that list.
 */
package brand.standard.invokeitems.answer;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AnswerEntity;
import brand.standard.serializers.AnswerSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAnswersInvokeItem extends HttpInvokeItem {
    @SuppressWarnings("unchecked")
    public ArrayList<AnswerEntity> getOutput() {
        return (ArrayList<AnswerEntity>) getResultObject();
    }

    public GetAnswersInvokeItem(Guid answerSheetId) {
        String url = "AnswerSheets/{0}/Answers";
        // The sheet id takes the {0} position, giving "AnswerSheets/<id>/Answers".
        url = UrlUtility.format(url, answerSheetId);

        setRelativeUrl(url);
    }

    @Override
    protected Object deserializeResult(String responseObjectString)
            throws JSONException {
        // A body that is not a JSON array makes this throw JSONException instead of returning a
        // list.
        JSONArray responseArray = new JSONArray(responseObjectString);
        return AnswerSerializer.deserializeAnswers(responseArray);
    }
}
