package brand.standard.invokeitems.news;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

/**
 * Changes the position of specific news by incremental delta.
 * 
 */
public class ChangeNewsPositionInvokeItem extends HttpInvokeItem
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
    public ChangeNewsPositionInvokeItem(Guid newsId, int delta)
    {
        // The delta may be negative. For example, -2 gives "?delta=-2".
        String url = UrlUtility.format("NewsList/{0}/position/change?delta={1}", newsId, String.valueOf(delta));
        this.setRelativeUrl(url);
        this.setMethod("POST");
        // The POST carries an empty body. All input travels in the path and query.
        this.setRequestBody("");
    }
}
