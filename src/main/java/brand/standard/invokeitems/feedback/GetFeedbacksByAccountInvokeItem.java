/*
 * Requests a page of the feedbacks one account left in a feedback family. The family and account
 * ids go in the path, and start and count go in the query. deserializeResult parses the response
 * as a JSON array through FeedbackSerializer, and getOutput casts the result to a list of
 * FeedbackEntity.
 */
package brand.standard.invokeitems.feedback;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.FeedbackEntity;
import brand.standard.serializers.FeedbackSerializer;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Gets the feedbacks by accountId.
 * 
 */
public class GetFeedbacksByAccountInvokeItem extends HttpInvokeItem
{
    /**
     * Gets the output of current invoke item.
     */
    public ArrayList<FeedbackEntity> getOutput()
    {
        return (ArrayList<FeedbackEntity>) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public GetFeedbacksByAccountInvokeItem(Guid feedbackFamilyId, Guid accountId, int start, int count)
    {
        // String.valueOf turns the ints into text, so start 20 and count 10 give
        // "...Feedbacks?start=20&count=10". There is no range check, so a negative value is sent
        // as written.
        String url = UrlUtility.format("FeedbackFamilies/{0}/Accounts/{1}/Feedbacks?start={2}&count={3}", feedbackFamilyId, accountId, String.valueOf(start), String.valueOf(count));
        this.setRelativeUrl(url);
    }
    
    /**
     * Deserializes the result to concrete type.
     */
    @Override
    protected Object deserializeResult(String resultText) throws Exception
    {
        JSONArray json = new JSONArray(resultText);
        return FeedbackSerializer.deserializeFeedbacks(json);
    }
}
