/*
 * Requests a page of favorite records for one product in a product favorite family under a product
 * family. The three ids go in the path, and start and count go in the query. deserializeResult
 * parses the response as a JSON array through AccountSerializer, and getOutput casts the result to
 * a list of AccountProductFavoriteEntity.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.AccountProductFavoriteEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Queries the favorites of an ProductFavoriteFamily by productId.
 * 
 */
public class GetProductFavoritesInvokeItem extends HttpInvokeItem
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
    public GetProductFavoritesInvokeItem(Guid productFamilyId, Guid productId, Guid productFavoriteFamilyId, int start, int count)
    {
        // Parameter order is productFamilyId, productId, productFavoriteFamilyId, matching {0},
        // {1} and {2}. This differs from GetAccountProductFavoritesInvokeItem, where the favorite
        // family comes before the product. Start 0 and count 10 end the URL with
        // "?start=0&count=10".
        String url = UrlUtility.format("ProductFamilies/{0}/Products/{1}/ProductFavoriteFamilies/{2}/Favorites?start={3}&count={4}", productFamilyId, productId, productFavoriteFamilyId, String.valueOf(start), String.valueOf(count));
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        JSONArray json = new JSONArray(resultText);
        return AccountSerializer.deserializeAccountProductFavorites(json);
    }
}
