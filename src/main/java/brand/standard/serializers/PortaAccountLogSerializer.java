/*
 * Converts portal account log entities to JSON text and back. Callers pass a format object whose
 * boolean flags choose which keys are written, plus a map from account id to display name. The two
 * string-returning methods each create a JsonWriter, run the writer-based method once per log, and
 * return the writer's closed output. Reading goes the other way through org.json, filling each
 * field from the matching key.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.PortalAccountLogEntity;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PortaAccountLogSerializer {
	/**
	 * Writes one log as a JSON object on a writer the caller has already positioned, so it can sit
	 * inside an array or stand alone. Keys appear in this fixed order, and a cleared flag drops
	 * its key entirely rather than writing null.
	 */
	public static void serializePortalAccountLog(JsonWriter writer, PortalAccountLogEntity portalAccountLog, PortalAccountLogFormat portalAccountLogFormat,Map<Guid, String> accountNames) {
		writer.beginObject();
		if (portalAccountLogFormat.id) {
			writer.name("Id").value(portalAccountLog.id);
		}
		if (portalAccountLogFormat.brandId) {
			writer.name("BrandId").value(portalAccountLog.brandId);
		}
		if (portalAccountLogFormat.createdDate) {
			writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(portalAccountLog.createdDate));
		}
		if (portalAccountLogFormat.portalUserId) {
			writer.name("PortalAccountId").value(portalAccountLog.portalAccountId);
		}
		if (portalAccountLogFormat.level) {
			writer.name("Level").value(portalAccountLog.level);
		}
		if (portalAccountLogFormat.actionType) {
			writer.name("ActionType").value(portalAccountLog.actionType);
		}
		if (portalAccountLogFormat.objectName) {
			writer.name("ObjectName").value(portalAccountLog.objectName);
		}
		if (portalAccountLogFormat.description) {
			writer.name("Description").value(portalAccountLog.description);
		}
		if(portalAccountLogFormat.portalAccountName){
			// The name is looked up in accountNames rather than read from the entity. A log whose
			// account id is absent from the map gets an empty string, and accountNames must be
			// non-null whenever this flag is set.
			String accountName = "";
			if(accountNames.containsKey(portalAccountLog.portalAccountId)){
				accountName = accountNames.get(portalAccountLog.portalAccountId);
			}
			writer.name("PortalAccountName").value(accountName);
		}
		writer.endObject();
	}
	/**
	 * An empty list yields an empty JSON array; every log shares the same format and the same name
	 * map.
	 */
	public static String serializePortalAccountLogs(List<PortalAccountLogEntity> portalAccountLogs, PortalAccountLogFormat portalAccountLogFormat,Map<Guid, String> accountNames) {
		JsonWriter writer = new JsonWriter();
		writer.beginArray();
		for (PortalAccountLogEntity log : portalAccountLogs) {
			serializePortalAccountLog(writer, log, portalAccountLogFormat,accountNames);
		}
		writer.endArray();
		return writer.close();
	}
	public static String serializePortalAccountLog(PortalAccountLogEntity portalAccountLog, PortalAccountLogFormat portalAccountLogFormat,Map<Guid, String> accountNames){
		JsonWriter writer = new JsonWriter();
		serializePortalAccountLog(writer, portalAccountLog, portalAccountLogFormat,accountNames);
		return writer.close();
	}
    /**
     * Missing numeric keys become 0 and missing text keys become empty strings through optInt and
     * optString. A ParseException from the date parse propagates to the caller.
     */
    public static PortalAccountLogEntity deserializePortalAccountLog(JSONObject json) throws ParseException {
        PortalAccountLogEntity portalAccountLog = new PortalAccountLogEntity();
        portalAccountLog.id = JsonUtility.optGuid(json, "Id");
        portalAccountLog.brandId = JsonUtility.optGuid(json, "BrandId");
        portalAccountLog.portalAccountId = JsonUtility.optGuid(json, "PortalAccountId");
        portalAccountLog.level = json.optInt("Level");
        portalAccountLog.actionType = json.optInt("ActionType");
        portalAccountLog.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
        portalAccountLog.objectName = json.optString("ObjectName");
        portalAccountLog.description = json.optString("Description");
        portalAccountLog.portalAccountName = json.optString("PortalAccountName");
        return portalAccountLog;
    }
}
