/*
 * Stores string values as key/value rows in a SQLite table named cachedata. One static lock,
 * shared by all instances, serializes every table operation. The byte-array and stream methods
 * throw ApplicationException, so only strings are supported. The nested helper prepares a database
 * file in a directory under the current user's external storage when it is built, and it then
 * supplies the readable and writable handles.
 */
package android.common.cache;

import android.common.Storage;
import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.InputStream;

public class DatabaseCache extends BaseCache
{
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Static, so it serializes calls across all DatabaseCache instances, even ones using different
	 * databases.
	 */
	private static Object _sync = new Object();
	
	private DatabaseHelper _openHelper = null;
	
	private final String _databaseName;
	
	private static final class CacheDataTableMetaData 
	{
		public static final String TABLE_NAME = "cachedata";
		
		public static final String KEY = "key";
		
		public static final String VALUE = "value";
	}
	
	/**
	 * LIMIT 0,1 returns at most one row, which is enough for both the presence check and the
	 * string read.
	 */
	private static final String _querySql = "select " + CacheDataTableMetaData.VALUE + 
            								" from " + CacheDataTableMetaData.TABLE_NAME + 
            								" where " + CacheDataTableMetaData.KEY + " = ? " +
            								"LIMIT 0,1";
	
	/**
	 * The current user Storage must already be set, because the helper's constructor resolves its
	 * directory through getCurrentUserStorage.
	 */
	public DatabaseCache(Context context, String databaseName, String relativePath)
	{
		_databaseName = databaseName;
		
		_openHelper = new DatabaseHelper(context, _databaseName, relativePath);
	}
	
	@Override
	public void clear()
	{
		synchronized(_sync)
		{
			SQLiteDatabase db = _openHelper.getWritableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, null, null);
		}
	}
	
	@Override
	public void remove(String key)
	{
		synchronized(_sync)
		{
			SQLiteDatabase db = _openHelper.getWritableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, CacheDataTableMetaData.KEY + " = ?", new String[]{key});
		}
	}
	
	@Override
	public boolean containsKey(String key)
	{
		synchronized(_sync)
		{
			boolean success = false;
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			Cursor c = db.rawQuery(_querySql, new String[]{key});
			if(c != null)
			{
				// A row whose value is null still counts as present here, while tryGetString
				// reports a miss for it.
				if(c.getCount() > 0)
				{
					success = true;
				}
				 
				c.close();
			}
			
			return success;
		}
	}

	@Override
	public void addOrUpdate(String key, String value)
	{
		synchronized(_sync)
		{
			ContentValues values = new ContentValues();
	    	values.put(CacheDataTableMetaData.VALUE, value);
	    	
	    	SQLiteDatabase db = _openHelper.getWritableDatabase();
	    	// Update first and insert only when no row matched; done under the lock, this keeps
	    	// one row per key. Example: the first call for "k" updates 0 rows and inserts one, and
	    	// the second call updates that row.
	    	int affected = db.update(CacheDataTableMetaData.TABLE_NAME, values, 
	    			CacheDataTableMetaData.KEY + " = ?", new String[]{key});
	    
	    	if(affected <= 0)
	    	{
	    		values.put(CacheDataTableMetaData.KEY, key);
	    		db.insert(CacheDataTableMetaData.TABLE_NAME, null, values);
	    	}
		}
	}
	
	@Override
	public void addOrUpdate(String key, byte[] value)
	{
		throw new ApplicationException("DataBaseCache.addOrUpdate", "Not support byte[] type value.");
	}
	
	@Override
	public void addOrUpdate(String key, InputStream value)
	{
		throw new ApplicationException("DataBaseCache.addOrUpdate", "Not support InputStream type value.");
	}

	@Override
	public boolean tryGetString(String key, OnCacheHitListener onCacheGotListener)
	{
		synchronized(_sync)
		{
			boolean isSucceeded = false;
			String value = null;
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			
			Cursor c = db.rawQuery(_querySql, new String[]{ key });
			if(c!=null)
			{
				// The listener runs while the lock is held, so DatabaseCache calls from other
				// threads wait until it returns.
				if (c.moveToFirst())
				{
					if (!c.isNull(0))
					{
						value = c.getString(0);
						onCacheGotListener.onCacheHit(value);
						
						isSucceeded = true;
					}
				}
				
				c.close();
			}
			
			return isSucceeded;
		}
	}
	
	@Override
	public boolean tryGetByteArray(String key, OnCacheHitListener onCacheGotListener)
	{
		throw new ApplicationException("DataBaseCache.addOrUpdate", "Not support byte[] type value.");
	}
	
	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener)
	{
		throw new ApplicationException("DataBaseCache.addOrUpdate", "Not support stream type value.");
	}

	/**
	 * Deletes every row like clear, but uses the handle from getReadableDatabase.
	 */
	public void clearCacheDb()
	{
		synchronized(_sync)
		{
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, null, null);
		}
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Static, so each helper construction overwrites it for every helper.
		 */
		private static String DATABASE_FILE_PATH;
		
		final String sql = "CREATE TABLE cachedata (_id INTEGER PRIMARY KEY, key TEXT, value TEXT);";
		
		public DatabaseHelper(Context context, String databaseName, String relativePath)
		{
			super(context, databaseName, null, DatabaseCache.DATABASE_VERSION);
			
			try
			{
				// Throws NullPointerException, which the SQLiteException catch does not handle, if
				// no current user Storage has been set.
				DATABASE_FILE_PATH = Storage.getCurrentUserStorage().getExternalPath(relativePath);
				
				File dir = new File(DATABASE_FILE_PATH);
				if (!dir.exists()) 
				{
					dir.mkdirs();
				}
				
				String filePath = DATABASE_FILE_PATH + File.separator + databaseName;
				File file = new File(filePath);
				
				// An existing file is only opened and closed, while a new file is created with the
				// cachedata table. SQLite failures are logged and construction continues.
				if(file.exists())
				{
					SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE).close();
				}
				else
				{
					SQLiteDatabase database = 
							SQLiteDatabase.openDatabase(filePath, null,
													    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
					
					try
					{
						createTables(database);
					}
					finally
					{
						database.close();
					}
				}
			}
			catch(SQLiteException ex)
			{
				Logger.error("DatabaseHelper", "Failed to open or create database", ex);
			}
		}
		
	    private void createTables(SQLiteDatabase db) 
	    {
	    	db.execSQL(sql);
	    }
	    
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// On a version change the table is dropped and recreated, so all cached rows are lost;
			// the version is currently 1.
			db.execSQL("DROP TABLE IF EXISTS " + DatabaseCache.CacheDataTableMetaData.TABLE_NAME);
			
			onCreate(db);
		}
		
		@Override
		public synchronized void close()
		{
			super.close();
		}
	}
}
