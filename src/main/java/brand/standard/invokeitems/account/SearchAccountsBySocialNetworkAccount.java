/*
 * Searches accounts by a social network account, passing the result count, the network type number
 * and the account string as three path segments. For example, count 10 and type 2 give
 * Accounts/SearchBySocialNetworkAccount/10/2/{account}. The raw reply text goes to
 * AccountSerializer to build the account list.
 */
package brand.standard.invokeitems.account;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;

public class SearchAccountsBySocialNetworkAccount extends HttpInvokeItem {
    public ArrayList<AccountEntity> getOutput() {
        return (ArrayList<AccountEntity>)getResultObject();
    }

    public SearchAccountsBySocialNetworkAccount(int count, int socialNetworkType, String socialNetworkAccount) {
        String relativeUrl = UrlUtility.format("Accounts/SearchBySocialNetworkAccount/{0}/{1}/{2}",
                String.valueOf(count),
                String.valueOf(socialNetworkType),
                socialNetworkAccount);
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        return AccountSerializer.deserializeAccounts(json);
    }
}
