/*
 * Loads the feedback template question types by GET, the path ending in 2052 for a locale equal to
 * SIMPLIFIED_CHINESE and 1033 otherwise, and unwraps the TemplateQuestionTypes array of the reply
 * into FeedbackTemplateQuestionTypes entries.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackGetTemplateQuestionTypes extends HttpInvokeItem {
	public ArrayList<FeedbackTemplateQuestionTypes> getOutput() {
		return (ArrayList<FeedbackTemplateQuestionTypes>)this.getResultObject();
	}
	
	public FeedbackGetTemplateQuestionTypes(Locale locale) {
		int lang = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			lang = 2052;
		}
		String func = "Feedback/GetTemplateQuestionType/{0}";
		this.setRelativeUrl(UrlUtility.format(func, lang));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	
	@Override
	protected Object deserializeResult(String result) throws Exception {
		JSONObject jo = new JSONObject(result);
		JSONArray array = jo.optJSONArray("TemplateQuestionTypes");
		// If TemplateQuestionTypes is missing or not an array, optJSONArray gives null and an
		// empty list is returned.
		if(array != null) {
			return JsonParser.optFeedbackGetTemplateQuestionTypes(array);
		} else {
			return new ArrayList<FeedbackTemplateQuestionTypes>();
		}
	}
}
