package android.common.http;

/**
 * Result of HttpEngine.invokeAsync; isCache tells a cached result from a network result.
 */
public interface HttpEngineCallback {
	void handleSuccess(HttpInvokeItem item, boolean isCache);

	void handleFailure(HttpInvokeItem item, boolean isCache);
}
