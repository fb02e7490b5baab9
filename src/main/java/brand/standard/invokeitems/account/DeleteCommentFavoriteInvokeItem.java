/*
 * Sends a POST with an empty body that deletes one comment favorite of an account; both ids go in
 * the URL path. getOutput returns the stored result without a cast.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class DeleteCommentFavoriteInvokeItem extends HttpInvokeItem {
    public Object getOutput() {
        return getResultObject();
    }

    public DeleteCommentFavoriteInvokeItem(Guid accountId, Guid commentFavoriteId) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/CommentFavorites/{1}/Delete", accountId, commentFavoriteId);
        setRelativeUrl(relativeUrl);
        setMethod("POST");
        setRequestBody("");
    }
}
