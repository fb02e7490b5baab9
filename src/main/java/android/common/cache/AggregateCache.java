/*
 * Chains several caches behind one BaseCache. Writes go to every member from last to first, while
 * clear and remove go to all members in list order. Reads try members in list order and stop at
 * the first hit, so earlier entries take precedence. An exception from any member, such as one
 * that rejects a value type, propagates out of the loop and skips the members not yet reached.
 */
package android.common.cache;

import android.common.StorageUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AggregateCache extends BaseCache
{
	/**
	 * The constructor replaces this initial list with the caller's list, which is kept as passed,
	 * so later changes to it change the members.
	 */
	private ArrayList<BaseCache> _cacheList = new ArrayList<BaseCache>();
	public AggregateCache(ArrayList<BaseCache> cacheList)
	{
		_cacheList = cacheList;
	}
	
	@Override
	public void addOrUpdate(String key, byte[] value)
	{
		for(int i = _cacheList.size() - 1; i >= 0; i--)
		{
			_cacheList.get(i).addOrUpdate(key, value);
		}
	}

	@Override
	public void addOrUpdate(String key, String value)
	{
		for(int i = _cacheList.size() - 1; i >= 0; i--)
		{
			_cacheList.get(i).addOrUpdate(key, value);
		}
	}
	
	/**
	 * The stream is drained once into a byte array so that each member gets its own fresh
	 * ByteArrayInputStream; sharing one stream would leave later members reading an exhausted
	 * stream. A null stream is forwarded as null.
	 */
	@Override
	public void addOrUpdate(String key, InputStream value)
	{
		byte[] data = null;
		try
		{
			if (value != null)
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				StorageUtility.copyStream(value, buffer);
				data = buffer.toByteArray();
			}
		}
		catch(IOException e)
		{
			// Wrapped unchecked because the BaseCache signature declares no checked exceptions.
			throw new RuntimeException(e);
		}
		for(int i = _cacheList.size() - 1; i >= 0; i--)
		{
			_cacheList.get(i).addOrUpdate(key, data == null ? null : new ByteArrayInputStream(data));
		}
	}

	@Override
	public void clear()
	{
		for(BaseCache baseCache : _cacheList)
		{
			baseCache.clear();
		}
	}

	@Override
	public void remove(String uri)
	{
		for(BaseCache baseCache : _cacheList)
		{
			baseCache.remove(uri);
		}
	}
	
	@Override
	public boolean containsKey(String key)
	{
		boolean hitted = false;
		for(BaseCache baseCache : _cacheList)
		{
			// Overwritten each round, but the loop breaks at the first true, so the result is
			// false only when every member misses or the list is empty.
			hitted = baseCache.containsKey(key);
			if(hitted)
			{
				break;
			}
		}
		
		return hitted;
	}

	/**
	 * Only the member that hits calls the listener, so it runs at most once per lookup.
	 */
	@Override
	public boolean tryGetString(String key, OnCacheHitListener onCacheGotListener)
	{
		for(BaseCache baseCache : _cacheList)
		{
			if(baseCache.tryGetString(key, onCacheGotListener))
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean tryGetByteArray(String key, OnCacheHitListener onCacheGotListener)
	{
		for(BaseCache baseCache : _cacheList)
		{
			if(baseCache.tryGetByteArray(key, onCacheGotListener))
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener)
	{
		for(BaseCache baseCache : _cacheList)
		{
			if(baseCache.tryGetStream(key, onCacheGotListener))
			{
				return true;
			}
		}
		
		return false;
	}
}
