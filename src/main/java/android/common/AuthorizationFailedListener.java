package android.common;

import android.common.http.HttpEngine;
import android.common.http.HttpInvokeContext;

/**
 * Told when a server answers 401. context holds the failed call so it can be sent again; it is
 * null for HttpEngine.uploadFile.
 */
public interface AuthorizationFailedListener {
	void onAuthorizationFailed(HttpEngine engine, HttpInvokeContext context);
}
