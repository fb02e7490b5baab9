package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import org.json.JSONObject;

/**
 * Get the count of products under a product family.
 * 
 */
public class GetProductCountInvokeItem extends HttpInvokeItem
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
    public GetProductCountInvokeItem(Guid productFamilyId)
    {
        // This counts across the whole product family, unlike the per-category count item.
        String url = UrlUtility.format("ProductFamilies/{0}/Products/Count", productFamilyId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        JSONObject json = new JSONObject(resultText);
        // optInt yields 0 when "Count" is absent or not numeric, so that case cannot be told apart
        // from an empty family.
        return json.optInt("Count");
    }
}
