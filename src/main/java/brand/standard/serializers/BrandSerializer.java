/*
 * Converts brands to and from JSON. Boolean flags in BrandEntityFormat pick the fields to write.
 * Extension fields are flattened into the same object rather than nested: the writer puts Alias,
 * AppId, Capability and PortalLayout beside the brand's own keys, and the reader takes them back
 * from that same level. Only the top-level serializeBrand closes its writer; the writer-taking
 * overloads leave that to the caller, so several brands can share one stream.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.BrandEntity;
import brand.standard.entities.BrandExtensionEntity;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

public class BrandSerializer {

    /**
     * Returns the text that closing the writer yields, once the single brand object has been
     * written.
     */
    public static String serializeBrand(BrandEntity def, BrandEntityFormat brandFormat) {
        JsonWriter writer = new JsonWriter();
        serializeBrand(writer, def, brandFormat);
        return writer.close();
    }

    /**
     * The writer must not already be inside an object expecting a value of another kind. This
     * method adds exactly one complete object.
     */
    public static void serializeBrand(JsonWriter writer, BrandEntity def, BrandEntityFormat brandFormat) {
        writer.beginObject();

        if (brandFormat.id) {
            writer.name("Id").value(def.id);
        }

        if (brandFormat.brandCategoryId) {
            writer.name("BrandCategoryId").value(def.brandCategoryId);
        }

        if (brandFormat.keywords) {
            writer.name("Keywords").value(def.keywords);
        }

        if (brandFormat.metadata) {
            writer.name("Metadata").value(def.metadata);
        }

        if (brandFormat.createdDate) {
            writer.name("CreatedDate").value(DateTimeUtility.getDateTimeString(def.createdDate));
        }

        if (brandFormat.publishedDate) {
            writer.name("PublishedDate").value(DateTimeUtility.getDateTimeString(def.publishedDate));
        }

        if (brandFormat.enabled) {
            writer.name("Enabled").value(def.enabled);
        }

        if (brandFormat.rank) {
            writer.name("Rank").value(def.rank);
        }

        if (brandFormat.baseFavoritesCount) {
            writer.name("BaseFavoritesCount").value(def.baseFavoritesCount);
        }

        if (brandFormat.baseSubscriptionCount) {
            writer.name("BaseSubscriptionCount").value(def.baseSubscriptionCount);
        }

        // When the extension flag is set, def.extension and brandFormat.extensionFormat must both
        // be non-null. Their keys are written at the brand's own level rather than in a
        // sub-object.
        if (brandFormat.extension) {
            BrandExtensionEntity extension = def.extension;
            BrandExtensionEntityFormat extensionFormat = brandFormat.extensionFormat;

            if (extensionFormat.alias) {
                writer.name("Alias").value(extension.alias);
            }

            if (extensionFormat.appId) {
                writer.name("AppId").value(extension.appId);
            }

            if (extensionFormat.capability) {
                writer.name("Capability").value(extension.capability);
            }

            if (extensionFormat.portalLayout) {
                writer.name("PortalLayout").value(extension.portalLayout);
            }
        }

        writer.endObject();
    }

    /**
     * Writes an array of brand objects in list order into the caller's writer without closing it.
     */
    public static void serializeBrandEntities(JsonWriter writer, List<BrandEntity> entities, BrandEntityFormat brandFormat) {
        writer.beginArray();
        for(BrandEntity entity : entities) {
            serializeBrand(writer, entity, brandFormat);
        }
        writer.endArray();
    }

    /**
     * Always attaches a BrandExtensionEntity, even when none of the extension keys are present. In
     * that case its strings are "" by way of optString. A missing Enabled reads as false, a
     * missing Rank as 0, and the counts as 0.
     */
    public static BrandEntity deserializeBrand(JSONObject json) throws ParseException {
        BrandEntity brandEntity = new BrandEntity();

        brandEntity.id = JsonUtility.optGuid(json, "Id");
        brandEntity.brandCategoryId = JsonUtility.optGuid(json, "BrandCategoryId");
        brandEntity.keywords = json.optString("Keywords");
        brandEntity.metadata = json.optString("Metadata");
        // Both dates pass through covertStringToDate, which is where the ParseException declared
        // above can arise.
        brandEntity.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
        brandEntity.publishedDate = DateTimeUtility.covertStringToDate(json.optString("PublishedDate"));
        brandEntity.enabled = json.optBoolean("Enabled");
        brandEntity.rank = json.optLong("Rank");
        brandEntity.baseFavoritesCount = json.optInt("BaseFavoritesCount");
        brandEntity.baseSubscriptionCount = json.optInt("BaseSubscriptionCount");

        BrandExtensionEntity extension = new BrandExtensionEntity();
        extension.alias = json.optString("Alias");
        extension.appId = JsonUtility.optGuid(json, "AppId");
        extension.capability = json.optString("Capability");
        extension.portalLayout = json.optString("PortalLayout");
        brandEntity.extension = extension;

        return brandEntity;
    }

}
