/*
 * Fetches a single account by id and parses the JSON object reply into an AccountEntity through
 * AccountSerializer.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountEntity;
import brand.standard.serializers.AccountSerializer;

import org.json.JSONObject;

public class GetAccountDetailInvokeItem extends HttpInvokeItem {
    public AccountEntity getOutput() {
        return (AccountEntity)getResultObject();
    }

    public GetAccountDetailInvokeItem(Guid accountId) {
        String relativeUrl = UrlUtility.format("Accounts/{0}", accountId);
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        // A reply that is not a JSON object, such as an array, makes the JSONObject constructor
        // throw JSONException.
        JSONObject jsonObject = new JSONObject(json);
        return AccountSerializer.deserializeAccount(jsonObject);
    }
}
