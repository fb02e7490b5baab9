/*
 * Converts question families, questions and question sheets between entity objects and JSON,
 * writing through a JsonWriter and reading from org.json objects. Each serializer checks a format
 * object whose boolean flags decide which keys are written, always in a fixed order, and a sheet
 * nests its question list using the format's QuestionsFormat. Overloads without a writer create
 * one, delegate to the writer-taking version and return the text from close(). The writer-taking
 * versions can be called inside an open array or object, so several entities share one writer.
 * Deserializers read the same keys back with opt accessors, so absent keys become zero, empty
 * strings or whatever optGuid yields.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.QuestionEntity;
import brand.standard.entities.QuestionFamilyEntity;
import brand.standard.entities.QuestionSheetEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionSerializer
{
	// QuestionFamilyEntity
	public static void serializeQuestionFamilies(JsonWriter writer,
			List<QuestionFamilyEntity> questionFamilies,
			QuestionFamilyEntityFormat questionFamilyFormat)
	{
		// Writes one object per family into a single array, in list order. The writer is not
		// closed here, so the caller can keep writing or close it.
		writer.beginArray();
		for (QuestionFamilyEntity family : questionFamilies)
			serializeQuestionFamily(writer, family, questionFamilyFormat);
		writer.endArray();
	}

	public static void serializeQuestionFamily(JsonWriter writer,
			QuestionFamilyEntity questionFamily,
			QuestionFamilyEntityFormat questionFamilyFormat)
	{
        writer.beginObject();
        // Only keys whose flag is true are written, so a format with every flag false writes an
        // object with no keys.
        if (questionFamilyFormat.Id)
        	writer.name("Id").value(questionFamily.id);
        if (questionFamilyFormat.BrandId)
        	writer.name("BrandId").value(questionFamily.brandId);
        if (questionFamilyFormat.Metadata)
        	writer.name("Metadata").value(questionFamily.metadata);
        writer.endObject();
	}
	public static QuestionFamilyEntity deserializeQuestionFamily(JSONObject jsonValue)
	{
		// Missing keys are tolerated: optString returns an empty string for an absent Metadata,
		// and the Guid fields take whatever JsonUtility.optGuid returns for an absent key.
		QuestionFamilyEntity family = new QuestionFamilyEntity();
		family.id = JsonUtility.optGuid(jsonValue, "Id");
		family.brandId = JsonUtility.optGuid(jsonValue, "BrandId");
		family.metadata = jsonValue.optString("Metadata");
		return family;
	}
	public static List<QuestionFamilyEntity> deserializeQuestionFamilies(JSONArray jsonArray)
	{
		List<QuestionFamilyEntity> families = new ArrayList<QuestionFamilyEntity>();
		// Each element is expected to be a JSON object; optJSONObject gives null for any other
		// element, and that null is passed on to deserializeQuestionFamily.
		for(int i=0;i<jsonArray.length();i++)
		{
			JSONObject json = jsonArray.optJSONObject(i);
			families.add(deserializeQuestionFamily(json));
		}
		return families;
	}
	// QuestionEntity
	public static String serializeQuestion(QuestionEntity question,
			QuestionEntityFormat questionFormat)
	{
		// A fresh writer per call, so the returned string holds only this one question.
		JsonWriter writer = new JsonWriter();
		return serializeQuestion(writer, question, questionFormat);
	}
	
	public static String serializeQuestion(JsonWriter writer, QuestionEntity question,
			QuestionEntityFormat questionFormat)
	{
        writer.beginObject();
        // Keys come out in this fixed order. For example, a format with only Id and Score set
        // yields an object with Id followed by Score.
        if (questionFormat.Id)
        	writer.name("Id").value(question.id);
        if (questionFormat.QuestionSheetId)
        	writer.name("QuestionSheetId").value(question.questionSheetId);
        if (questionFormat.Type)
        	writer.name("Type").value(question.type);
        if (questionFormat.Score)
        	writer.name("Score").value(question.score);
        if (questionFormat.Position)
        	writer.name("Position").value(question.position);
        if (questionFormat.AnswerInt64)
        	writer.name("AnswerInt64").value(question.answerInt64);
        if (questionFormat.AnswerString)
        	writer.name("AnswerString").value(question.answerString);
        if (questionFormat.Metadata)
        	writer.name("Metadata").value(question.metadata);
        writer.endObject();

        // The returned string is whatever close() yields for the writer that was passed in.
        return writer.close();
	}

	public static String serializeQuestions(List<brand.standard.entities.QuestionEntity> questions,
			QuestionEntityFormat questionFormat)
	{
		JsonWriter writer = new JsonWriter();
		return serializeQuestions(writer, questions, questionFormat);
	}

	public static String serializeQuestions(JsonWriter writer,
			List<brand.standard.entities.QuestionEntity> questions,
			QuestionEntityFormat questionFormat)
	{
        // Each question is written into the same open array. The string returned for each question
        // is ignored, and only the final close() result is returned.
        writer.beginArray();
        for (brand.standard.entities.QuestionEntity question : questions)
        	serializeQuestion(writer, question, questionFormat);
        writer.endArray();
        return writer.close();
	}

	public static QuestionEntity deserializeQuestion(JSONObject json)
	{
		QuestionEntity question = new QuestionEntity();
		question.id = JsonUtility.optGuid(json,"Id");
		question.questionSheetId = JsonUtility.optGuid(json, "QuestionSheetId");
		// optInt and optLong return 0 for absent or unconvertible keys, so a missing Score,
		// Position, Type or AnswerInt64 reads as 0.
		question.score = json.optInt("Score");
		question.position = json.optInt("Position");
		question.type = json.optInt("Type");
		question.answerInt64 = json.optLong("AnswerInt64");
		question.answerString = json.optString("AnswerString");
		question.metadata = json.optString("Metadata");
		return question;
	}
	
	public static String serializeQuestionSheet(QuestionSheetEntity questionSheet,
			QuestionSheetEntityFormat questionSheetFormat)
	{
        JsonWriter writer = new JsonWriter();
        serializeQuestionSheet(writer, questionSheet, questionSheetFormat);
        return writer.close();
	}

	public static String serializeQuestionSheet(JsonWriter writer, QuestionSheetEntity questionSheet,
			QuestionSheetEntityFormat questionSheetFormat)
	{
		writer.beginObject();
        if (questionSheetFormat.Id)
        	writer.name("Id").value(questionSheet.id);
        if (questionSheetFormat.QuestionSheetFamilyId)
        	writer.name("QuestionSheetFamilyId").value(questionSheet.questionSheetFamilyId);
        if (questionSheetFormat.Score)
        	writer.name("Score").value(questionSheet.score);
        // Dates are written as strings from DateTimeUtility.getDateTimeString, which is the form
        // deserializeQuestionSheet hands back to covertStringToDate.
        if (questionSheetFormat.BeginDate)
        	writer.name("BeginDate").value(DateTimeUtility.getDateTimeString(questionSheet.beginDate));
        if (questionSheetFormat.EndDate)
        	writer.name("EndDate").value(DateTimeUtility.getDateTimeString(questionSheet.endDate));
        if (questionSheetFormat.CreatedDate)
        	writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(questionSheet.createdDate));
        if (questionSheetFormat.State)
        	writer.name("State").value(questionSheet.state);
        if (questionSheetFormat.Position)
        	writer.name("Position").value(questionSheet.position);
        if (questionSheetFormat.Metadata)
        	writer.name("Metadata").value(questionSheet.metadata);
        // The nested list becomes the value of the Questions key and is written with the separate
        // QuestionsFormat, so question fields are filtered independently of the sheet's own flags.
        if (questionSheetFormat.Questions)
        {
        	writer.name("Questions");
            serializeQuestions(writer, questionSheet.questions,
            		questionSheetFormat.QuestionsFormat);
        }
        writer.endObject();
        return writer.close();
	}
	
	public static String serializeQuestionSheets(List<QuestionSheetEntity> questionSheets,
			QuestionSheetEntityFormat questionSheetFormat)
	{
        JsonWriter writer = new JsonWriter();
        return serializeQuestionSheets(writer, questionSheets, questionSheetFormat);
	}

	public static String serializeQuestionSheets(JsonWriter writer, List<QuestionSheetEntity> questionSheets,
			QuestionSheetEntityFormat questionSheetFormat)
	{
        // Every sheet goes into one array on the shared writer, each written with the same format.
        writer.beginArray();
        for (QuestionSheetEntity questionSheet : questionSheets)
        	serializeQuestionSheet(writer, questionSheet, questionSheetFormat);
        writer.endArray();
        return writer.close();
	}

	public static QuestionSheetEntity deserializeQuestionSheet(JSONObject json) throws ParseException
	{
		// Fills the scalar fields and dates from the same keys the serializer writes. The
		// Questions key is not read here.
		QuestionSheetEntity questionSheet = new QuestionSheetEntity();
        questionSheet.id = JsonUtility.optGuid(json, "Id");
        questionSheet.score = json.optInt("Score");
        questionSheet.position = json.optInt("Position");
        questionSheet.metadata = json.optString("Metadata");
        // If covertStringToDate cannot parse a date, it throws ParseException, and this method
        // ends without returning a sheet.
        questionSheet.beginDate = DateTimeUtility.covertStringToDate(json.optString("BeginDate"));
        questionSheet.endDate = DateTimeUtility.covertStringToDate(json.optString("EndDate"));
        questionSheet.state = json.optLong("State");
        questionSheet.questionSheetFamilyId = JsonUtility.optGuid(json, "QuestionSheetFamilyId");
        questionSheet.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
        return questionSheet;
	}

	public static ArrayList<QuestionSheetEntity> deserializeQuestionSheets(JSONArray json) throws ParseException
	{
		ArrayList<QuestionSheetEntity> questionSheets = new ArrayList<QuestionSheetEntity>();
        // A ParseException from any element propagates out, so no partial list is returned.
        for (int i = 0; i < json.length(); i++)
            questionSheets.add(deserializeQuestionSheet(json.optJSONObject(i)));
        return questionSheets;
	}
}
