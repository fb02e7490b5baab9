/*
 * Requests a given number of recommended messages with a GET and hands the array reply to
 * Message.deserialize. getOutput returns the resulting list.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.http.HttpInvokeItem;

import com.obrevan.leadergene.common.entity.Message;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public class UserRecommendedMessage extends HttpInvokeItem {
	/**
	 * Constructor
	 * @param messageCount, number of messages to request
	 */
	public UserRecommendedMessage(int messageCount) {
		// MessageFormat formats the int with locale grouping, so a count of 1000 becomes 1,000 in
		// an English locale.
		this.setRelativeUrl(MessageFormat.format("User/RecommendedMessage/{0}", messageCount));
		
		this.setMethod("GET");
	}
	@SuppressWarnings("unchecked")
	public ArrayList<Message> getOutput() {
		return (ArrayList<Message>)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONArray jOutput = new JSONArray(json);
		return Message.deserialize(jOutput);
	}
}
