/*
 * Fetches a page of accounts sorted by the given key, optionally limited to a set of account ids.
 * The constructor chooses between two URL shapes depending on whether ids were supplied. The raw
 * reply text goes straight to AccountSerializer without being parsed here.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.StringUtility;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;
import java.util.Set;

public class GetAccountsInvokeItem extends HttpInvokeItem {
    public ArrayList<AccountEntity> getOutput() {
        return (ArrayList<AccountEntity>)getResultObject();
    }

    public GetAccountsInvokeItem(Set<Guid> accountIds, int start, int count, String sort) {
        String relativeUrl = null;
        // A null or empty set drops the accountIds parameter entirely. For example, start 0, count
        // 20 and sort name give Accounts?start=0&count=20&sort=name.
        if (accountIds == null || accountIds.size() == 0)
            relativeUrl = UrlUtility.format("Accounts?start={0}&count={1}&sort={2}", String.valueOf(start), String.valueOf(count), sort);
        else {
            String accountIdsString = StringUtility.join("", accountIds);
            relativeUrl = UrlUtility.format("Accounts?accountIds={0}&start={1}&count={2}&sort={3}", accountIdsString, String.valueOf(start), String.valueOf(count), sort);
        }

        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        return AccountSerializer.deserializeAccounts(json);
    }
}
