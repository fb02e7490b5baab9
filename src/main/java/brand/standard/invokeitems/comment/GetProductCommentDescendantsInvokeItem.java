/*
 * Fetches a page of the comments below one comment on a product. The constructor fills nine URL
 * placeholders, four ids in the path and five paging and shape parameters in the query, and the
 * JSON array response becomes a list of CommentEntity objects through CommentSerializer.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.CommentEntity;
import brand.standard.serializers.CommentSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetProductCommentDescendantsInvokeItem extends HttpInvokeItem {
	public GetProductCommentDescendantsInvokeItem(
			Guid productFamilyId, Guid productId,
			Guid commentFamilyId, Guid commentId,
			int generationCount,
			int start, int count, int maxChildrenCount,
			String sort) {
		
		String url = "ProductFamilies/{0}/Products/{1}/CommentFamilies/{2}/Comments/{3}/Descendants"
		        + "?generationCount={4}&start={5}&count={6}&maxChildrenCount={7}&sort={8}";
		// The arguments are positional and must match {0} to {8} in order; for example start 20
		// and count 10 give "start=20&count=10". The ints are converted to strings first, and sort
		// is passed through as given.
		url = UrlUtility.format(url,
				productFamilyId, productId,
				commentFamilyId, commentId,
				String.valueOf(generationCount), String.valueOf(start),
				String.valueOf(count), String.valueOf(maxChildrenCount),
				sort);

		setRelativeUrl(url);
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<CommentEntity> getOutput() {
		// Holds the list only after deserializeResult has stored it.
		return (ArrayList<CommentEntity>)getResultObject();
	}
	
	@Override
	protected Object deserializeResult(String responseObjectString)
			throws Exception {
		JSONArray responseArray = new JSONArray(responseObjectString);
		return CommentSerializer.deserializeComments(responseArray);
	}
	
}
