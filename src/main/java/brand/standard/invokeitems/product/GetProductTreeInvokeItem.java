/*
 * Requests a category tree from a product family. The root category id, detail level, category
 * depth and two boolean flags all go in the query string. deserializeResult parses the response as
 * one JSON object into a ProductCategoryEntity, which getOutput returns by cast.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductCategoryEntity;
import brand.standard.serializers.ProductsSerializer;

import org.json.JSONObject;

/**
 * Gets product tree including categories and products
 * 
 */
public class GetProductTreeInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ProductCategoryEntity getOutput()
    {
        return (ProductCategoryEntity) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductTreeInvokeItem(Guid productFamilyId, Guid productCategoryId, int maxDetailLevel, int categoryDepth,boolean isProductIncluded, boolean includingDisabledContent)
    {
        // The six arguments map to {0} through {5} in order, and booleans become "true" or
        // "false". For example, true and false end the URL with
        // "&isProductIncluded=true&includingDisabledContent=false".
        String url = UrlUtility.format("ProductFamilies/{0}/ProductTree?productCategoryId={1}&maxDetailLevel={2}&categoryDepth={3}&isProductIncluded={4}&includingDisabledContent={5}", productFamilyId, productCategoryId, String.valueOf(maxDetailLevel), String.valueOf(categoryDepth), String.valueOf(isProductIncluded), String.valueOf(includingDisabledContent));
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        // The response must be a single JSON object for the root category; an array throws
        // JSONException.
        JSONObject json = new JSONObject(resultText);
        return ProductsSerializer.deserializeProductCategory(json);
    }
}
