/*
 * Converts comment-related entities to and from JSON. Comment families, comments and comment
 * targets are written through a shared JsonWriter, and a format object of boolean flags chooses
 * which keys appear. Comments and comment targets are read back from org.json objects. Each list
 * method opens an array, hands every element to the single-item method and closes the array, so
 * the writer must be at a point where a value is allowed. Comments nest recursively in both
 * directions, and the static methods share no state.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.CommentEntity;
import brand.standard.entities.CommentFamilyEntity;
import brand.standard.entities.CommentTargetEntity;
import brand.standard.entities.CommentTargetType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentSerializer {

	public static void serializeCommentFamilies(JsonWriter writer, List<CommentFamilyEntity> commentFamilies,
			CommentFamilyEntityFormat commentFamilyFormat) {
		// Each family becomes one object in the array, and an empty list yields an empty array.
		writer.beginArray();
		for (CommentFamilyEntity commentFamily : commentFamilies) {
			serializeCommentFamily(writer, commentFamily, commentFamilyFormat);
		}
		writer.endArray();
	}

	public static void serializeCommentFamily(JsonWriter writer, CommentFamilyEntity commentFamily,
			CommentFamilyEntityFormat commentFamilyFormat) {
		// Only keys whose flag is set in the format are written, so a format with every flag false
		// produces an empty object.
		writer.beginObject();
		if (commentFamilyFormat.id) {
			writer.name("Id").value(commentFamily.id);
		}
		if (commentFamilyFormat.brandId) {
			writer.name("BrandId").value(commentFamily.brandId);
		}
		if (commentFamilyFormat.position) {
			writer.name("Position").value(commentFamily.position);
		}
		if (commentFamilyFormat.metadata) {
			writer.name("Metadata").value(commentFamily.metadata);
		}
		writer.endObject();
	}

	public static void serializeComment(JsonWriter writer, CommentEntity comment, CommentEntityFormat commentFormat) {
		writer.beginObject();
		if (commentFormat.id) {
			writer.name("Id").value(comment.id);
		}
		if (commentFormat.ownerId) {
			writer.name("OwnerId").value(comment.ownerId);
		}
		if (commentFormat.commentTargetId) {
			writer.name("CommentTargetId").value(comment.commentTargetId);
		}
		if (commentFormat.createdDate) {
			// Dates are written as strings via DateTimeUtility.getDateTimeString, and
			// deserializeComment reads them back with covertStringToDate.
			writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(comment.createdDate));
		}
		if (commentFormat.lastDescendantCreatedDate) {
			writer.name("LastDescendantCreatedDate").value(
					DateTimeUtility.getDateTimeString(comment.lastDescendantCreatedDate));
		}
		if (commentFormat.parentId) {
			writer.name("ParentId").value(comment.parentId);
		}
		if (commentFormat.text) {
			writer.name("Text").value(comment.text);
		}
		if (commentFormat.number) {
			writer.name("Number").value(comment.number);
		}
		if (commentFormat.image) {
			writer.name("Image").value(comment.image);
		}
		if (commentFormat.audio) {
			writer.name("Audio").value(comment.audio);
		}
		if (commentFormat.video) {
			writer.name("Video").value(comment.video);
		}
		if (commentFormat.locationDetected) {
			writer.name("LocationDetected").value(comment.locationDetected);
		}
		if (commentFormat.longitude) {
			writer.name("Longitude").value(comment.longitude);
		}
		if (commentFormat.latitude) {
			writer.name("Latitude").value(comment.latitude);
		}
		if (commentFormat.status) {
			writer.name("Status").value(comment.status);
		}
		if (commentFormat.metadata) {
			writer.name("Metadata").value(comment.metadata);
		}
		// Owner is nested only when the format asks for it and the comment carries an owner;
		// otherwise the key is left out entirely rather than written as null.
		if (commentFormat.ownerFormat != null && comment.owner != null) {
			writer.name("Owner");
			AccountSerializer.serializeAccount(writer, comment.owner, commentFormat.ownerFormat);
		}
		// Child comments are written recursively with childCommentsFormat, so the chain of nested
		// formats limits the nesting depth. A format whose childCommentsFormat is null stops at
		// that level, and a comment with null childComments emits no key.
		if (commentFormat.childCommentsFormat != null && comment.childComments != null) {
			writer.name("ChildComments");
			serializeComments(writer, comment.childComments, commentFormat.childCommentsFormat);
		}
		writer.endObject();
	}

	public static void serializeComments(JsonWriter writer, List<CommentEntity> comments, CommentEntityFormat commentFormat) {
		writer.beginArray();
		for (CommentEntity comment : comments) {
			serializeComment(writer, comment, commentFormat);
		}
		writer.endArray();
	}

	/**
	 * Every key is read with an opt accessor, so missing keys yield org.json defaults: an empty
	 * string for Text and Metadata, 0 for Number, the counts, the coordinates and Status, and
	 * false for LocationDetected. DescendantCount, ChildCount, CommentTarget and Parent are read
	 * here, although serializeComment never writes them. A ParseException from covertStringToDate
	 * propagates to the caller.
	 */
	public static CommentEntity deserializeComment(JSONObject json) throws ParseException {
		CommentEntity commentEntity = new CommentEntity();
		commentEntity.id = JsonUtility.optGuid(json, "Id");
		commentEntity.ownerId = JsonUtility.optGuid(json, "OwnerId");
		commentEntity.owner = AccountSerializer.deserializeAccount(json.optJSONObject("Owner"));
		commentEntity.commentTargetId = JsonUtility.optGuid(json, "CommentTargetId");
		// CommentTarget is decoded only when it is present as an object; otherwise the field keeps
		// the value the new entity gave it.
		if (json.optJSONObject("CommentTarget") != null) {
			commentEntity.CommentTarget = deserializeCommentTarget(json.optJSONObject("CommentTarget"));
		}
		commentEntity.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
		commentEntity.lastDescendantCreatedDate = DateTimeUtility.covertStringToDate(json
				.optString("LastDescendantCreatedDate"));
		commentEntity.parentId = JsonUtility.optGuid(json, "ParentId");
		// Parent is decoded recursively with this same method, so a JSON chain of ancestors
		// becomes a chain of entities.
		if (json.optJSONObject("Parent") != null) {
			commentEntity.parent = deserializeComment(json.optJSONObject("Parent"));
		}
		commentEntity.text = json.optString("Text");
		commentEntity.number = json.optLong("Number");
		commentEntity.descendantCount = json.optLong("DescendantCount");
		commentEntity.childCount = json.optLong("ChildCount");
		commentEntity.image = JsonUtility.optGuid(json, "Image");
		commentEntity.audio = JsonUtility.optGuid(json, "Audio");
		commentEntity.video = JsonUtility.optGuid(json, "Video");
		commentEntity.locationDetected = json.optBoolean("LocationDetected");
		commentEntity.longitude = json.optLong("Longitude");
		commentEntity.latitude = json.optLong("Latitude");
		commentEntity.status = json.optLong("Status");
		commentEntity.metadata = json.optString("Metadata");
		// A missing ChildComments array becomes an empty list, so childComments is never null
		// after this call.
		commentEntity.childComments = deserializeComments(json.optJSONArray("ChildComments"));
		return commentEntity;
	}
	
	
	public static void serializeCommentTarget(JsonWriter writer, CommentTargetEntity commentTarget,
			CommentTargetEntityFormat commentTargetFormat) {
		writer.beginObject();
		if (commentTargetFormat.id) {
			writer.name("Id").value(commentTarget.id);
		}
		if (commentTargetFormat.commentFamilyId) {
			writer.name("CommentFamilyId").value(commentTarget.commentFamilyId);
		}

		if (commentTargetFormat.targetType) {
			// The enum is written as its integer getValue(), the same form that
			// deserializeCommentTarget compares against.
			writer.name("TargetType").value(commentTarget.targetType.getValue());
		}

		if (commentTargetFormat.targetId1) {
			writer.name("TargetId1").value(commentTarget.targetId1);
		}

		if (commentTargetFormat.targetId2) {
			writer.name("TargetId2").value(commentTarget.targetId2);
		}

		if (commentTargetFormat.commentCount) {
			writer.name("CommentCount").value(commentTarget.commentCount);
		}

		if (commentTargetFormat.metadata) {
			writer.name("Metadata").value(commentTarget.metadata);
		}

		writer.endObject();
	}

	public static void serializeCommentTargets(JsonWriter writer, List<CommentTargetEntity> commentTargets,
			CommentTargetEntityFormat commentTargetFormat) {
		writer.beginArray();
		for (CommentTargetEntity commentTarget : commentTargets) {
			serializeCommentTarget(writer, commentTarget, commentTargetFormat);
		}
		writer.endArray();
	}
	

	public static CommentTargetEntity deserializeCommentTarget(JSONObject jsonObject) {
		CommentTargetEntity commentTargetEntity = new CommentTargetEntity();
		commentTargetEntity.id = JsonUtility.optGuid(jsonObject, "Id");
		commentTargetEntity.commentFamilyId = JsonUtility.optGuid(jsonObject, "CommentFamilyId");
		// optInt gives 0 when TargetType is absent. Only NEWS and PRODUCT are recognised; any
		// other number leaves targetType as the new entity holds it.
		int type = jsonObject.optInt("TargetType");
		if (type == CommentTargetType.NEWS.getValue()) {
			commentTargetEntity.targetType = CommentTargetType.NEWS;
		} else if (type == CommentTargetType.PRODUCT.getValue()) {
			commentTargetEntity.targetType = CommentTargetType.PRODUCT;
		}
		commentTargetEntity.targetId1 = JsonUtility.optGuid(jsonObject, "TargetId1");
		commentTargetEntity.targetId2 = JsonUtility.optGuid(jsonObject, "TargetId2");
		commentTargetEntity.commentCount = jsonObject.optLong("CommentCount");
		commentTargetEntity.metadata = jsonObject.optString("Metadata");

		return commentTargetEntity;

	}

	public static ArrayList<CommentEntity> deserializeComments(JSONArray jsonArray) throws ParseException {
		ArrayList<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
		// A null array, such as optJSONArray returns for a missing key, yields an empty list
		// instead of null.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				commentEntities.add(deserializeComment(jsonArray.optJSONObject(i)));
			}
		}
		return commentEntities;
	}
}
