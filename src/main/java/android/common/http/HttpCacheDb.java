/*
 * Stores response bodies as text in a local SQLite table keyed by a string, through static methods
 * that share one open helper. init must run first with a Context, since query, insertOrUpdate and
 * clearCacheDb all dereference the helper it creates. query reads a key's stored value and
 * insertOrUpdate writes one.
 */
package android.common.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HttpCacheDb {
	private final static String DATABASE_NAME = "cache.db";
	private final static int DATABASE_VERSION = 1;
	/**
	 * Created by init and shared by every static method; a second init call replaces it with a new
	 * helper.
	 */
	private static DatabaseHelper _openHelper = null;

	// query sqls
	private static final String _querySql = "select " + CacheDataTableMetaData.VALUE + " from "
			+ CacheDataTableMetaData.TABLE_NAME + " where " + CacheDataTableMetaData.KEY + " = ?";

	public HttpCacheDb() {
	}

	public static void init(Context context) {
		_openHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the value of the first matching row, or null when no row matches or that value is
	 * SQL NULL.
	 */
	public static String query(String key) {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		String result = null;

		Cursor c = db.rawQuery(_querySql, new String[] { key });

		if (c != null) {
			if (c.moveToFirst()) {
				if (!c.isNull(0)) {
					result = c.getString(0);
				}
			}
			c.close();
		}

		return result;
	}
	
	/**
	 * Updates every row with this key first and inserts only when none changed, which keeps one
	 * row per key as long as rows are written only here, since the key column has no unique
	 * constraint.
	 */
	public static void insertOrUpdate(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(CacheDataTableMetaData.VALUE, value);
		
		SQLiteDatabase db = _openHelper.getWritableDatabase();
		
		final int updatedRows = db.update(CacheDataTableMetaData.TABLE_NAME
				, values, CacheDataTableMetaData.KEY + " = ?", new String[]{key});
		
		if (updatedRows <= 0) {
			values.put(CacheDataTableMetaData.KEY, key);
			db.insert(CacheDataTableMetaData.TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Deletes every row, so each later query returns null until insertOrUpdate writes again.
	 */
	public static void clearCacheDb() {
		SQLiteDatabase db = _openHelper.getReadableDatabase();
		
		db.delete(CacheDataTableMetaData.TABLE_NAME, null, null);
	}	

	// /////////////////////////////////////
	// database helpers
	private static final class CacheDataTableMetaData {

		public static final String TABLE_NAME = "cachedata";

		// columns
		public static final String KEY = "key";
		public static final String VALUE = "value";
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + CacheDataTableMetaData.TABLE_NAME + " (_id INTEGER PRIMARY KEY, "
					+ CacheDataTableMetaData.KEY + " TEXT, " + CacheDataTableMetaData.VALUE + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table, so all cached bodies are lost and onCreate starts
			// an empty one.
			db.execSQL("DROP TABLE IF EXISTS " + CacheDataTableMetaData.TABLE_NAME);
			onCreate(db);
		}

		@Override
		public synchronized void close() {
			super.close();
		}
	}

}
