/*
 * Posts a new comment favorite into one of an account's comment favorite families. The URL carries
 * the account id and the favorite family id. The body names the comment family and the comment,
 * whose id is a plain string rather than a Guid.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

public class CreateAccountCommentFavoriteInvokeItem extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput)getResultObject();
    }

    public CreateAccountCommentFavoriteInvokeItem(Guid accountId, Guid commentFavoriteFamilyId, Guid commentFamilyId, String commentId) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/CommentFavoriteFamilies/{1}/favorites/Create",
                accountId,
                commentFavoriteFamilyId);
        setRelativeUrl(relativeUrl);
        setMethod("POST");

        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("CommentFamilyId").value(commentFamilyId);
        jsonWriter.name("CommentId").value(commentId);
        jsonWriter.endObject();
        setRequestBody(jsonWriter.close());
    }
}
