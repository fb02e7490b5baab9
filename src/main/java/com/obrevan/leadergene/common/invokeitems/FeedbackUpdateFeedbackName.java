/*
 * Renames one feedback entry by POSTing a JSON body with the new title to a URL that carries its
 * id, then reads the numeric StatusCode from the reply.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import java.text.MessageFormat;

import org.json.JSONObject;

public class FeedbackUpdateFeedbackName extends HttpInvokeItem {
	public FeedbackUpdateFeedbackName (Guid id, String title) {
		// MessageFormat fills {0} with the id's string form.
		this.setRelativeUrl(MessageFormat.format("Feedback/UpdateFeedbackName/{0}", id));
		
		// write Request Body
		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("NewTitle").value(title);
		w.endObject();
		this.setRequestBody(w.close());
		
		this.setMethod("POST");
	}
	public int getOutput() {
		return (Integer)this.getResultObject();
	}
	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jOutput = new JSONObject(json);
		// optInt yields 0 when StatusCode is absent or not numeric.
		return jOutput.optInt("StatusCode");
	}
}
