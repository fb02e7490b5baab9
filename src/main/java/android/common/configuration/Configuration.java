/*
 * Gives callers a typed key-value store bound to one scope, scope id, life cycle and life-cycle
 * id, kept both in memory and in the table managed by ConfigurationDB. The constructor loads all
 * unexpired rows for that combination into _values. Every setter writes the database first and
 * then the map, while getters read only the map. initialize must be called once with a Context
 * before createConfiguration, because loading and writing go through the shared database helper.
 */
package android.common.configuration;

import android.common.Guid;
import android.content.Context;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * @note Configuration values are persisted in local database, so it can provide 
 * 			configuration values when application restarted.
 * 
 */
public class Configuration {
	private final ConfigurationScope _scope;
	private final Guid _scopeId;
	private final ConfigurationLifeCycle _lifeCycle;
	private final Guid _lifeCycleId;
	/**
	 * In-memory copy of the loaded rows, keyed by configuration key. Expiry is checked only when
	 * rows are loaded, so an entry that expires later stays here until a new Configuration is
	 * built.
	 */
	private final ConcurrentHashMap<String, Object> _values;
	/**
	 * Stored as 0 seconds, which ConfigurationDB reads as never expiring.
	 */
	private static final Date NO_EXPIRE = new Date(0);
	public static void initialize(Context context)
	{
		ConfigurationDB.initialize(context);
	}
	public static Configuration createConfiguration(Context context, ConfigurationLifeCycle lifeCycle,
			ConfigurationScope scope, Guid scopeId, Guid lifeCycleId) {
		// The argument order differs between this factory and the constructor, which takes the
		// life-cycle pair first.
		return new Configuration(lifeCycle, lifeCycleId, scope, scopeId);
	}

	private Configuration(ConfigurationLifeCycle lifeCycle, Guid lifeCycleId,
			ConfigurationScope scope, Guid scopeId) {
		_lifeCycle = lifeCycle;
		_lifeCycleId = lifeCycleId;
		_scope = scope;
		_scopeId = scopeId;
		// Expired rows for this combination are deleted from the table during this load rather
		// than returned.
		_values = ConfigurationDB.queryConfigurations(_scope, _scopeId, _lifeCycle, _lifeCycleId);
	}

	private void setValue(String key, ConfigurationValueType configurationValueType, Object value, Date expiredDate) {
		// The database is written before the map, so if the write throws, for example on a value
		// type it cannot convert, the map is left unchanged.
		ConfigurationDB.updateOrInsert(_scope, _scopeId, _lifeCycle, _lifeCycleId, key, value, expiredDate, configurationValueType);
		_values.put(key, value);
	}

	private final Object getValue(String key) {
		return _values.get(key);
	}
	public void setString(String key, String value, Date expiredDate) {
		setValue(key, ConfigurationValueType.STRING, value, expiredDate);
	}
	public void setString(String key, String value) {
		setString(key, value, NO_EXPIRE);
	}
	

	public String getString(String key) {
		return (String) getValue(key);
	}
	public void setInt(String key, int value, Date expiredDate) {
		setValue(key, ConfigurationValueType.INT, value, expiredDate);
	}
	public void setInt(String key, int value) {
		setInt(key, value, NO_EXPIRE);
	}

	/**
	 * Precondition: the key must be present, because unboxing the null returned for a missing key
	 * throws NullPointerException; the same holds for getLong, getBoolean and getFloat.
	 */
	public int getInt(String key) {
		return (Integer) getValue(key);
	}
	public void setLong(String key, long value, Date expiredDate) {
		setValue(key, ConfigurationValueType.LONG, value, expiredDate);
	}
	public void setLong(String key, long value) {
		setLong(key, value, NO_EXPIRE);
	}

	public long getLong(String key) {
		return (Long) getValue(key);
	}
	public void setBoolean(String key, boolean value, Date expiredDate) {
		setValue(key, ConfigurationValueType.BOOLEAN, value, expiredDate);
	}
	public void setBoolean(String key, boolean value) {
		setBoolean(key, value, NO_EXPIRE);
	}

	public boolean getBoolean(String key) {
		return (Boolean) getValue(key);
	}
	public void setFloat(String key, float value, Date expiredDate) {
		setValue(key, ConfigurationValueType.FLOAT, value, expiredDate);
	}
	public void setFloat(String key, float value) {
		setFloat(key, value, NO_EXPIRE);
	}

	public float getFloat(String key) {
		return (Float) getValue(key);
	}
	/**
	 * Dates are stored as whole seconds, so milliseconds are lost after a reload: 1500 ms is saved
	 * as 1 and reads back as 1000 ms.
	 */
	public void setDate(String key, Date value, Date expiredDate) {
		setValue(key, ConfigurationValueType.DATETIME, value, expiredDate);
	}
	public void setDate(String key, Date value) {
		setDate(key, value, NO_EXPIRE);
	}

	public Date getDate(String key) throws ParseException {
		return (Date) getValue(key);
	}
	public void setGuid(String key, Guid value, Date expiredDate) {
		setValue(key, ConfigurationValueType.GUID, value, expiredDate);
	}
	public void setGuid(String key, Guid value) {
		setGuid(key, value, NO_EXPIRE);
	}

	public Guid getGuid(String key) {
		return (Guid) getValue(key);
	}

	public void remove(String key) {
		ConfigurationDB.delete(_scope, _scopeId, _lifeCycle, _lifeCycleId, key);
		_values.remove(key);
	}

	public void clear() {
		ConfigurationDB.clear(_scope, _scopeId, _lifeCycle, _lifeCycleId);
		_values.clear();
	}

	/**
	 * Package-private, and it reflects only the in-memory map, not the table.
	 */
	boolean contains(String key) {
		return _values.containsKey(key);
	}
}
