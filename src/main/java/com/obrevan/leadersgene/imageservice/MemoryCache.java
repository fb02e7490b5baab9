package com.obrevan.leadersgene.imageservice;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded bitmaps by url, least recently used first out once their bytes pass a quarter of the
 * heap the app may use.
 */
public class MemoryCache {

	/** Access order, so iteration starts with the least recently used entry. */
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
	private long size = 0;
	private final long limit;

	public MemoryCache() {
		limit = Runtime.getRuntime().maxMemory() / 4;
	}

	/** Null when the url is not cached. */
	public synchronized Bitmap get(String url) {
		return cache.get(url);
	}

	/**
	 * A null bitmap, from a failed load, is not kept, so the next request tries again.
	 */
	public synchronized void put(String url, Bitmap bitmap) {
		Bitmap old = cache.remove(url);
		if (old != null) {
			size -= sizeOf(old);
		}
		if (bitmap == null) {
			return;
		}
		cache.put(url, bitmap);
		size += sizeOf(bitmap);
		trim();
	}

	public synchronized void clear() {
		cache.clear();
		size = 0;
	}

	private void trim() {
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		// The newest entry stays even if it alone is over the limit.
		while (size > limit && cache.size() > 1 && it.hasNext()) {
			Bitmap bitmap = it.next().getValue();
			size -= sizeOf(bitmap);
			it.remove();
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
