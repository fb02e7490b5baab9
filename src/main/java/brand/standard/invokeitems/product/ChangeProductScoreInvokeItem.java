package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

/**
 * Change the score of product by incremental delta.
 * 
 */
public class ChangeProductScoreInvokeItem extends HttpInvokeItem
{
   /**
     * Gets the output of current invoke item.
     */
    public HttpInvokeItemStandardOutput getOutput()
    {
        // There is no deserializeResult override, so the base class produces the result this cast
        // expects.
        return (HttpInvokeItemStandardOutput) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public ChangeProductScoreInvokeItem(Guid productId, int scoreNumber, int delta)
    {
        // scoreNumber selects the path segment. For example, score 2 with delta -1 gives
        // "Products/{id}/Score/2/change?delta=-1".
        String url = UrlUtility.format("Products/{0}/Score/{1}/change?delta={2}", productId, String.valueOf(scoreNumber), String.valueOf(delta));
        this.setRelativeUrl(url);
        this.setMethod("POST");
        this.setRequestBody("");
    }
}
