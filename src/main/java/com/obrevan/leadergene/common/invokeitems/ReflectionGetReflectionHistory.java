/*
 * Pages through the comment history of one reflection. The reflection id, start index and page
 * size go into the GET path, and the array reply becomes a list of Comment.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.utils.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ReflectionGetReflectionHistory extends HttpInvokeItem {
	public ReflectionGetReflectionHistory(Guid reflectionId, int startIndex, int pageSize) {
		// For example, startIndex 0 and pageSize 20 produce the path
		// Reflections/{id}/History/0/20.
		this.setRelativeUrl(UrlUtility.format("Reflections/{0}/History/{1}/{2}", reflectionId, startIndex, pageSize));
		
		this.setMethod("GET");
		this.setRequestBody("");
	}
	@SuppressWarnings("unchecked")
	public ArrayList<Comment> getOutput() {
		return (ArrayList<Comment>)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		// The reply must be a top-level JSON array.
		JSONArray jComments = new JSONArray(json);
		return JsonParser.optComments(jComments);
	}
}
