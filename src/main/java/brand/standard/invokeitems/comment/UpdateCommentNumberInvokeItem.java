/*
 * Posts a change to a comment's number by a signed delta. The family id, comment id and delta all
 * go into the URL, and the request body is left empty.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class UpdateCommentNumberInvokeItem extends HttpInvokeItem {
	public UpdateCommentNumberInvokeItem(
			Guid commentFamilyId, Guid commentId,
			int deltaNumber) {
		// deltaNumber is converted to text for the query, so for example -1 becomes
		// "deltaNumber=-1".
		String url = "CommentFamilies/{0}/Comments/{1}/UpdateNumber?deltaNumber={2}";
		url = UrlUtility.format(url,
				commentFamilyId, commentId, String.valueOf(deltaNumber));

		setRelativeUrl(url);
		setMethod("POST");

		// All the data travels in the URL, so the POST is sent with an empty string as its body.
		setRequestBody("");
	}

	public HttpInvokeItemStandardOutput getOutput() {
		return (HttpInvokeItemStandardOutput)getResultObject();
	}
}
