/*
 * Requests deletion of one comment, with its family id and comment id inserted into the relative
 * URL.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class DeleteCommentInvokeItem extends HttpInvokeItem {
	public DeleteCommentInvokeItem(Guid commentFamilyId, Guid commentId) {
		String url = "CommentFamilies/{0}/Comments/{1}/Delete";
		url = UrlUtility.format(url, commentFamilyId, commentId);

		setRelativeUrl(url);
	}

	/**
	 * No deserializeResult override exists here, so this cast depends on the inherited result
	 * type.
	 */
	public HttpInvokeItemStandardOutput getOutput() {
		return (HttpInvokeItemStandardOutput)getResultObject();
	}
}
