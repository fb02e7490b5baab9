/*
 * Requests products of one category in a product family. Detail level, paging, sort and the
 * disabled-content flag always go in the query string. When a filter collection with content is
 * supplied, the request becomes a POST and carries the serialized filter as its body. The response
 * text goes to ProductsSerializer.deserializeProducts, and getOutput casts the result to a list of
 * ProductEntity.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ProductEntity;
import brand.standard.entities.ProductFilterCollection;
import brand.standard.serializers.ProductsSerializer;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Get the product under a product category.
 * 
 */
public class GetCategoryProductsInvokeItem extends HttpInvokeItem
{

     /**
     * Gets the output of current invoke item.
     */
    public ArrayList<ProductEntity> getOutput()
    {
        return (ArrayList<ProductEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetCategoryProductsInvokeItem(Guid productFamilyId, Guid productCategoryId, int maxDetailLevel, int start, int count, String sort, boolean includingDisabledContent, ProductFilterCollection filterCollection)
    {
        // The seven arguments map to {0} through {6} in order; for example, maxDetailLevel 2,
        // start 0 and count 10 give "?maxDetailLevel=2&start=0&count=10...".
        String url = UrlUtility.format("ProductFamilies/{0}/Categories/{1}/Products?maxDetailLevel={2}&start={3}&count={4}&sort={5}&includingDisabledContent={6}", productFamilyId, productCategoryId, String.valueOf(maxDetailLevel), String.valueOf(start), String.valueOf(count), sort, String.valueOf(includingDisabledContent));
        this.setRelativeUrl(url);
        // When isNullOrEmpty reports true, the method and body stay untouched, so the same URL
        // goes out without a filter body.
        if(!ProductFilterCollection.isNullOrEmpty(filterCollection))
        {
        	// The method and the body are set together, so this POST always carries the filter
        	// JSON.
        	this.setMethod("POST");
        	this.setRequestBody(ProductsSerializer.serializeProductFilterCollection(filterCollection));
        }
    }

    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws ParseException
    {
        return ProductsSerializer.deserializeProducts(resultText);
    }
}
