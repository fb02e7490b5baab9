/*
 * Fetches answer statistics for one question of a question sheet, identified in the URL by both
 * ids. The JSON response is parsed into a Result holding the total answer count and one count per
 * choice.
 */
package brand.standard.invokeitems.question;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionSheetAnswerStatisticsInvokeItem extends HttpInvokeItem {

    public Result getOutput() {
        return (Result) this.getResultObject();
    }

    public GetQuestionSheetAnswerStatisticsInvokeItem(Guid questionSheetId, Guid questionId) {

        String url = UrlUtility.format("QuestionSheets/{0}/Questions/{1}/AnswerStatistics", questionSheetId, questionId);

        this.setRelativeUrl(url);
    }

    @Override
    protected Object deserializeResult(String resultData) throws Exception {
        JSONObject json = new JSONObject(resultData);
        Result result = new Result();

        // AnswerCount is required, so getLong throws when it is missing.
        result.answerCount = json.getLong("AnswerCount");

        // A missing ChoiceCounts array yields a zero-length array rather than null. For example,
        // [3,5] becomes {3,5}, in the same order.
        JSONArray jsonArray = json.optJSONArray("ChoiceCounts");
        long[] choiceCounts = new long[jsonArray == null ? 0 : jsonArray.length()];
        for (int i = 0; i < choiceCounts.length; i++) {
            choiceCounts[i] = jsonArray.getLong(i);
        }

        result.choiceCounts = choiceCounts;
        return result;
    }

    class Result {
        public long answerCount;
        public long[] choiceCounts;
    }
}
