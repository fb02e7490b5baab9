/*
 * Persists configuration values in one SQLite table whose primary key is scope, scope id, life
 * cycle, life-cycle id and key, and converts them between typed objects and text. Each value is
 * saved with its type code and an expiry in seconds. Reads turn the text back into an object of
 * that type and delete rows whose expiry has passed. All static members share one helper created
 * by initialize, which must run before any other call. Each database operation holds the _sync
 * lock so that reads, writes and the deletes made during reads do not interleave.
 */
package android.common.configuration;

import android.common.Guid;
import android.common.exception.ApplicationException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

class ConfigurationDB {
	
	/**
	 * Null until initialize runs, and every other method dereferences it.
	 */
	private static ConfigurationDBHelper _helper;
	private static Object _sync = new Object();
	public static void initialize(Context context)
	{
		_helper = new ConfigurationDBHelper(context);
	}
	public static ConcurrentHashMap<String, Object> queryConfigurations(
			ConfigurationScope scope, Guid scopeId, ConfigurationLifeCycle lifeCycle,
			Guid lifeCycleId) {
		// Java monitors are reentrant, so the nested delete call below takes this lock again
		// without blocking.
		synchronized (_sync) {
			ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();
			SQLiteDatabase db = _helper.getReadableDatabase();
			Cursor cursor = db.query(ConfigurationDBHelper.TABLE_NAME, null,
					"Scope=? and ScopeId=? and LifeCycle=? and LifeCycleId=?",
					new String[] { String.valueOf(ConfigurationScope.toInt(scope)), scopeId.toString(),
							String.valueOf(ConfigurationLifeCycle.toInt(lifeCycle)), lifeCycleId.toString() },
					null, null, null);
			try {
			if (cursor != null && cursor.moveToFirst()) {
				// The current time is read once, so every row in this pass is judged against the
				// same instant.
				long current = new Date().getTime();
				do {
					String key = cursor.getString(ConfigurationDBHelper.KEY_INDEX);
					// Expiry dates are stored in seconds; 0 means the value never expires.
					long expiredDate = cursor.getLong(ConfigurationDBHelper.EXPIRED_DATE_INDEX) * 1000L;
					// An expiry of 0 never expires. Otherwise a row stored with expiry 100 seconds
					// becomes 100000 ms and is deleted once the clock is past that.
					if(expiredDate > 0 && expiredDate < current)
						delete(scope, scopeId, lifeCycle, lifeCycleId, key);
					else
					{
						int valueType = cursor.getInt(ConfigurationDBHelper.VALUE_TYPE_INDEX);
						String rawValue = cursor.getString(ConfigurationDBHelper.VALUE_INDEX);
						// A type code unknown to ConfigurationValueType, or text that fails to
						// parse, throws here and aborts the whole load; the finally block still
						// closes the cursor.
						values.put(key, convertRawValue2Value(rawValue, valueType));
					}
				} while (cursor.moveToNext());
			}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return values;
		}
	}

	public static Object queryValue(ConfigurationScope scope, Guid scopeId, ConfigurationLifeCycle lifeCycle,
			Guid lifeCycleId, String key) {
		synchronized (_sync) {
			Object value = null;
			SQLiteDatabase db = _helper.getReadableDatabase();
			Cursor cursor = db.query(ConfigurationDBHelper.TABLE_NAME, null,
					"Scope=? and ScopeId=? and LifeCycle=? and LifeCycleId=? and Key=?",
					new String[] { String.valueOf(ConfigurationScope.toInt(scope)), scopeId.toString(),
							String.valueOf(ConfigurationLifeCycle.toInt(lifeCycle)), lifeCycleId.toString(), key },
					null, null, null, "0,1");
			try {
			if (cursor != null && cursor.moveToFirst()) {
				// Uses the same expiry rule as queryConfigurations: 0 means never, and otherwise
				// seconds are compared as milliseconds.
				long expiredDate = cursor.getLong(ConfigurationDBHelper.EXPIRED_DATE_INDEX) * 1000;
				if(expiredDate > 0 && expiredDate < new Date().getTime())
					delete(scope, scopeId, lifeCycle, lifeCycleId, key);
				else
				{
					int valueType = cursor.getInt(ConfigurationDBHelper.VALUE_TYPE_INDEX);
					String rawValue = cursor.getString(ConfigurationDBHelper.VALUE_INDEX);
					value = convertRawValue2Value(rawValue, valueType);
				}
			}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// Null when no row matches, or when the row had expired and was deleted.
			return value;
		}
	}
	
	private static String convertValue2RawValue(Object value, int valueType)
	{
		String rawValue;
		switch (ConfigurationValueType.valueOf(valueType)) {
		case INT:
		case LONG:
		case BOOLEAN:
		case FLOAT:
		case GUID:
			// These types are written in their toString form and parsed back by the matching case
			// in convertRawValue2Value.
			rawValue = String.valueOf(value);
			break;
		case STRING:
			rawValue = (String)value;
			break;
		case DATETIME:
			Date d = (Date)value;
			// Milliseconds are truncated to whole seconds, matching the multiplication by 1000 on
			// read.
			rawValue = String.valueOf(d.getTime() / 1000);
			break;
		default:
			throw new ApplicationException("ConfigurationDB.convertValue2RawValue()", "Unknown type " + valueType);
		}
		return rawValue;
	}
	
	private static Object convertRawValue2Value(String rawValue, int valueType)
	{
		Object value = rawValue;
		switch (ConfigurationValueType.valueOf(valueType)) {
		case INT:
			value = Integer.valueOf(rawValue);
			break;
		case LONG:
			value = Long.valueOf(rawValue);
			break;
		case BOOLEAN:
			// Only the text "true", ignoring case, gives true, and any other text gives false.
			value = Boolean.valueOf(rawValue);
			break;
		case FLOAT:
			value = Float.valueOf(rawValue);
			break;
		case GUID:
			value = Guid.parse(rawValue);
			break;
		case STRING:
			break;
		case DATETIME:
			value = new Date(Long.valueOf(rawValue) * 1000);
			break;
		default:
			throw new ApplicationException("ConfigurationDB.convertRawValue2Value()", "Unknown type " + valueType);
		}
		return value;
	}

	public static boolean updateOrInsert(ConfigurationScope scope, Guid scopeId,
			ConfigurationLifeCycle lifeCycle, Guid lifeCycleId, String key,
			Object value, Date expiredDate, ConfigurationValueType configurationValueType) {
		synchronized (_sync) {
			int valueType = ConfigurationValueType.toInt(configurationValueType);
			ContentValues values = new ContentValues();
			values.put("scope", ConfigurationScope.toInt(scope));
			values.put("scopeId", scopeId.toString());
			values.put("lifeCycle", ConfigurationLifeCycle.toInt(lifeCycle));
			values.put("lifeCycleId", lifeCycleId.toString());
			values.put("key", key);
			values.put("valueType", valueType);
			// Conversion runs before the database is opened, so an unsupported type throws without
			// touching the table.
			values.put("value", convertValue2RawValue(value, valueType));
			// Seconds since the epoch, so NO_EXPIRE from Configuration becomes 0 here.
			values.put("expiredDate", expiredDate.getTime() / 1000);
			SQLiteDatabase db = _helper.getWritableDatabase();
			// Updates first and inserts only when no row matched. SQLite column names are
			// case-insensitive, so the lower-case ContentValues keys match the capitalised
			// columns.
			int rowCount = db.update(ConfigurationDBHelper.TABLE_NAME, values,
					"Scope=? and ScopeId=? and LifeCycle=? and LifeCycleId=? and Key=?",
					new String[] { String.valueOf(ConfigurationScope.toInt(scope)), scopeId.toString(),
							String.valueOf(ConfigurationLifeCycle.toInt(lifeCycle)), lifeCycleId.toString(), key });
			if (rowCount <= 0) {
				// SQLiteDatabase.insert returns -1 on failure, so the result is false only in that
				// case.
				return 0 <= db.insert(ConfigurationDBHelper.TABLE_NAME, null, values);
			}
			return true;
		}
	}

	/**
	 * Removes every row across all scopes and life cycles, unlike clear, which is limited to one
	 * combination.
	 */
	public static void deleteTable() {
		synchronized (_sync) {
			SQLiteDatabase db = _helper.getWritableDatabase();
			db.delete(ConfigurationDBHelper.TABLE_NAME, null, null);
		}
	}

	public static void delete(ConfigurationScope scope, Guid scopeId, ConfigurationLifeCycle lifeCycle, Guid lifeCycleId, String key) {
		synchronized (_sync) {
			SQLiteDatabase db = _helper.getWritableDatabase();
			db.delete(ConfigurationDBHelper.TABLE_NAME,
					"Scope=? and ScopeId=? and LifeCycle=? and LifeCycleId=? and Key=?",
					new String[] { String.valueOf(ConfigurationScope.toInt(scope)), scopeId.toString(),
							String.valueOf(ConfigurationLifeCycle.toInt(lifeCycle)), lifeCycleId.toString(), key });
		}
	}

	public static void clear(ConfigurationScope scope, Guid scopeId, ConfigurationLifeCycle lifeCycle, Guid lifeCycleId) {
		synchronized (_sync) {
			SQLiteDatabase db = _helper.getWritableDatabase();
			db.delete(ConfigurationDBHelper.TABLE_NAME,
					"Scope=? and ScopeId=? and LifeCycle=? and LifeCycleId=?",
					new String[] { String.valueOf(ConfigurationScope.toInt(scope)), scopeId.toString(),
							String.valueOf(ConfigurationLifeCycle.toInt(lifeCycle)), lifeCycleId.toString() });
		}
	}

	static class ConfigurationDBHelper extends SQLiteOpenHelper {
		/**
		 * Column positions in the onCreate order. Queries pass a null projection, which returns
		 * all columns in table order, so these must change together with the CREATE TABLE
		 * statement.
		 */
		public static final int SCOPE_INDEX = 0, SCOPE_ID_INDEX = 1, LIFE_CYCYLE_INDEX = 2,
				LIFE_CYCYLE_ID_INDEX = 3, KEY_INDEX = 4, VALUE_TYPE_INDEX = 5,
				VALUE_INDEX = 6, EXPIRED_DATE_INDEX = 7;
		public static final String TABLE_NAME = "Configuration";
		private static final String DATABASE_NAME = "ConfigurationDB";
		private static final int DATABASE_VERSION = 1;

		public ConfigurationDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE " + TABLE_NAME + "("
					+ "Scope INTEGER, "
					+ "ScopeId TEXT, "
					+ "LifeCycle INTEGER, "
					+ "LifeCycleId TEXT, "
					+ "Key TEXT, "
					+ "ValueType INTEGER, "
					+ "Value TEXT, "
					+ "ExpiredDate INTEGER, "
					+ "PRIMARY KEY (Scope, ScopeId, LifeCycle, LifeCycleId, Key))";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, discarding all stored
			// values.
			if (oldVersion != newVersion) {
				String sql = "DROP TABLE " + TABLE_NAME;
				db.execSQL(sql);
				onCreate(db);
			}
		}

		@Override
		public synchronized void close() {
			super.close();
		}
	}

}
