/*
 * Targets one of an account's numbered custom integers and passes the change as the delta query
 * parameter. For example, customNumber 2 and delta -5 give Accounts/{id}/CustomInteger/2?delta=-5.
 * No method, body or deserializeResult is set here, so only the URL is built.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class ChangeAccountCustomIntegerInvokeItem extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput)getResultObject();
    }

    public ChangeAccountCustomIntegerInvokeItem(Guid accountId, int customNumber, int delta) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/CustomInteger/{1}?delta={2}",
                accountId,
                String.valueOf(customNumber),
                String.valueOf(delta));
        setRelativeUrl(relativeUrl);
    }
}
