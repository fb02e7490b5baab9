package brand.standard.invokeitems.product;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

/**
 * Change the position of product by incremental delta.
 * 
 */
public class ChangeProductPositionInvokeItem extends HttpInvokeItem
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
    public ChangeProductPositionInvokeItem(Guid productId, int delta)
    {
        // The delta may be negative. For example, 3 gives "?delta=3".
        String url = UrlUtility.format("Products/{0}/position/change?delta={1}", productId, String.valueOf(delta));
        this.setRelativeUrl(url);
        this.setMethod("POST");
        // The POST carries an empty body. Both inputs travel in the URL.
        this.setRequestBody("");
    }
}
