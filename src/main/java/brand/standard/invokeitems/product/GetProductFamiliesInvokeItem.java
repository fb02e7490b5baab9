package brand.standard.invokeitems.product;

import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductFamilyEntity;
import brand.standard.serializers.ProductsSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets product families.
 * 
 */
public class GetProductFamiliesInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<ProductFamilyEntity> getOutput()
    {
        // The cast assumes the result object is the list returned by deserializeResult below.
        return (ArrayList<ProductFamilyEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductFamiliesInvokeItem()
    {
        // This is a fixed path with no parameters, so all product families come back at once.
        String url = "ProductFamilies";
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws JSONException
    {
        // Only JSONException is declared, so the array parse and the serializer cannot throw any
        // other checked exception.
        JSONArray json = new JSONArray(resultText);
        return ProductsSerializer.deserializeProductFamilies(json);
    }
}
