/*
 * Sends a POST that files a report against one comment. The three family and comment ids fill the
 * URL path, and the remaining arguments become a JSON object that is the request body.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

public class CreateCommentReportInvokeItem extends HttpInvokeItem {
	public CreateCommentReportInvokeItem(
			Guid commentFamilyId, Guid commentId,
			Guid commentReportFamilyId, Guid accountId, long status,
			String description, String metadata, long count) {
		String url = "CommentFamilies/{0}/Comments/{1}/CommentReportFamilies/{2}/Reports/Create";
		url = UrlUtility.format(url, commentFamilyId, commentId, commentReportFamilyId);
		setRelativeUrl(url);
		setMethod("POST");

		// The fields are written in order between beginObject and endObject, and close() is called
		// last to produce the request body text.
		JsonWriter jwSerializer = new JsonWriter();

		jwSerializer.beginObject();
		jwSerializer.name("AccountId").value(accountId);
		jwSerializer.name("Status").value(status);
		jwSerializer.name("Description").value(description);
		jwSerializer.name("Metadata").value(metadata);
		jwSerializer.name("Count").value(count);
		jwSerializer.endObject();

		setRequestBody(jwSerializer.close());
	}

	/**
	 * No deserializeResult override exists here, so the inherited result must be an
	 * HttpInvokeItemStandardOutput or this cast throws.
	 */
	public HttpInvokeItemStandardOutput getOutput() {
		return (HttpInvokeItemStandardOutput)getResultObject();
	}
}
