package brand.standard.invokeitems.feedback;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.FeedbackEntity;
import brand.standard.serializers.FeedbackSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Queries last feedback of each account in one feedback family.
 * 
 */
public class GetLastFeedbacksInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<FeedbackEntity> getOutput()
    {
        // The cast assumes the result object is the list returned by deserializeResult below.
        return (ArrayList<FeedbackEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetLastFeedbacksInvokeItem(Guid feedbackFamilyId)
    {
        // No paging parameters are sent, so every account's last feedback comes back in one
        // response.
        String url = UrlUtility.format("FeedbackFamilies/{0}/AccountsLastFeedback", feedbackFamilyId);
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        // This shares the feedback deserializer with the paged queries, so entries have the same
        // shape.
        JSONArray json = new JSONArray(resultText);
        return FeedbackSerializer.deserializeFeedbacks(json);
    }
}
