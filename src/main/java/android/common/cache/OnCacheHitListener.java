package android.common.cache;

import java.io.InputStream;

/**
 * Receives a cached value. Each cache calls the method for its value kind, so a listener
 * overrides the ones it needs. A stream is closed when the call returns.
 */
public abstract class OnCacheHitListener {
	public void onCacheHit(byte[] value) {
	}

	public void onCacheHit(InputStream value) {
	}

	public void onCacheHit(String value) {
	}
}
