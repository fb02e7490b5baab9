/*
 * Posts a filled-in answer sheet for a question sheet and reads back a result code, a description,
 * the stored answer sheet's id and its score. A single static AnswerSheetEntityFormat, configured
 * once in the static block, decides which fields AnswerSerializer writes into the body. Every
 * instance shares that format. The response is parsed into the nested Result type that getOutput
 * returns.
 */
package brand.standard.invokeitems.question;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import brand.standard.entities.AnswerSheetEntity;
import brand.standard.serializers.AnswerEntityFormat;
import brand.standard.serializers.AnswerSerializer;
import brand.standard.serializers.AnswerSheetEntityFormat;

import org.json.JSONObject;

public class AnswerQuestionSheetInvokeItem extends HttpInvokeItem {

    public Result getOutput() {
        return (Result) this.getResultObject();
    }

    /**
     * Shared by all instances and configured only by the static initializer below. Changing it
     * later would change the body of every later request. The sheet's id and score, and the
     * answer's id, are not switched on here.
     */
    private static final AnswerSheetEntityFormat answerSheetFormat = new AnswerSheetEntityFormat();

    static {
        answerSheetFormat.questionSheetId = true;
        answerSheetFormat.createdDate = true;
        answerSheetFormat.languageId = true;
        answerSheetFormat.metadata = true;
        answerSheetFormat.accountId = true;
        answerSheetFormat.clientInstallationId = true;
        // A non-null answers format is what makes serializeAnswerSheet write the nested Answers
        // array. Its flags pick the fields written for each answer.
        answerSheetFormat.answers = new AnswerEntityFormat();
        answerSheetFormat.answers.answerSheetId = true;
        answerSheetFormat.answers.questionId = true;
        answerSheetFormat.answers.durationInSeconds = true;
        answerSheetFormat.answers.languageId = true;
        answerSheetFormat.answers.valueString = true;
        answerSheetFormat.answers.valueInt64 = true;
        answerSheetFormat.answers.score = true;
        answerSheetFormat.answers.metadata = true;
        answerSheetFormat.name = true;
        answerSheetFormat.description = true;
    }

    public AnswerQuestionSheetInvokeItem(Guid questionSheetId, AnswerSheetEntity answerSheet) {
        String url = UrlUtility.format("QuestionSheets/{0}/Answer", questionSheetId);

        this.setRelativeUrl(url);

        this.setMethod("POST");

        this.setRequestBody(AnswerSerializer.serializeAnswerSheet(answerSheet, answerSheetFormat));
    }

    @Override
    protected Object deserializeResult(String resultData) throws Exception {
        // Code, Description and Score are required: getLong, getString and getInt throw
        // JSONException when a key is missing. AnswerSheetId is read through the optional helper
        // instead.
        JSONObject json = new JSONObject(resultData);
        Result result = new Result();

        result.code = json.getLong("Code");
        result.description = json.getString("Description");
        result.answerSheetId = JsonUtility.optGuid(json, "AnswerSheetId");
        result.score = json.getInt("Score");
        return result;
    }

    /**
     * Adds the answer sheet id and score to the code and description that deserializeResult fills
     * in through the inherited type.
     */
    public class Result extends HttpInvokeItemStandardOutput {
        public Guid answerSheetId;
        public int score;
    }
}
