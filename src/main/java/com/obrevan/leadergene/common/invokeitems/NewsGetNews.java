/*
 * Fetches one page of news items for a corporation in a given language. The reply is a bare JSON
 * array, which is parsed into a list of News.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class NewsGetNews extends HttpInvokeItem {
	// constructor
	public NewsGetNews(Guid corporationId, Locale language, int startIndex, int pageSize) {
		// set request url
		int languageCode = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(language))	{languageCode = 2052;}
		
		// The path segments are, in order, the corporation id, language code, start index and page
		// size. For example, simplified Chinese with startIndex 20 and pageSize 10 ends in
		// /News/2052/20/10.
		this.setRelativeUrl(UrlUtility.format("News/{0}/News/{1}/{2}/{3}", corporationId, languageCode, startIndex, pageSize));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	@SuppressWarnings("unchecked")
	public ArrayList<News> getOutput() {
		return (ArrayList<News>)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String jsonString) throws Exception {
		// The body must be a top-level array; an object here makes the JSONArray constructor
		// throw.
		JSONArray jNewses = new JSONArray(jsonString);
		return JsonParser.optNewses(jNewses);
	}
}
