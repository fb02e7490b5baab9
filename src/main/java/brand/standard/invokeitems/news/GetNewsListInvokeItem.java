/*
 * Requests a page of news from one news family. The family id, sort, paging and a disabled-content
 * flag all go into a single relative URL. deserializeResult passes the raw response text to
 * NewsSerializer, and getOutput casts the result to a list of NewsEntity.
 */
package brand.standard.invokeitems.news;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.NewsEntity;
import brand.standard.serializers.NewsSerializer;

import java.util.ArrayList;

public class GetNewsListInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<NewsEntity> getOutput()
    {
        return (ArrayList<NewsEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetNewsListInvokeItem(Guid newsFamilies,int start,int count,String sort, boolean includingDisabledContent)
    {
        // The placeholders do not follow parameter order: {1} takes sort, then start, count and
        // the flag follow. So start 0, count 20 and false give
        // "...&start=0&count=20&includingDisabledContent=false".
        String url = UrlUtility.format("newsfamilies/{0}/news?sort={1}&start={2}&count={3}&includingDisabledContent={4}", newsFamilies, sort, String.valueOf(start), String.valueOf(count), String.valueOf(includingDisabledContent));
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        // The serializer receives unparsed text, so JSON parsing happens inside
        // deserializeNewsList rather than here.
        return NewsSerializer.deserializeNewsList(resultText);
    }
}
