package android.common.http;

/**
 * The arguments of one invokeAsync call, kept so that an AuthorizationFailedListener can send the
 * call again. HttpEngine sets callback to null after a 401 or 404.
 */
public class HttpInvokeContext {
	public HttpInvokeItem item;
	public int invokeType;
	public boolean isCallbackOnUIThread;
	public HttpEngineCallback callback;

	public HttpInvokeContext(HttpInvokeItem item, int invokeType, boolean isCallbackOnUIThread,
			HttpEngineCallback callback) {
		this.item = item;
		this.invokeType = invokeType;
		this.isCallbackOnUIThread = isCallbackOnUIThread;
		this.callback = callback;
	}
}
