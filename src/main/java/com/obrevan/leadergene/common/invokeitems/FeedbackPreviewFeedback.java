/*
 * Builds a feedback preview by POSTing the same FeedbackBaseInfo object and FeedbackItems array
 * that FeedbackCreateFeedback sends, then returns the reply body as a raw String with no JSON
 * parsing. The request path is picked from the locale, and getOutput casts the stored result back
 * to String.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.FeedbackCreateInfo;
import com.obrevan.leadergene.common.entity.FeedbackCreateItem;

import java.util.Locale;

public class FeedbackPreviewFeedback extends HttpInvokeItem {
	public String getOutput() {
		return (String) this.getResultObject();
	}

	public FeedbackPreviewFeedback(FeedbackCreateInfo feedbackCreateInfo,
			Locale locale) {
		// This path starts with a slash and has no placeholder; the locale alone chooses between
		// the two literal paths, and a null locale takes the 1033 one.
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			this.setRelativeUrl("/fbp/PreviewFeedback/2052");
		} else {
			this.setRelativeUrl("/fbp/PreviewFeedback/1033");
		}
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("FeedbackBaseInfo");
		jsonWriter.beginObject();
		jsonWriter.name("CreatorId").value(
				feedbackCreateInfo.feedbackBaseInfo.creatorId);
		jsonWriter.name("CreatorRole").value(
				feedbackCreateInfo.feedbackBaseInfo.creatorRole);
		jsonWriter.name("RespondentId").value(
				feedbackCreateInfo.feedbackBaseInfo.respondentId);
		jsonWriter.name("TemplateId").value(
				feedbackCreateInfo.feedbackBaseInfo.templateId);
		jsonWriter.name("RespondentName").value(
				feedbackCreateInfo.feedbackBaseInfo.respondentName);
		jsonWriter.name("OpenToCoach").value(
				feedbackCreateInfo.feedbackBaseInfo.openToCoach);
		jsonWriter.name("OpenToManager").value(
				feedbackCreateInfo.feedbackBaseInfo.openToManager);
		jsonWriter.name("QuestionCount").value(
				feedbackCreateInfo.feedbackBaseInfo.questionCount);

		// FeedbackBaseInfo closes right after QuestionCount, so no Competencies value is sent,
		// unlike the create request.
		jsonWriter.endObject();
		jsonWriter.name("FeedbackItems");
		jsonWriter.beginArray();
		for (FeedbackCreateItem item : feedbackCreateInfo.feedbackCreateItem) {
			jsonWriter.beginObject();
			jsonWriter.name("Position").value(item.position);
			jsonWriter.name("Title").value(item.title);
			jsonWriter.name("QuestionTypeId").value(item.questionTypeId);
			jsonWriter.name("QuestionKind").value(item.questionKind);
			jsonWriter.endObject();
		}
		jsonWriter.endArray();
		jsonWriter.endObject();
		this.setRequestBody(jsonWriter.close());
		this.setMethod("POST");
	}

	@Override
	protected Object deserializeResult(String result) throws Exception {
		// The body is returned unchanged, so the caller gets whatever text the server sent, an
		// empty string included.
		return result;
	}
}
