/*
 * Asks how many comment favorites an account holds in one favorite family. The JSON object reply
 * is reduced to its Count value.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

public class GetAccountCommentFavoriteCount extends HttpInvokeItem {
    public Integer getOutput() {
        return (Integer)getResultObject();
    }

    public GetAccountCommentFavoriteCount(Guid accountId, Guid commentFavoriteFamilyId) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/CommentFavoriteFamilies/{1}/CommentFavoriteCounts", accountId, commentFavoriteFamilyId);
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        // optInt returns 0 if Count is missing or cannot be read as a number, so getOutput gets 0
        // rather than an error. The int is boxed to Integer for the cast in getOutput.
        return jsonObject.optInt("Count");
    }
}
