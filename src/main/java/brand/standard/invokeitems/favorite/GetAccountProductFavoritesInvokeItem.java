/*
 * Describes a request for the favorite records of one account for one product in a product
 * favorite family. The constructor only fills a relative URL from three ids and sets no method or
 * body. deserializeResult parses the response text as a JSON array and hands it to
 * AccountSerializer. getOutput casts the stored result object to a list of
 * AccountProductFavoriteEntity.
 */
package brand.standard.invokeitems.favorite;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountProductFavoriteEntity;
import brand.standard.serializers.AccountSerializer;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Queries the favorites of an ProductFavoriteFamily by accountId.
 * 
 */
public class GetAccountProductFavoritesInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<AccountProductFavoriteEntity> getOutput()
    {
        return (ArrayList<AccountProductFavoriteEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetAccountProductFavoritesInvokeItem(Guid accountId, Guid productFavoriteFamilyId, Guid productId)
    {
        // The ids fill {0}, {1} and {2} in argument order, so swapping productFavoriteFamilyId and
        // productId builds a different path without any error.
        String url = UrlUtility.format("Accounts/{0}/ProductFavoriteFamilies/{1}/Products/{2}/Favorites", accountId,
                productFavoriteFamilyId, productId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws ParseException, JSONException
    {
        // new JSONArray throws JSONException when the text is a JSON object rather than an array.
        JSONArray json = new JSONArray(resultText);
        return AccountSerializer.deserializeAccountProductFavorites(json);
    }
}
