/*
 * Fetches the feedback templates for one language with a GET and turns the reply's Templates array
 * into a list of FeedbackTemplate entities. The constructor puts the language code into the URL,
 * deserializeResult parses the body, and getOutput returns that list.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.FeedbackTemplate;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTemplates extends HttpInvokeItem {
	public FeedbackTemplates (Locale locale) {
		// LCID: 1033 English, 2052 Simplified Chinese
		int languageCode = 1033;
		// Only an exact match with simplified Chinese changes the code. Any other locale,
		// including null, keeps the default.
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) { languageCode = 2052; }
		this.setRelativeUrl(UrlUtility.format("Feedback/GetTemplates/{0}", languageCode));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	@SuppressWarnings("unchecked")
	public ArrayList<FeedbackTemplate> getOutput() {
		return (ArrayList<FeedbackTemplate>)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);

		// optJSONArray gives null when Templates is missing or is not an array, so that case
		// yields an empty list instead of an error.
		JSONArray jFeedbacks = jOutput.optJSONArray("Templates");
		if (jFeedbacks != null) {
			return JsonParser.optFeedbackTemplates(jFeedbacks);
		}
		else {
			return new ArrayList<FeedbackTemplate>();
		}
	}
}
