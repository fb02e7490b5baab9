/*
 * Lists one user's reflections a page at a time, filtered by a status value, and parses the array
 * reply into Reflection entities.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ReflectionGetReflections extends HttpInvokeItem {
	/**
	 * These are the status values for the constructor's last argument. The constructor does not
	 * check that status is one of them.
	 */
	public static final int open = 0;
	public static final int closed = 1;
	
	public ReflectionGetReflections(Guid userId, int startIndex, int pageSize, int status) {
		// The path order is user id, start index, page size, then status. For example, (id, 0, 10,
		// closed) ends in /0/10/1.
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/Reflections/{1}/{2}/{3}", userId, startIndex, pageSize, status));
		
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
