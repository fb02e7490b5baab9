/*
 * Asks for the questions of a set of competencies by POSTing their ids as a bare JSON array to a
 * path ending in a locale-derived number, 2052 for SIMPLIFIED_CHINESE and 1033 otherwise. The
 * CompetencyQuestions array of the reply is then unwrapped into FeedbackCompetencyQuestion
 * entries.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackGetCompetencyQuestions extends HttpInvokeItem {

	public ArrayList<FeedbackCompetencyQuestion> getOutput() {
		return (ArrayList<FeedbackCompetencyQuestion>) this.getResultObject();
	}

	public FeedbackGetCompetencyQuestions(
			ArrayList<Guid> CompetencyIds, Locale locale) {
		int lang = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			lang = 2052;
		}
		String func = "Feedback/GetCompetencyQuestions/{0}";
		this.setRelativeUrl(UrlUtility.format(func, lang));
		// Ids are written in list order; an empty list sends an empty array, and a null list
		// throws NullPointerException at size().
		int size = CompetencyIds.size();
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginArray();

		for (int i = 0; i < size; ++i) {
			jsonWriter.value(CompetencyIds.get(i));
		}
		jsonWriter.endArray();
		this.setRequestBody(jsonWriter.close());
		this.setMethod("POST");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		JSONObject jsonobject = new JSONObject(result);
		JSONArray array=jsonobject.optJSONArray("CompetencyQuestions");
		// A reply without a CompetencyQuestions array gives an empty list rather than null.
		if (array != null) {
			return JsonParser.optFeedbackCompetencyQuestions(array);
		} else {
			return new ArrayList<FeedbackCompetencyQuestion>();
		}
	}
}
