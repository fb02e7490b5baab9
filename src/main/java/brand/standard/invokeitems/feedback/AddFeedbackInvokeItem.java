/*
 * Posts a new feedback entry to a feedback family. The constructor sets a POST to the family's add
 * path with a JSON object body holding Content and State. No deserializeResult override appears
 * here, so getOutput casts whatever result object the base class holds.
 */
package brand.standard.invokeitems.feedback;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

/**
 * Add a feedback.
 * 
 */
public class AddFeedbackInvokeItem extends HttpInvokeItem
{
    
    /**
     * Gets the output of current invoke item.
     */
    public HttpInvokeItemStandardOutput getOutput()
    {
        return (HttpInvokeItemStandardOutput) this.getResultObject();
    }
    
    /**
     * Initializes a new instance.
     */
    public AddFeedbackInvokeItem(Guid feedbackFamilyId, String content, int state)
    {
        String url = UrlUtility.format("FeedbackFamilies/{0}/add", feedbackFamilyId);
        this.setRelativeUrl(url);
        this.setMethod("POST");
        
        JsonWriter jsonWriter = new JsonWriter();
        // For content "ok" and state 1 the writer produces {"Content":"ok","State":1}. The key
        // names are case-sensitive JSON names.
        jsonWriter.beginObject();
        jsonWriter.name("Content").value(content);
        jsonWriter.name("State").value(state);
        jsonWriter.endObject();
        String requestBody = jsonWriter.close();
        this.setRequestBody(requestBody);
    }
}
