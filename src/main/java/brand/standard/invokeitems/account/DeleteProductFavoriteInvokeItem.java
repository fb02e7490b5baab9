/*
 * Sends a POST with an empty body that deletes one product favorite of an account; both ids go in
 * the URL path. getOutput returns the stored result without a cast.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class DeleteProductFavoriteInvokeItem extends HttpInvokeItem {
    public Object getOutput() {
        return getResultObject();
    }

    public DeleteProductFavoriteInvokeItem(Guid accountId, Guid productFavoriteId) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/ProductFavorites/{1}/Delete", accountId, productFavoriteId);
        setRelativeUrl(relativeUrl);
        setMethod("POST");
        setRequestBody("");
    }
}
