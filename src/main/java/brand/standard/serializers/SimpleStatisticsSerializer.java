/*
 * Writes one statistics record, or a list of them, as JSON through a caller-supplied JsonWriter,
 * and reads a record back from a JSONObject. Format flags select which keys are written, and the
 * writer is never closed here, so the caller owns its lifetime. The entity's objectId1 to
 * objectId3 fields use the keys Object1 to Object3 in both directions. The date is written as a
 * string that deserialization parses back.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.SimpleStatisticsEntity;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

public class SimpleStatisticsSerializer
{
	public static void serializeSimpleStatistics(JsonWriter writer,
			SimpleStatisticsEntity simpleStatistics,
			SimpleStatisticsEntityFormat format)
	{
        writer.beginObject();
        // Each key is written only when its flag in format is true, and always in this fixed
        // order.
        if (format.BrandId)
        	writer.name("BrandId").value(simpleStatistics.brandId);
        if (format.Date)
        	writer.name("Date").value(DateTimeUtility.getDateTimeString(simpleStatistics.date));
        if (format.ObjectType)
        	writer.name("ObjectType").value(simpleStatistics.objectType);
        if (format.Object1)
        	writer.name("Object1").value(simpleStatistics.objectId1);
        if (format.Object2)
        	writer.name("Object2").value(simpleStatistics.objectId2);
        if (format.Object3)
        	writer.name("Object3").value(simpleStatistics.objectId3);
        if (format.Count1)
        	writer.name("Count1").value(simpleStatistics.count1);
        if (format.Count2)
        	writer.name("Count2").value(simpleStatistics.count2);
        writer.endObject();
	}
	
	public static void serializeSimepleStatisticses(JsonWriter writer,
			List<SimpleStatisticsEntity> simpleStatisticses,
			SimpleStatisticsEntityFormat format)
	{
        // All records share one open array on the caller's writer.
        writer.beginArray();
        for (SimpleStatisticsEntity statistics : simpleStatisticses)
        	serializeSimpleStatistics(writer, statistics, format);
        writer.endArray();
	}

	public static SimpleStatisticsEntity deserializeSimepleStatistics(JSONObject json) throws ParseException
	{
		SimpleStatisticsEntity simple = new SimpleStatisticsEntity();
		simple.brandId = JsonUtility.optGuid(json,"BrandId");
		// A Date string that cannot be parsed throws ParseException, which propagates to the
		// caller. Absent numeric keys read as 0 through optLong.
		simple.date = DateTimeUtility.covertStringToDate(json.optString("Date"));
		simple.objectType = json.optLong("ObjectType");
		simple.objectId1 = JsonUtility.optGuid(json,"Object1");
		simple.objectId2 = JsonUtility.optGuid(json,"Object2");
		simple.objectId3 = JsonUtility.optGuid(json,"Object3");
		simple.count1 = json.optLong("Count1");
		simple.count2 = json.optLong("Count2");
		return simple;
	}
}
