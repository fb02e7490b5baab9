package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductPropertyEntity;
import brand.standard.serializers.ProductsSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets the properties descriptions of the products under the product family.
 * 
 */
public class GetProductPropertiesInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<ProductPropertyEntity> getOutput()
    {
        // The cast assumes the result object is the list returned by deserializeResult below.
        return (ArrayList<ProductPropertyEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductPropertiesInvokeItem(Guid productFamilyId)
    {
        // This covers the property descriptions of the whole family, not the values for one
        // product.
        String url = UrlUtility.format("ProductFamilies/{0}/ProductProperties", productFamilyId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws JSONException
    {
        // Only JSONException is declared, so a non-array response fails with JSONException.
        JSONArray json = new JSONArray(resultText);
        return ProductsSerializer.deserializeProductProperties(json);
    }
}
