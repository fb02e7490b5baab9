package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductEntity;
import brand.standard.serializers.ProductsSerializer;

import org.json.JSONObject;

/**
 * Gets detail information of specific product.
 * 
 */
public class GetProductDetailInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ProductEntity getOutput()
    {
        // The cast assumes the result object is the ProductEntity built by deserializeResult
        // below.
        return (ProductEntity) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductDetailInvokeItem(Guid productId, int maxDetailLevel)
    {
        // maxDetailLevel is stringified into the query. For example, 2 gives
        // "Products/{id}?maxDetailLevel=2".
        String url = UrlUtility.format("Products/{0}?maxDetailLevel={1}", productId, String.valueOf(maxDetailLevel));
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {     
        // The response must be one top-level JSON object. An array throws JSONException.
        JSONObject json = new JSONObject(resultText);
        return ProductsSerializer.deserializeProduct(json);
    }
}
