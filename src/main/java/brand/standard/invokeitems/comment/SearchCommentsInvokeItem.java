/*
 * Searches one comment family for a page of matching comments. Both constructors fill the fixed
 * query parameters first, and formatUrl then appends keywords, commentTargetId and ownerId only
 * when each is present. The JSON array response becomes a list of CommentEntity objects through
 * CommentSerializer.
 */
package brand.standard.invokeitems.comment;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.text.TextUtils;

import brand.standard.entities.CommentEntity;
import brand.standard.serializers.CommentSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchCommentsInvokeItem extends HttpInvokeItem {

	public SearchCommentsInvokeItem(Guid commentFamilyId, String keywords,
			Guid commentTargetId, int start, int count, int status,
			Guid ownerId, boolean firstGenerationOnly,
			boolean secondGenerationOnly, String sort) {

		String url = "CommentFamilies/{0}/SearchComments?start={1}&count={2}&status={3}&firstGenerationOnly={4}"
				+ "&secondGenerationOnly={5}&sort={6}";
		// The placeholders are filled by position: start 0, count 20 and status 1 give
		// "start=0&count=20&status=1". The booleans become "true" or "false", and sort is inserted
		// as given.
		url = UrlUtility.format(url, commentFamilyId, String.valueOf(start),
				String.valueOf(count), String.valueOf(status),
				String.valueOf(firstGenerationOnly),
				String.valueOf(secondGenerationOnly), sort);

		setRelativeUrl(formatUrl(url, keywords, commentTargetId, ownerId));
	}

	/**
	 * Same as the first constructor except that status is left out, so the template's placeholder
	 * indexes shift down by one from {3} on.
	 */
	public SearchCommentsInvokeItem(Guid commentFamilyId, String keywords,
			Guid commentTargetId, int start, int count, Guid ownerId,
			boolean firstGenerationOnly, boolean secondGenerationOnly,
			String sort) {

		String url = "CommentFamilies/{0}/SearchComments?start={1}&count={2}&firstGenerationOnly={3}"
				+ "&secondGenerationOnly={4}&sort={5}";
		url = UrlUtility.format(url, commentFamilyId, String.valueOf(start),
				String.valueOf(count),
				String.valueOf(firstGenerationOnly),
				String.valueOf(secondGenerationOnly), sort);

		setRelativeUrl(formatUrl(url, keywords, commentTargetId, ownerId));
	}

	private String formatUrl(String url, String keywords, Guid commentTargetId,
			Guid ownerId) {

		// Appending "&name={0}" and formatting it right away lets every optional value reuse index
		// 0, because the earlier placeholders were already replaced. Empty keywords and null or
		// empty ids are skipped, so with only an owner set, only "&ownerId=<id>" is added.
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

	@SuppressWarnings("unchecked")
	public ArrayList<CommentEntity> getOutput() {
		return (ArrayList<CommentEntity>) getResultObject();
	}

	@Override
	protected Object deserializeResult(String responseObjectString)
			throws Exception {
		// A response that is not a JSON array throws JSONException here.
		JSONArray responseArray = new JSONArray(responseObjectString);
		return CommentSerializer.deserializeComments(responseArray);
	}

}
