/*
 * Builds ConfigurationEntity objects from JSON. deserializeConfigurations walks an array by index
 * and passes each element to deserializeConfiguration, which copies each key into the matching
 * field. Because it uses opt accessors, missing keys become org.json defaults instead of errors.
 */
package brand.standard.serializers;

import android.common.json.JsonUtility;

import brand.standard.entities.ConfigurationEntity;
import brand.standard.entities.ProductPropertyType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationSerializer {

	public static ArrayList<ConfigurationEntity> deserializeConfigurations(JSONArray jsonValue) {
		ArrayList<ConfigurationEntity> configurations = new ArrayList<ConfigurationEntity>();
		for (int i = 0; i < jsonValue.length(); i++) {
			JSONObject configurationJson = jsonValue.optJSONObject(i);
			configurations.add(deserializeConfiguration(configurationJson));
		}

		return configurations;
	}

	public static ConfigurationEntity deserializeConfiguration(JSONObject jsonObject) {
		ConfigurationEntity configuration = new ConfigurationEntity();
		configuration.id = JsonUtility.optGuid(jsonObject, "Id");
		configuration.brandId = JsonUtility.optGuid(jsonObject, "BrandId");
		configuration.name = jsonObject.optString("Name");
		configuration.description = jsonObject.optString("Description");
		configuration.appClientVisible = jsonObject.optBoolean("AppClientVisible");
		configuration.appClientId = JsonUtility.optGuid(jsonObject, "AppClientId");
		configuration.key = jsonObject.optString("Key");
		configuration.position = jsonObject.optLong("Position");
		// Type arrives as an integer and is turned into a ProductPropertyType through that enum's
		// valueOf(int).
		configuration.type = ProductPropertyType.valueOf(jsonObject.optInt("Type"));
		configuration.isCrossCulture = jsonObject.optBoolean("IsCrossCulture");
		configuration.metadata = jsonObject.optString("Metadata");
		configuration.int64Value = jsonObject.optLong("Int64Value");
		configuration.stringValue = jsonObject.optString("StringValue");
		// Only the length of the binary value is read, and no binary content is taken from the
		// JSON.
		configuration.binaryValueLength = jsonObject.optInt("BinaryValueLength");
		return configuration;
	}

}
