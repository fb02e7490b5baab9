package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductPropertyValueEntity;
import brand.standard.serializers.ProductsSerializer;

import org.json.JSONObject;

/**
 * Gets a specific property value of the product.
 * 
 */
public class GetProductPropertyValueInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ProductPropertyValueEntity getOutput()
    {
        // The cast assumes the result object is the entity returned by deserializeResult below.
        return (ProductPropertyValueEntity) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductPropertyValueInvokeItem(Guid productId, Guid propertyId)
    {
        // The product id fills {0} and the property id fills {1}. Swapping them targets a
        // different resource path.
        String url = UrlUtility.format("Products/{0}/Properties/{1}/Value", productId, propertyId);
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
        return ProductsSerializer.deserializeProductPropertyValue(json);
    }
}
