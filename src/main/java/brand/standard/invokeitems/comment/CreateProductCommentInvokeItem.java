/*
 * Posts a new comment, or a reply under a parent comment, on one product. The four ids fill the
 * URL path, CommentSerializer writes the comment as the JSON request body, and deserializeResult
 * reads back a status code, a description and the new comment id. A shared static
 * CommentEntityFormat is used when the caller passes no format of its own.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.CommentEntity;
import brand.standard.serializers.CommentEntityFormat;
import brand.standard.serializers.CommentSerializer;

import org.json.JSONObject;

public class CreateProductCommentInvokeItem extends HttpInvokeItem {
	/**
	 * A default set of flags, built once when the class loads and shared by every instance. It
	 * turns on the text, number, media and location fields and is used only when the caller's
	 * format is null.
	 */
	private static final CommentEntityFormat format;
	static {
		format = new CommentEntityFormat();
		format.text = true;
		format.number = true;

		format.audio = true;
		format.video = true;
		format.image = true;

		format.locationDetected = true;
		format.latitude = true;
		format.longitude = true;
	}
	
	public CreateProductCommentInvokeItem(
		Guid productFamilyId, Guid productId, 
		Guid commentFamilyId, Guid parentCommentId,
		CommentEntity newComment,
		CommentEntityFormat clientCommentFormat) {
		String url = "ProductFamilies/{0}/Products/{1}/CommentFamilies/{2}/Comments/{3}/Create";
		url = UrlUtility.format(url, productFamilyId, productId, commentFamilyId, parentCommentId);

		setRelativeUrl(url);
		setMethod("POST");

		JsonWriter jwSerializer = new JsonWriter();
		
		// A null client format falls back to the static default, and a non-null one is used
		// exactly as given.
		if (clientCommentFormat == null) {
			CommentSerializer.serializeComment(jwSerializer, newComment, format);
		} else {
			CommentSerializer.serializeComment(jwSerializer, newComment, clientCommentFormat);
		}

		setRequestBody(jwSerializer.close());
	}
	
	/**
	 * Extends the standard output with the id the server gives the newly created comment.
	 */
	class Result extends HttpInvokeItemStandardOutput {
		public Guid commentId;
	}

	public Result getOutput() {
		return (Result)getResultObject();
	}

	@Override
	protected Object deserializeResult(String responseObjectString)
			throws Exception {
		JSONObject jsonResult = new JSONObject(responseObjectString);
		
		Result result = new Result();
		// Missing keys do not throw: optInt gives 0, optString gives an empty string, and optGuid
		// is the JsonUtility helper for the id.
		result.code = jsonResult.optInt("Code");
		result.description = jsonResult.optString("Description");
		result.commentId = JsonUtility.optGuid(jsonResult, "CommentId");
		
		return result;
	};
}
