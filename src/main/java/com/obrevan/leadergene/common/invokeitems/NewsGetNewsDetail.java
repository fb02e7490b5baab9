/*
 * Fetches a single news item by corporation id and news id in the caller's language, and parses
 * the JSON object reply into a News entity.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.Locale;

import org.json.JSONObject;

public class NewsGetNewsDetail extends HttpInvokeItem {
	// constructor
	public NewsGetNewsDetail(Guid corporationId, Guid newsId, Locale language) {
		// set request url
		int languageCode = 1033;
		if (Locale.SIMPLIFIED_CHINESE.equals(language))	{languageCode = 2052;}
		
		// Here the language code comes after both ids, just before Detail, whereas the list
		// request puts it before the paging values.
		this.setRelativeUrl(UrlUtility.format("News/{0}/{1}/{2}/Detail", corporationId, newsId, languageCode));
		this.setMethod("GET");
		this.setRequestBody("");
	}
	public News getOutput() {
		return (News)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String jsonString) throws Exception {
		// The reply must be one JSON object; reading its fields is left to JsonParser.optNews.
		JSONObject jNews = new JSONObject(jsonString);
		return JsonParser.optNews(jNews);
	}
}
