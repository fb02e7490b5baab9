/*
 * Keeps byte-array and stream values as files, one per key, in a cache directory under a Storage's
 * external root. Each key is combined with that directory as a relative path, so keys must form
 * valid file names. One static lock, shared by all instances, serializes writes, deletes, clears
 * and file lookups. String values throw ApplicationException.
 */
package android.common.cache;

import android.common.Storage;
import android.common.StorageUtility;
import android.common.exception.ApplicationException;
import android.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileCache extends BaseCache
{
	private final static String defaultCacheDirectory = "Cache";
	
	private static Object _sync = new Object();
	
	private final String _rootPath;
	
	public FileCache(Storage storage)
	{
		// buildExternalPath creates the directory now, so the root exists before the first write.
		_rootPath = storage.buildExternalPath(defaultCacheDirectory);
	}
	
	public FileCache(Storage storage, String cacheDirectory)
	{
		_rootPath = storage.buildExternalPath(cacheDirectory);
	}
	
	@Override
	public void addOrUpdate(String key, byte[] value)
	{
		synchronized(_sync)
		{
			try
			{
				StorageUtility.saveFile(StorageUtility.combinePath(_rootPath, key), value);
			}
			catch(IOException e)
			{
				// ApplicationException must be unchecked, since this method declares no throws
				// clause.
				throw new ApplicationException("FileCache.addOrUpdate", "Failed to save file in cache storage.", e);
			}
		}
	}

	@Override
	public void addOrUpdate(String key, String value)
	{
		throw new ApplicationException("FileCache.addOrUpdate", "Not support string type value.");
	}
	
	@Override
	public void addOrUpdate(String key, InputStream value)
	{
		synchronized(_sync)
		{
			try
			{
				StorageUtility.saveFile(StorageUtility.combinePath(_rootPath, key), value);
			}
			catch(IOException e)
			{
				throw new ApplicationException("FileCache.addOrUpdate", "Failed to save file in cache storage.", e);
			}
		}
	}

	@Override
	public void clear()
	{
		synchronized(_sync)
		{
			File file = new File(_rootPath);
			if(file.exists())
			{
				if(file.isDirectory())
				{
					File[] files = file.listFiles();
					// Only direct children are deleted; a non-empty subdirectory is not removed by
					// File.delete, so its files remain.
					for(File f : files)
					{
						f.delete();
					}
				}
			}
		}
	}

	@Override
	public void remove(String uri)
	{
		synchronized(_sync)
		{
			File file = new File(StorageUtility.combinePath(_rootPath, uri));
			file.delete();
		}
	}
	
	@Override
	public boolean containsKey(String key)
	{
		// Not locked, so the answer can change before a following read.
		File file = new File(StorageUtility.combinePath(_rootPath, key));

		return file.exists();
	}
	
	@Override
	public boolean tryGetString(String key, OnCacheHitListener onCacheGotListener)
	{
		throw new ApplicationException("FileCache.addOrUpdate", "Not support string type value.");
	}
	
	@Override
	public boolean tryGetByteArray(String key, OnCacheHitListener onCacheGotListener)
	{
		boolean success = false;
		byte[] bytes = null;
		
		synchronized(_sync)
		{
			File file = new File(StorageUtility.combinePath(_rootPath, key));
			if(file.exists())
			{
				// The file is read under the lock, but the listener runs after the lock is
				// released, so a slow listener does not block other cache users.
				bytes = StorageUtility.getFileBytes(file.getAbsolutePath());
				success = true;
			}
		}
		
		if(success)
		{
			onCacheGotListener.onCacheHit(bytes);
		}
		
		return success;
	}

	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener)
	{
		boolean success = false;
		InputStream stream = null;
		
		synchronized(_sync)
		{
			File file = new File(StorageUtility.combinePath(_rootPath, key));
			if(file.exists())
			{
				try
				{
					stream = new FileInputStream(file);
					success = true;
				}
				catch(FileNotFoundException e)
				{
					// Even after exists() passed, opening can fail, for example if the file
					// vanishes; this is logged and reported as a miss.
					Logger.error("FileCache", "Failed to find file.", e);
				}
			}
		}
		
		if(success)
		{
			try
			{
				// The stream is closed once the listener returns, so the listener must consume it
				// within the callback and must not keep it.
				onCacheGotListener.onCacheHit(stream);
			}
			finally
			{
				StorageUtility.closeStreamNoThrow(stream);
			}
		}
		
		return success;
	}
}
