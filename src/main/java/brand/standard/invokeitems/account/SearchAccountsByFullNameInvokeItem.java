/*
 * Looks up accounts by full name, placing the name as the last path segment. The raw reply is
 * handed to AccountSerializer, which builds the account list that getOutput returns.
 */
package brand.standard.invokeitems.account;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;

public class SearchAccountsByFullNameInvokeItem extends HttpInvokeItem {
    public ArrayList<AccountEntity> getOutput() {
        return (ArrayList<AccountEntity>)getResultObject();
    }

    public SearchAccountsByFullNameInvokeItem(String fullName) {
        String relativeUrl = UrlUtility.format("Accounts/SearchByFullName/{0}", fullName);
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        return AccountSerializer.deserializeAccounts(json);
    }
}
