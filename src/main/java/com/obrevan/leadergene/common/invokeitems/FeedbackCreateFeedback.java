/*
 * Creates a feedback by POSTing a JSON body built from a FeedbackCreateInfo: a FeedbackBaseInfo
 * object with creator, respondent, template, the OpenToCoach and OpenToManager flags, question
 * count and competencies, followed by a FeedbackItems array holding one object per item. The
 * reply's StatusCode, FeedbackId, FeedbackName and both expiry strings are copied into a
 * CreateFeedbackResult, which getOutput returns. FeedbackPreviewFeedback writes nearly the same
 * body.
 */
package com.obrevan.leadergene.common.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.obrevan.leadergene.common.entity.CreateFeedbackResult;
import com.obrevan.leadergene.common.entity.FeedbackCreateInfo;
import com.obrevan.leadergene.common.entity.FeedbackCreateItem;

import org.json.JSONObject;

public class FeedbackCreateFeedback extends HttpInvokeItem {

	public CreateFeedbackResult getOutput() {
		return (CreateFeedbackResult) this.getResultObject();
	}

	public FeedbackCreateFeedback(final FeedbackCreateInfo info) {
		final String func = "Feedback/CreateFeedback";
		this.setRelativeUrl(func);
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("FeedbackBaseInfo");
		jsonWriter.beginObject();
		jsonWriter.name("CreatorId").value(info.feedbackBaseInfo.creatorId);
		jsonWriter.name("CreatorRole").value(info.feedbackBaseInfo.creatorRole);
		jsonWriter.name("RespondentId").value(
				info.feedbackBaseInfo.respondentId);
		jsonWriter.name("TemplateId").value(info.feedbackBaseInfo.templateId);
		jsonWriter.name("RespondentName").value(
				info.feedbackBaseInfo.respondentName);
		jsonWriter.name("OpenToCoach").value(info.feedbackBaseInfo.openToCoach);
		jsonWriter.name("OpenToManager").value(
				info.feedbackBaseInfo.openToManager);
		jsonWriter.name("QuestionCount").value(
				info.feedbackBaseInfo.questionCount);
		// Competencies goes out as one value taken directly from feedbackBaseInfo, inside the
		// FeedbackBaseInfo object.
		jsonWriter.name("Competencies").value(info.feedbackBaseInfo.competencies);		
		jsonWriter.endObject();
		jsonWriter.name("FeedbackItems");
		jsonWriter.beginArray();
		// Items are written in list order, and each also carries its own Position field.
		for (FeedbackCreateItem item : info.feedbackCreateItem) {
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
		JSONObject jsonobject = new JSONObject(result);
		// Missing fields do not fail: optInt gives 0 and optString gives an empty string, so a
		// reply holding only StatusCode 0 still yields a filled result object.
		CreateFeedbackResult feedbackCreateResult = new CreateFeedbackResult();
		feedbackCreateResult.statusCode = jsonobject.optInt("StatusCode");
		feedbackCreateResult.feedbackId = JsonUtility.optGuid(jsonobject,
				"FeedbackId");
		feedbackCreateResult.feedbackName = jsonobject
				.optString("FeedbackName");
		feedbackCreateResult.expireTime = jsonobject.optString("ExpireTime");
		feedbackCreateResult.expireTimeDisplay = jsonobject
				.optString("ExpireTimeDisplay");

		return feedbackCreateResult;
	}
}
