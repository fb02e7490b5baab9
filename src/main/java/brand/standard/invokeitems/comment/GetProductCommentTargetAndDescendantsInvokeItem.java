/*
 * Fetches a product's comment target together with a page of its comments in one call. The
 * constructor fills the three ids and five paging parameters into the URL. deserializeResult reads
 * the "CommentTarget" object and the "Comments" array from the response into a Result, and
 * getOutput casts the stored value back to Result.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.CommentEntity;
import brand.standard.entities.CommentTargetEntity;
import brand.standard.serializers.CommentSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProductCommentTargetAndDescendantsInvokeItem extends HttpInvokeItem {
	public GetProductCommentTargetAndDescendantsInvokeItem(
			Guid productFamilyId, Guid productId,
			Guid commentFamilyId,
			int generationCount,
			int start, int count, int maxChildrenCount,
			String sort) {
		
		// Unlike the descendants request, no comment id appears in the path, so placeholder
		// numbering ends at {7}.
		String url = "ProductFamilies/{0}/Products/{1}/CommentFamilies/{2}/CommentTargetAndDescendants"
				+ "?generationCount={3}&start={4}&count={5}&maxChildrenCount={6}&sort={7}";
		url = UrlUtility.format(url,
				productFamilyId, productId,
				commentFamilyId,
				String.valueOf(generationCount), String.valueOf(start),
				String.valueOf(count), String.valueOf(maxChildrenCount),
				sort);

		setRelativeUrl(url);
	}

	public Result getOutput() {
		return (Result)getResultObject();
	}
	
	@Override
	protected Object deserializeResult(String responseObjectString)
			throws Exception {
		JSONObject commentTargetAndDescendants = new JSONObject(responseObjectString);
		
		Result result = new Result();
		
		// optJSONObject returns null when the key is missing or not an object, so the target is
		// deserialized only when present.
		JSONObject jsonCommentTarget = commentTargetAndDescendants.optJSONObject("CommentTarget");
		if (jsonCommentTarget != null) {
			result.commentTraget = CommentSerializer.deserializeCommentTarget(jsonCommentTarget);
		}
		
		// optJSONArray likewise returns null for a missing or non-array value, leaving comments
		// null instead of an empty list.
		JSONArray jsonComments = commentTargetAndDescendants.optJSONArray("Comments");
		if (jsonComments != null) {
			result.comments = CommentSerializer.deserializeComments(jsonComments);
		}
		
		return result;
	}

	/**
	 * The comment target and its comments; a part missing from the response stays null.
	 */
	public class Result {
		/**
		 * Filled from the "CommentTarget" key of the response.
		 */
		public CommentTargetEntity commentTraget;

		/**
		 * Filled from the "Comments" key of the response.
		 */
		public ArrayList<CommentEntity> comments;
	}
}
