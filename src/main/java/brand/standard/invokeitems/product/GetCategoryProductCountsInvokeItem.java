package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

/**
 * Get the count of products under a product category.
 * 
 */
public class GetCategoryProductCountsInvokeItem extends HttpInvokeItem
{
     /**
     * Gets the output of current invoke item.
     */
    public Integer getOutput()
    {
        // The Integer cast holds because deserializeResult returns an autoboxed int.
        return (Integer) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetCategoryProductCountsInvokeItem(Guid productFamilyId, Guid productCategoryId)
    {
        String url = UrlUtility.format("ProductFamilies/{0}/Categories/{1}/Products/Count", productFamilyId, productCategoryId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        JSONObject json = new JSONObject(resultText);
        // optInt yields 0 when "Count" is missing or not numeric. A missing field therefore looks
        // the same as an empty category.
        return json.optInt("Count");
    }
}
