/*
 * Fetches the full list of answer sheets from a fixed relative URL that takes no parameters. The
 * response is parsed as a JSON array into AnswerSheetEntity objects, and getOutput casts the
 * stored result back to that list.
 */
package brand.standard.invokeitems.answer;

import android.common.http.HttpInvokeItem;

import brand.standard.entities.AnswerSheetEntity;
import brand.standard.serializers.AnswerSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetAnswersheetsInvokeItem extends HttpInvokeItem {
    @SuppressWarnings("unchecked")
    public ArrayList<AnswerSheetEntity> getOutput() {
        return (ArrayList<AnswerSheetEntity>) getResultObject();
    }

    public GetAnswersheetsInvokeItem() {
        String url = "Answersheets";

        setRelativeUrl(url);
    }

    @Override
    protected Object deserializeResult(String responseObjectString)
            throws Exception {
        // A body that is not a JSON array throws JSONException here.
        JSONArray responseArray = new JSONArray(responseObjectString);
        return AnswerSerializer.deserializeAnswerSheets(responseArray);
    }
}
