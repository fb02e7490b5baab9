/*
 * Fetches consumption records for one account within a time range, with both bounds passed as
 * query parameters. The constructor turns the two dates into strings and builds the URL.
 * deserializeResult reads the JSON object reply into a Result that holds the record list and a
 * flag saying whether more records remain.
 */
package brand.standard.invokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import brand.standard.entities.ConsumptionRecordEntity;
import brand.standard.serializers.AccountSerializer;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class GetConsumptionRecordsInvokeItem extends HttpInvokeItem {
    public Result getOutput() {
        return (Result)getResultObject();
    }

    public GetConsumptionRecordsInvokeItem(Guid accountId, Date fromDateTime, Date toDateTime) {
        String fromDateTimeValue = DateTimeUtility.getDateTimeString(fromDateTime);
        String toDateTimeValue = DateTimeUtility.getDateTimeString(toDateTime);
        String relativeUrl = UrlUtility.format("Accounts/{0}/ConsumptionRecords?fromDateTime={1}&toDateTime={2}", accountId, fromDateTimeValue, toDateTimeValue);
        setRelativeUrl(relativeUrl);
    }

    @Override
    protected Object deserializeResult(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        Result result = new Result();
        // optBoolean yields false when HasMore is absent, so a missing field reads as no further
        // records.
        result.hasMore = jsonObject.optBoolean("HasMore");
        // optJSONArray gives null if ConsumptionRecords is missing or not an array, and that null
        // goes straight to the serializer.
        result.consumptionRecords = AccountSerializer.deserializeConsumptionRecords(jsonObject.optJSONArray("ConsumptionRecords"));
        return result;
    }

    class Result {
        public boolean hasMore;
        public ArrayList<ConsumptionRecordEntity> consumptionRecords;
    }
}
