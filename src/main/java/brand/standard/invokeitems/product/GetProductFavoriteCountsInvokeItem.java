/*
 * Requests favorite counts for products in a product favorite family under a product family, in
 * three forms. The first sends one productId and accountId as query parameters with no body. The
 * second POSTs a set of product ids as a JSON body. The third POSTs that same body and also puts
 * accountId in the query. requestBody builds the shared body. deserializeResult parses the
 * response as a JSON array into ProductFavoriteCountsEntity items through AccountSerializer.
 */
package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import brand.standard.entities.ProductFavoriteCountsEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;

/**
 * Gets the volume of the favorites of any number of the products under a ProductFavoriteFamily.
 * 
 */
public class GetProductFavoriteCountsInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<ProductFavoriteCountsEntity> getOutput()
    {
        return (ArrayList<ProductFavoriteCountsEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductFavoriteCountsInvokeItem(Guid productFamilyId, Guid productFavoriteFamilyId, Guid productId, Guid accountId)
    {
        // Both ids travel in the query string; this form sets neither a method nor a body.
        String url = UrlUtility.format("ProductFamilies/{0}/ProductFavoriteFamilies/{1}/ProductFavoriteCounts?productId={2}&accountId={3}"
                ,productFamilyId ,productFavoriteFamilyId ,productId ,accountId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductFavoriteCountsInvokeItem(Guid productFamilyId, Guid productFavoriteFamilyId, Set<Guid> ids)
    {
        // No query string is added here; the product ids go only in the POST body.
        String url = UrlUtility.format("ProductFamilies/{0}/ProductFavoriteFamilies/{1}/ProductFavoriteCounts"
                ,productFamilyId ,productFavoriteFamilyId );
        this.setRequestBody(requestBody(ids));
        this.setMethod("POST");
        this.setRelativeUrl(url);
    }
    
    /**
     * Initializes a new instance.
     */
    public GetProductFavoriteCountsInvokeItem(Guid productFamilyId, Guid productFavoriteFamilyId, Guid accountId, Set<Guid> ids)
    {
        // accountId goes in the query while the product ids go in the body, so one request covers
        // several products for one account.
        String url = UrlUtility.format("ProductFamilies/{0}/ProductFavoriteFamilies/{1}/ProductFavoriteCounts?accountId={2}"
                ,productFamilyId ,productFavoriteFamilyId ,accountId);
        this.setMethod("POST");
        this.setRequestBody(requestBody(ids));
        this.setRelativeUrl(url);
    }
    
    /**
     * Produces {"ProductIds":[...]} with one entry per id, in the set's iteration order. An empty
     * set gives an empty array. A null set throws NullPointerException when the loop starts.
     * Because the input is a Set, equal ids appear only once.
     */
    private String requestBody(Set<Guid> ids)
    {
        JsonWriter jsonWriter = new JsonWriter();
        
        jsonWriter.beginObject();
        jsonWriter.name("ProductIds").beginArray();
    	for(Guid id : ids)
    		jsonWriter.value(id);
    	jsonWriter.endArray();
    	jsonWriter.endObject();
    	     
        return jsonWriter.close();
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        // The response must be a JSON array; an object here throws JSONException.
        JSONArray json = new JSONArray(resultText);
        return AccountSerializer.deserializeProductFavoriteCounts(json);
    }


}
