package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductRelationEntity;
import brand.standard.serializers.ProductsSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets the product relations description of the products under the product family.
 * 
 */
public class GetProductRelationsInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<ProductRelationEntity> getOutput()
    {
        // The cast assumes the result object is the list returned by deserializeResult below.
        return (ArrayList<ProductRelationEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductRelationsInvokeItem(Guid productFamilyId)
    {
        // This covers the relations of the whole family and sends no paging parameters.
        String url = UrlUtility.format("ProductFamilies/{0}/ProductRelations", productFamilyId);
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
        return ProductsSerializer.deserializeProductRelations(json);
    }
}
