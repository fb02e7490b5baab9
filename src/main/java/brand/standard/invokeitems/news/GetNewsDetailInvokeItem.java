package brand.standard.invokeitems.news;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.NewsEntity;
import brand.standard.serializers.NewsSerializer;

/**
 * Get detail of specific news.
 * 
 */
public class GetNewsDetailInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public NewsEntity getOutput()
    {
        // The cast assumes the result object is the NewsEntity returned by deserializeResult
        // below.
        return (NewsEntity) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetNewsDetailInvokeItem(Guid newsId)
    {
        String url = UrlUtility.format("News/{0}", newsId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        // The raw text goes straight to the serializer, which does its own parsing, unlike the
        // array-based items.
        return NewsSerializer.deserializeNews(resultText);
    }
}
