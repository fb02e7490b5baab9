/*
 * Converts answers and answer sheets to and from JSON. A format object of boolean flags chooses
 * which fields are written. Each write operation comes as a pair: one overload creates its own
 * JsonWriter, and the other writes into a writer supplied by the caller. That second form lets
 * serializeAnswerSheet nest the Answers array and lets the list methods emit one object per
 * element into a shared stream. Reading goes the other way, through org.json objects with opt
 * getters, so absent keys fall back to defaults instead of failing.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.AnswerEntity;
import brand.standard.entities.AnswerSheetEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerSerializer {

    /**
     * Convenience entry point that supplies a fresh writer to the overload below and returns its
     * result.
     */
    public static String serializeAnswer(AnswerEntity answer, AnswerEntityFormat answerFormat) {
        JsonWriter writer = new JsonWriter();
        return serializeAnswer(writer, answer, answerFormat);
    }

    /**
     * Writes one answer object containing only the fields whose flag is set, in a fixed order from
     * Id to DurationInSeconds. A format with every flag false yields {}. Both answer and
     * answerFormat must be non-null.
     */
    public static String serializeAnswer(JsonWriter writer, AnswerEntity answer, AnswerEntityFormat answerFormat) {
        writer.beginObject();

        if (answerFormat.id) {
            writer.name("Id").value(answer.id);
        }

        if (answerFormat.questionId) {
            writer.name("QuestionId").value(answer.questionId);
        }

        if (answerFormat.answerSheetId) {
            writer.name("AnswerSheetId").value(answer.answerSheetId);
        }

        if (answerFormat.valueInt64) {
            writer.name("ValueInt64").value(answer.valueInt64);
        }

        if (answerFormat.valueString) {
            writer.name("ValueString").value(answer.valueString);
        }

        if (answerFormat.score) {
            writer.name("Score").value(answer.score);
        }

        if (answerFormat.metadata) {
            writer.name("Metadata").value(answer.metadata);
        }

        if (answerFormat.durationInSeconds) {
            writer.name("DurationInSeconds").value(answer.durationInSeconds);
        }

        writer.endObject();
        return writer.close();
    }

    public static String serializeAnswers(List<AnswerEntity> comments, AnswerEntityFormat answerFormat) {
        JsonWriter writer = new JsonWriter();
        return serializeAnswers(writer, comments, answerFormat);
    }

    /**
     * Writes a JSON array holding one object per answer, in list order. An empty list gives [],
     * and a null list throws when the loop starts.
     */
    public static String serializeAnswers(JsonWriter writer, List<AnswerEntity> comments, AnswerEntityFormat answerFormat) {
        writer.beginArray();

        for (AnswerEntity entity : comments) {
            serializeAnswer(writer, entity, answerFormat);
        }

        writer.endArray();
        return writer.close();
    }

    public static String serializeAnswerSheet(AnswerSheetEntity answerSheet, AnswerSheetEntityFormat answerSheetFormat) {
        JsonWriter writer = new JsonWriter();
        return serializeAnswerSheet(writer, answerSheet, answerSheetFormat);
    }

    /**
     * Writes the sheet's selected scalar fields first and the nested Answers array last, so the
     * answers appear after all other keys.
     */
    public static String serializeAnswerSheet(JsonWriter writer, AnswerSheetEntity answerSheet, AnswerSheetEntityFormat answerSheetFormat) {
        writer.beginObject();

        if (answerSheetFormat.id) {
            writer.name("Id").value(answerSheet.id);
        }

        if (answerSheetFormat.accountId) {
            writer.name("AccountId").value(answerSheet.accountId);
        }

        if (answerSheetFormat.clientInstallationId) {
            writer.name("ClientInstallationId").value(answerSheet.clientInstallationId);
        }

        if (answerSheetFormat.questionSheetId) {
            writer.name("QuestionSheetId").value(answerSheet.questionSheetId);
        }

        // The date goes through DateTimeUtility.getDateTimeString. deserializeAnswerSheet reads it
        // back with covertStringToDate, so the two must agree on the text format.
        if (answerSheetFormat.createdDate) {
            writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(answerSheet.createdDate));
        }

        if (answerSheetFormat.score) {
            writer.name("Score").value(answerSheet.score);
        }

        if (answerSheetFormat.metadata) {
            writer.name("Metadata").value(answerSheet.metadata);
        }

        if (answerSheetFormat.name) {
            writer.name("Name").value(answerSheet.name);
        }

        if (answerSheetFormat.description) {
            writer.name("Description").value(answerSheet.description);
        }

        // Unlike the boolean flags, the answers field is switched on by being non-null. When it is
        // set, answerSheet.answers must be non-null too.
        if (answerSheetFormat.answers != null) {
            writer.name("Answers");
            serializeAnswers(writer, answerSheet.answers, answerSheetFormat.answers);
        }

        writer.endObject();
        return writer.close();
    }

    public static String serializeAnswerSheets(List<AnswerSheetEntity> answerSheets, AnswerSheetEntityFormat answerSheetFormat) {
        JsonWriter writer = new JsonWriter();
        return serializeAnswerSheets(writer, answerSheets, answerSheetFormat);
    }

    public static String serializeAnswerSheets(JsonWriter writer, List<AnswerSheetEntity> answerSheets, AnswerSheetEntityFormat answerSheetFormat) {
        writer.beginArray();

        for(AnswerSheetEntity answersheet : answerSheets) {
            serializeAnswerSheet(writer, answersheet, answerSheetFormat);
        }

        writer.endArray();
        return writer.close();
    }

    /**
     * Reads an answer sheet. Through the org.json opt getters, missing numbers become 0 and
     * missing strings become "". Guid fields go through JsonUtility.optGuid, and the created date
     * can throw ParseException.
     */
    public static AnswerSheetEntity deserializeAnswerSheet(JSONObject json) throws ParseException {
        AnswerSheetEntity answerSheet = new AnswerSheetEntity();

        answerSheet.id = JsonUtility.optGuid(json, "Id");
        answerSheet.questionSheetId = JsonUtility.optGuid(json, "QuestionSheetId");
        answerSheet.score = json.optInt("Score");
        answerSheet.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
        answerSheet.metadata = json.optString("Metadata");
        answerSheet.name = json.optString("Name");
        answerSheet.description = json.optString("Description");
        answerSheet.accountId = JsonUtility.optGuid(json, "AccountId");
        answerSheet.languageId = json.optInt("LanguageId");
        answerSheet.clientInstallationId = JsonUtility.optGuid(json, "ClientInstallationId");

        // A missing or non-array Answers value leaves an empty list rather than null.
        JSONArray jsonAnswers = json.optJSONArray("Answers");
        answerSheet.answers = new ArrayList<AnswerEntity>();
        for (int i = 0; jsonAnswers != null && i < jsonAnswers.length(); i++) {
            JSONObject jsonAnswer = jsonAnswers.optJSONObject(i);
            answerSheet.answers.add(deserializeAnswer(jsonAnswer));
        }

        return answerSheet;
    }

    /**
     * Missing numeric keys give 0 and missing string keys give "". No exception is declared, since
     * this method does no date parsing.
     */
    public static AnswerEntity deserializeAnswer(JSONObject json) {
        AnswerEntity answerEntity = new AnswerEntity();

        answerEntity.id = JsonUtility.optGuid(json, "Id");
        answerEntity.answerSheetId = JsonUtility.optGuid(json, "AnswerSheetId");
        answerEntity.questionId = JsonUtility.optGuid(json, "QuestionId");
        answerEntity.durationInSeconds = json.optInt("DurationInSeconds");
        answerEntity.valueInt64 = json.optLong("ValueInt64");
        answerEntity.valueString = json.optString("ValueString");
        answerEntity.score = json.optInt("Score");
        answerEntity.metadata = json.optString("Metadata");
        return answerEntity;
    }

    /**
     * Parses each element in order, so the output list keeps the array's order. A null array
     * throws on length().
     */
    public static ArrayList<AnswerSheetEntity> deserializeAnswerSheets(JSONArray json) throws ParseException {
        ArrayList<AnswerSheetEntity> answerSheets = new ArrayList<AnswerSheetEntity>();

        for (int i = 0; i < json.length(); i++) {
            answerSheets.add(deserializeAnswerSheet(json.optJSONObject(i)));
        }

        return answerSheets;
    }

    public static ArrayList<AnswerEntity> deserializeAnswers(JSONArray jsonArray) {
        ArrayList<AnswerEntity> answers = new ArrayList<AnswerEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            answers.add(deserializeAnswer(jsonArray.optJSONObject(i)));
        }

        return answers;
    }

}
