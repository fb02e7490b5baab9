package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.FeedbackEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes feedback through JsonWriter under per-field flags and reads it back from org.json
 * objects. The instance method only wraps the static one.
 */
public class FeedbackSerializer {
	public FeedbackSerializer() {
	}

	/**
	 * Serializes a feedback to a JSON string.
	 * 
	 * @param feedback
	 *            The feedback.
	 * @param feedbackFormat
	 *            The feedback format.
	 * @return The JSON representing the feedback.
	 */

	public String serializeFeedback(FeedbackEntity feedback, FeedbackEntityFormat feedbackFormat) {
		JsonWriter writer = new JsonWriter();
		FeedbackSerializer.serializeFeedback(writer, feedback, feedbackFormat);
		return writer.close();
	}

	/**
	 * Serializes a feedback to a JSON object using the given writer.
	 * 
	 * @param writer
	 *            The writer.
	 * @param feedback
	 *            The feedback.
	 * @param feedbackFormat
	 *            The feedback format.
	 */
	public static void serializeFeedback(JsonWriter writer, FeedbackEntity feedback, FeedbackEntityFormat feedbackFormat) {
		writer.beginObject();
		if (feedbackFormat.Id) {
			writer.name("Id").value(feedback.id);
		}
		if (feedbackFormat.FeedbackFamilyId) {
			writer.name("FeedbackFamilyId").value(feedback.feedbackFamilyId);
		}
		if (feedbackFormat.AccountId) {
			writer.name("AccountId").value(feedback.accountId);
		}
		if (feedbackFormat.Content) {
			writer.name("Content").value(feedback.content);
		}
		if (feedbackFormat.State) {
			writer.name("State").value(feedback.state);
		}
		if (feedbackFormat.Comments) {
			writer.name("Comments").value(feedback.comments);
		}
		if (feedbackFormat.Metadata) {
			writer.name("Metadata").value(feedback.metadata);
		}
		if (feedbackFormat.CreatedDate) {
			writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(feedback.createdDate));
		}
		if (feedbackFormat.LastModifiedDate) {
			writer.name("LastModifiedDate").value(DateTimeUtility.getDateTimeString(feedback.lastModifiedDate));
		}
		// The key is "DeleteDate", and deserializeFeedback reads the same key, so both must change
		// together.
		if (feedbackFormat.DeletedDate) {
			writer.name("DeleteDate").value(DateTimeUtility.getDateTimeString(feedback.deletedDate));
		}
		// Written whenever the flag is set, with no null check on feedback.account or
		// AccountFormat, unlike Owner in CommentSerializer.
		if (feedbackFormat.Account) {
			writer.name("Account");
			AccountSerializer.serializeAccount(writer, feedback.account, feedbackFormat.AccountFormat);
		}
		writer.endObject();
	}

	/**
	 * Serializes a list of FeedbackEntity objects to a JSON string.
	 * 
	 * @param feedbacks
	 *            The list of FeedbackEntity.
	 * @param feedbackFormat
	 *            The feedback format.
	 * @return The JSON representing the feedbacks.
	 */
	public static String serializeFeedbacks(List<FeedbackEntity> feedbacks, FeedbackEntityFormat feedbackFormat) {
		JsonWriter writer = new JsonWriter();
		serializeFeedbacks(writer, feedbacks, feedbackFormat);
		return writer.close();
	}

	/**
	 * Serializes a list of FeedbackEntity objects to a JSON array using the
	 * given writer.
	 * 
	 * @param writer
	 *            The writer.
	 * @param feedbacks
	 *            The list of FeedbackEntity.
	 * @param feedbackFormat
	 *            The feedback format.
	 */
	public static void serializeFeedbacks(JsonWriter writer, List<FeedbackEntity> feedbacks, FeedbackEntityFormat feedbackFormat) {
		writer.beginArray();
		for (FeedbackEntity feedback : feedbacks) {
			serializeFeedback(writer, feedback, feedbackFormat);
		}
		writer.endArray();
	}

	/**
	 * Deserializes feedbacks from a JSON array.
	 * 
	 * @param json
	 *            The JSON array.
	 * @return The list of feedbacks.
	 * @throws Exception
	 *             If a feedback cannot be deserialized.
	 */
	public static ArrayList<FeedbackEntity> deserializeFeedbacks(JSONArray json) throws Exception {
		ArrayList<FeedbackEntity> feedbacks = new ArrayList<FeedbackEntity>();
		// A null array is not accepted. The first item that throws aborts the whole list; no
		// partial result is returned.
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonItem = json.optJSONObject(i);
			feedbacks.add(FeedbackSerializer.deserializeFeedback(jsonItem));
		}
		return feedbacks;
	}

	/**
	 * Deserializes a feedback from a JSON object.
	 * 
	 * @param json
	 *            The JSON object.
	 * @return The feedback.
	 * @throws Exception
	 *             If the state is missing or a date cannot be parsed.
	 */
	public static FeedbackEntity deserializeFeedback(JSONObject json) throws Exception {
		FeedbackEntity feedback = new FeedbackEntity();
		feedback.id = JsonUtility.optGuid(json, "Id");
		feedback.feedbackFamilyId = JsonUtility.optGuid(json, "FeedbackFamilyId");
		feedback.accountId = JsonUtility.optGuid(json, "AccountId");
		feedback.content = json.optString("Content");
		// getLong throws JSONException when State is absent or not a number, unlike the opt reads
		// around it, which fall back to defaults.
		feedback.state = json.getLong("State");
		feedback.comments = json.optString("Comments");
		feedback.metadata = json.optString("Metadata");
		feedback.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
		feedback.lastModifiedDate = DateTimeUtility.covertStringToDate(json.optString("LastModifiedDate"));
		feedback.deletedDate = DateTimeUtility.covertStringToDate(json.optString("DeleteDate"));
		// Receives null when Account is absent or not an object; what happens then is up to
		// AccountSerializer.
		feedback.account = AccountSerializer.deserializeAccount(json.optJSONObject("Account"));
		return feedback;
	}
}
