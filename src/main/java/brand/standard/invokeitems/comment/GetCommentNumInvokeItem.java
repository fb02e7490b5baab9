/*
 * Asks for the number of comments in one comment family that match optional filters. Both
 * constructors fill the fixed query parameters first, and formatUrl then appends keywords,
 * commentTargetId and ownerId only when each is present. The count is read from the "CommentCount"
 * key of the JSON response.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.text.TextUtils;

import org.json.JSONObject;

public class GetCommentNumInvokeItem extends HttpInvokeItem {

	public GetCommentNumInvokeItem(Guid commentFamilyId,
			String keywords, Guid commentTargetId,
			int status, Guid ownerId,
			boolean firstGenerationOnly, boolean secondGenerationOnly) {

		String url = "CommentFamilies/{0}/CommentCount?status={1}&firstGenerationOnly={2}&secondGenerationOnly={3}";
		// The int and the booleans are converted to text before formatting; for example status 2,
		// true and false give "status=2&firstGenerationOnly=true&secondGenerationOnly=false".
		url = UrlUtility.format(url, commentFamilyId, String.valueOf(status),
				String.valueOf(firstGenerationOnly),
				String.valueOf(secondGenerationOnly));

		setRelativeUrl(formatUrl(url, keywords, commentTargetId, ownerId));
	}

	public GetCommentNumInvokeItem(Guid commentFamilyId,
			String keywords, Guid commentTargetId,
			Guid ownerId,
			boolean firstGenerationOnly, boolean secondGenerationOnly) {

		// This overload leaves out the status parameter completely, so the server receives no
		// status filter.
		String url = "CommentFamilies/{0}/CommentCount?firstGenerationOnly={1}&secondGenerationOnly={2}";
		url = UrlUtility.format(url, commentFamilyId, 
				String.valueOf(firstGenerationOnly),
				String.valueOf(secondGenerationOnly));

		setRelativeUrl(formatUrl(url, keywords, commentTargetId, ownerId));
	}

	private String formatUrl(String url, String keywords, Guid commentTargetId,
			Guid ownerId) {

		// Each optional parameter is appended with a fresh {0} and formatted at once, so index 0
		// is reused safely because earlier placeholders are already filled. Null or empty values
		// add nothing; for example, keywords "red" and a null owner add only "&keywords=red".
		if (!TextUtils.isEmpty(keywords)) {
			url += "&keywords={0}";
			url = UrlUtility.format(url, keywords);
		}

		if (!Guid.isNullOrEmpty(commentTargetId)) {
			url += "&commentTargetId={0}";
			url = UrlUtility.format(url, commentTargetId);
		}

		if (!Guid.isNullOrEmpty(ownerId)) {
			url += "&ownerId={0}";
			url = UrlUtility.format(url, ownerId);
		}

		return url;
	}

	public Integer getOutput() {
		return (Integer) getResultObject();
	}

	@Override
	protected Object deserializeResult(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		// A missing key yields 0 instead of an error, and the int is autoboxed into the Integer
		// that getOutput returns.
		return jsonObject.optInt("CommentCount");
	}
}
