/*
 * Holds byte arrays in memory in an access-ordered LinkedHashMap and tracks their total length in
 * size. When the total exceeds the limit, least recently used entries are evicted. The constructor
 * sets the limit to a quarter of the JVM's maximum heap. Values longer than the per-value maximum
 * are dropped silently. String and stream writes throw, and their reads report a miss.
 */
package android.common.cache;

import android.common.exception.ApplicationException;
import android.common.log.Logger;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache extends BaseCache
{
	/**
	 * accessOrder true makes get and put move an entry to the end, so iteration starts at the
	 * least recently used entry, which checkSize relies on. The synchronizedMap wrapper locks on
	 * itself, so the synchronized(_cache) blocks share that lock.
	 */
	private Map<String, byte[]> _cache = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>(10, 1.5f, true));
	private long size = 0;
	/**
	 * This initial value is replaced by the constructor.
	 */
	private long _limit = 1000000;
	private final long _oneValueMaxBytes;
	
	public MemoryCache(long oneValueMaxBytes)
	{
		_oneValueMaxBytes = oneValueMaxBytes;
		
		set_limit(Runtime.getRuntime().maxMemory() / 4);
	}
	
	@Override
	public void addOrUpdate(String key, byte[] value) 
	{
		// Example: with a maximum of 100, a 101-byte value is ignored and any older value for the
		// key stays cached. A null value throws here, outside the try.
		if (value.length > _oneValueMaxBytes)
		{
			return;
		}
		
		try
		{
			synchronized (_cache)
			{
				if (_cache.containsKey(key))
				{
					// Subtracting the old length keeps size equal to the sum of stored lengths;
					// replacing 300 bytes with 500 raises size by 200.
					size -= _cache.get(key).length;
				}
				
				_cache.put(key, value);
				size += value.length;
				checkSize();
			}
		}
		catch (Throwable ex)
		{
			// Any failure, including running out of memory, is logged and swallowed, so callers
			// see no error.
			Logger.error("MemoryCache.addOrUpdate", "Failed to add or update");
		}
	}

	@Override
	public void addOrUpdate(String key, String value)
	{
		throw new ApplicationException("MemoryCache.addOrUpdate", "Not support string type value.");
	}
	
	@Override
	public void addOrUpdate(String key, InputStream value)
	{
		throw new ApplicationException("MemoryCache.addOrUpdate", "Not support inputStream type value.");
	}

	@Override
	public void clear()
	{
		try
		{
			synchronized (_cache)
			{
				_cache.clear();
				size = 0;
			}
		}
		catch (NullPointerException e)
		{
			Logger.error("MemoryCache", "Failed to clear cache", e);
		}
	}

	@Override
	public void remove(String key)
	{
		synchronized (_cache)
		{
			byte[] removed = _cache.remove(key);
			if (removed != null) size -= removed.length;
		}
	}
	
	@Override
	public boolean containsKey(String key)
	{
		// Uses only the wrapper's per-call lock.
		return _cache.containsKey(key);
	}
	
	/**
	 * Set max allow storage size for memory cache
	 */
	public void set_limit(long new_limit)
	{
		_limit = new_limit;
	}

	/**
	 * Iterating a synchronizedMap needs its lock held; the only caller, addOrUpdate, holds it.
	 * Example: limit 1000, size 1200, entries of 300, 400 and 500 bytes from oldest to newest;
	 * removing the 300-byte entry leaves 900 and stops. The just-added entry is last, so it goes
	 * only if removing all older entries is not enough.
	 */
	private void checkSize()
	{
		if (size > _limit)
		{
			// Evict least recently accessed entries until the size fits the limit
			Iterator<Map.Entry<String, byte[]>> iter = _cache.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, byte[]> entry = iter.next();
				size -= entry.getValue().length;
				iter.remove();
				if (size <= _limit)
				{
					break;
				}
			}
		}
	}

	@Override
	public boolean tryGetString(String key, OnCacheHitListener onCacheGotListener)
	{
		return false;
	}

	@Override
	public boolean tryGetByteArray(String key, OnCacheHitListener onCacheGotListener)
	{
		boolean success = false;
		try
		{
			if (_cache.containsKey(key))
			{
				// get also refreshes the entry's recency, and the listener receives the stored
				// array itself, so changes made to it alter the cached value.
				onCacheGotListener.onCacheHit(_cache.get(key));
				success = true;
			}
		}
		catch (NullPointerException e)
		{
			Logger.error("MemoryCache", "Failed to get cache", e);
		}
		
		return success;
	}

	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener)
	{
		return false;
	}
}
