/*
 * Defines the contract the memory, file, database and aggregate caches share. Keys map to string,
 * byte-array or stream values, and each read reports a hit through OnCacheHitListener and returns
 * whether one happened. Implementations may throw for value types they do not hold.
 */
package android.common.cache;

import java.io.InputStream;

public abstract class BaseCache
{	
	public abstract void addOrUpdate(String key, byte[] value);
	
	public abstract void addOrUpdate(String key, String value);

	public abstract void addOrUpdate(String key, InputStream value);
	
	public abstract void clear();
	
	public abstract void remove(String key);
	
	public abstract boolean containsKey(String key);
	
	public abstract boolean tryGetString(String key, OnCacheHitListener onCacheGotListener);
	
	public abstract boolean tryGetByteArray(String key, OnCacheHitListener onCacheGotListener);
	
	public abstract boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener);
}
