/*
 * Posts an update for one account, with the account id in the URL. The body is produced by
 * AccountSerializer from the entity and the chosen AccountEntityFormat.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountEntity;
import brand.standard.serializers.AccountEntityFormat;
import brand.standard.serializers.AccountSerializer;

public class UpdateAccountInvokeItem extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput)getResultObject();
    }

    public UpdateAccountInvokeItem(Guid accountId, AccountEntity account, AccountEntityFormat format) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/Update", accountId);
        setRelativeUrl(relativeUrl);
        setMethod("POST");
        setRequestBody("");
        // The serialized account replaces the empty body set just above, so the request sends only
        // this text.
        String requestBody = AccountSerializer.serializeAccount(account, format);
        setRequestBody(requestBody);
    }
}
