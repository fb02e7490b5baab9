package brand.standard.invokeitems.feedback;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.FeedbackEntity;
import brand.standard.serializers.FeedbackSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Gets the feedbacks belong to feedback family.
 * 
 */
public class GetFeedbacksInvokeItem extends HttpInvokeItem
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
    public GetFeedbacksInvokeItem(Guid feedbackFamilyId, int start, int count)
    {
        // Unlike the by-account query, no account segment is added. For example, start 0 and count
        // 15 give "...Feedbacks?start=0&count=15".
        String url = UrlUtility.format("FeedbackFamilies/{0}/Feedbacks?start={1}&count={2}", feedbackFamilyId, String.valueOf(start), String.valueOf(count));
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        // A top-level JSON array is required. Otherwise JSONException is thrown.
        JSONArray json = new JSONArray(resultText);
        return FeedbackSerializer.deserializeFeedbacks(json);
    }
}
