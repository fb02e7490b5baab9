/*
 * Lists an account's favorite products within one favorite family, passing maxDetailLevel through
 * unchanged as a query parameter. The JSON array reply is turned into AccountProductFavoriteEntity
 * objects by AccountSerializer, and getOutput returns that list.
 */
package brand.standard.invokeitems.account;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountProductFavoriteEntity;
import brand.standard.serializers.AccountSerializer;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAccountProductFavoritesInvokeItem extends HttpInvokeItem {
    public ArrayList<AccountProductFavoriteEntity> getOutput() {
        return (ArrayList<AccountProductFavoriteEntity>)getResultObject();
    }

    public GetAccountProductFavoritesInvokeItem(Guid accountId, Guid productFavoriteFamilyId, int maxDetailLevel) {
        String relativeUrl = UrlUtility.format("Accounts/{0}/ProductFavoriteFamilies/{1}/favorites?maxDetailLevel={2}",
                accountId,
                productFavoriteFamilyId,
                String.valueOf(maxDetailLevel));
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws ParseException, JSONException {
        JSONArray jsonArray = new JSONArray(json);
        return AccountSerializer.deserializeAccountProductFavorites(jsonArray);
    }
}
