package brand.standard.invokeitems.news;

import android.common.http.HttpInvokeItem;

import brand.standard.entities.NewsFamilyEntity;
import brand.standard.serializers.NewsSerializer;

import java.util.ArrayList;

/**
 * Gets all news families. It takes no parameters and uses a fixed relative path.
 */
public class GetNewsFamiliesInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<NewsFamilyEntity> getOutput()
    {
        return (ArrayList<NewsFamilyEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetNewsFamiliesInvokeItem()
    {
        String url = "NewsFamilies";
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText)
    {
        // No checked exception is declared, so this serializer call cannot throw one.
        return NewsSerializer.deserializeNewsFamilies(resultText);
    }
}
