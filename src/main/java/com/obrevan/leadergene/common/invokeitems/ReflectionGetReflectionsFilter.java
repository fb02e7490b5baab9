/*
 * Searches one user's reflections by keyword and status, a page at a time. Everything except the
 * user id is sent as query parameters, and the array reply is parsed into Reflection entities.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ReflectionGetReflectionsFilter extends HttpInvokeItem {
	/**
	 * These match the status values of the unfiltered listing.
	 */
	public static final int open = 0;
	public static final int closed = 1;
	
	public ReflectionGetReflectionsFilter(Guid userId, String searchKey, int startIndex, int pageSize, int status) {
		// The placeholder numbers do not follow the argument order. {1} is the keyword, {2} the
		// status, {3} the start index and {4} the page size, matched to the values listed after
		// the pattern.
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/Search?keyword={1}&status={2}&&startIndex={3}&pageSize={4}", userId, searchKey, status, startIndex, pageSize));
		
		this.setMethod("GET");
		this.setRequestBody("");
	}
	@SuppressWarnings("unchecked")
	public ArrayList<Reflection> getOutput() {
		return (ArrayList<Reflection>)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONArray jReflections = new JSONArray(json);
		return JsonParser.optReflections(jReflections);
	}
}
