/*
 * Fetches a single comment by family id and comment id. The response body is parsed into a
 * JSONObject and handed to CommentSerializer, and getOutput returns the resulting CommentEntity.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.CommentEntity;
import brand.standard.serializers.CommentSerializer;

import org.json.JSONObject;

public class GetCommentInvokeItem extends HttpInvokeItem {
    public GetCommentInvokeItem(Guid commentFamilyId, Guid commentId) {
    	String url = "CommentFamilies/{0}/Comments/{1}";
    	url = UrlUtility.format(url, commentFamilyId, commentId);

    	setRelativeUrl(url);
    }

    /**
     * Casts whatever deserializeResult stored, so it holds a CommentEntity once that step has run.
     */
    public CommentEntity getOutput() {
    	return (CommentEntity)getResultObject();
    }

	@Override
	protected Object deserializeResult(String json) throws Exception {
		// The response body must be a JSON object, or JSONException is thrown.
		JSONObject comment = new JSONObject(json);
		
		return CommentSerializer.deserializeComment(comment);
	}
}
