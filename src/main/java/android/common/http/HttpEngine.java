/*
 * Runs HTTP GET and POST calls against a root url through Apache HttpClient and stores non-empty
 * bodies in HttpCacheDb under each item's cache key. invokeInternal builds and sends one request
 * and returns its body; invoke wraps it on the caller's thread, while invokeAsync chooses by
 * invokeType between a cache lookup (GetCacheTask) and a network call (GetHttpRequest) run as
 * AsyncTasks. A network body is written to the cache, set on the item and deserialized before the
 * callback sees it. 401 and 404 answers go to listeners and clear the context's callback so no
 * result is reported. uploadFile sends a multipart POST through HttpURLConnection instead.
 */
package android.common.http;

import android.common.AuthorizationFailedListener;
import android.common.PageNotFoundListener;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpEngine {
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";

	/**
	 * The connection time out value in Millisecond.
	 */
	public int _timeout = 20000;

	// private field
	private HashMap<String, String> _headers = null;

	// notified when the server answers 404.
	public PageNotFoundListener pageNotFound;

	private String _rootUrl;
	/**
	 * Sent as the AccessToken header only for items whose isNeedToken is true; setAccessToken
	 * changes it for every later request.
	 */
	private String _accessToken;
	/**
	 * invokeInternal calls this directly on every 401, while pageNotFound is checked for null
	 * before use.
	 */
	private AuthorizationFailedListener _authorizationFailedListener;

	public HttpEngine(String rootUrl, String accessToken, AuthorizationFailedListener authorizeFailedListener) {
		_rootUrl = rootUrl;
		_accessToken = accessToken;
		_authorizationFailedListener = authorizeFailedListener;
	}

	/**
	 * The map is stored as given, and each entry is added to every later invokeInternal request;
	 * uploadFile does not use it.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		_headers = headers;
	}

	public void setAccessToken(String accessToken) {
		_accessToken = accessToken;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	/**
	 * Sends one request for the context's item and returns the body of a 200 answer, or an empty
	 * string for 401 and 404; any other status throws ApplicationException, and a method other
	 * than GET or POST throws RuntimeException.
	 */
	private String invokeInternal(HttpInvokeContext context) throws ClientProtocolException, IOException,
			ApplicationException {
		HttpInvokeItem item = context.item;
		String result = "";

		// Get request
		String url = UrlUtility.combine(_rootUrl, item.getRelativeUrl());
		// useHttps is true for an https url or when the item asks for it; it picks the prefix for
		// a url with no scheme and the socket setup in createHttpClient, while a url that already
		// has a scheme keeps it.
		boolean useHttps = false;
		HttpUriRequest httpUrlConn = null;
		DefaultHttpClient client = null;

		// Test if the url is a https request and the full url.
		final String lowerUrl = url.toLowerCase();
		if (lowerUrl.startsWith("https://") || item.isHttps()) {
			useHttps = true;
		}

		// Test if url contains "https" or "http" prefix
		int pos = lowerUrl.indexOf("://");

		if (pos < 0) {
			// prepend the url with protocol name.
			StringBuilder sb = new StringBuilder();
			if (useHttps) {
				sb.append("https://");
			} else {
				sb.append("http://");
			}

			sb.append(url);
			url = sb.toString();
		}

		// use get or post.
		String method = item.getMethod();
		if (method.equals(HTTPMETHOD_POST)) {
			HttpPost postReq = new HttpPost(url);
			// The POST body goes out as a UTF-8 string entity; GET requests carry no body.
			StringEntity entitys = new StringEntity(item.getRequestBody(), "UTF-8");
			postReq.setEntity(entitys);

			httpUrlConn = postReq;
		} else if (method.equals(HTTPMETHOD_GET)) {
			HttpGet getReq = new HttpGet(url);
			httpUrlConn = getReq;

		} else {
			// No other method supported.
			throw new RuntimeException("HttpInvokeEngine does not support method " + method);
		}

		// set access token.
		if (item.isNeedToken()) {
			httpUrlConn.setHeader("AccessToken", _accessToken);
		}
		// addHeader appends rather than replaces, so a custom header named AccessToken or
		// Accept-Encoding is sent alongside the one set here.
		httpUrlConn.addHeader("Accept-Encoding", "gzip");

		if (_headers != null) {
			for (String key : _headers.keySet()) {
				httpUrlConn.addHeader(key, _headers.get(key));
			}
		}

		// format the connection timeout.
		client = createHttpClient(useHttps, item);
		// The finally block shuts the connection manager down on every path, including the throw
		// for unexpected statuses, so each call uses and discards its own client.
		try {
		HttpResponse response = client.execute(httpUrlConn);
		int rc = response.getStatusLine().getStatusCode();
		Log.d("-->>", "url is : " + url);
		Log.d("-->>", "statusCode is : " + rc);

		// format the result.
		if (rc == 200) {
			// get content.
			if (item.getMethod().equals(HttpEngine.HTTPMETHOD_POST)
					|| item.getMethod().equals(HttpEngine.HTTPMETHOD_GET)) {
				InputStream inputStream = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The server may ignore the gzip request, so the stream is unwrapped only when
				// Content-Encoding says gzip.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}

				result = StreamUtility.readStream(inputStream);

				inputStream.close();
			} else {
				Logger.error("HttpInvokeEngine", "No method tpye support");
			}
		} else if (rc == 401) {
			// authorization failed.
			Logger.info("HttpInvokeEngine", "AuthorizationFailed");
			// Clearing context.callback silences GetHttpRequest, which re-reads the callback after
			// this method returns, so neither success nor failure is reported for 401 or 404.
			_authorizationFailedListener.onAuthorizationFailed(this, context);
			// No need to callback if failed.
			context.callback = null;
		} else if (rc == 404) {
			Logger.info("HttpInvokeEngine", "Page not found");
			if (pageNotFound != null) {
				pageNotFound.onPageNotFound();
			}
			// No need to callback if failed.
			context.callback = null;
		} else {
			String errMsg;
			if (item.getMethod().equals(HttpEngine.HTTPMETHOD_POST)) {
				errMsg = "Http response status code : " + String.valueOf(rc) + " Url : " + url + " Method : post.";
			} else {
				errMsg = "Http response status code :" + String.valueOf(rc) + " Url : " + url + " Method : get.";
			}
			Logger.error("HttpInvokeEngine", errMsg);

			// Any other status, such as 500, ends here and reaches the caller's catch block;
			// GetHttpRequest then reports failure through its original callback.
			throw new ApplicationException(errMsg);
		}
		} finally {
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Uses the item's timeout when positive, else _timeout, so an item timeout of 0 gives 20000
	 * ms; only the connect timeout is set, not the socket read timeout.
	 */
	private final DefaultHttpClient createHttpClient(boolean useHttps, HttpInvokeItem invokeItem) {
		// This first client only supplies default params; it is replaced below by a client built
		// with the same params.
		DefaultHttpClient client = new DefaultHttpClient();

		HttpParams params = client.getParams();

		int timeout = invokeItem.getTimeout();
		if (timeout <= 0) {
			timeout = _timeout;
		}

		HttpConnectionParams.setConnectionTimeout(params, timeout);

		if (useHttps) {
			HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			// The https client gets its own registry holding only https on port 443, using the
			// default SSL factory with the browser-compatible hostname verifier behind a
			// single-connection manager.
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));
			SingleClientConnManager mgr = new SingleClientConnManager(params, registry);
			client = new DefaultHttpClient(mgr, params);
			// This also sets the process-wide default verifier for every HttpsURLConnection, not
			// only for this client.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		} else {
			client = new DefaultHttpClient(params);
		}
		return client;
	}

	/**
	 * Returns the item filled from the cache, or null when the item cannot be cached or no
	 * non-empty body is stored; exceptions from deserializeResult reach the caller.
	 */
	public static HttpInvokeItem invokeCacheSynchronous(HttpInvokeItem item) throws Exception {
		HttpInvokeItem result = null;

		if (item.canBeCached()) {
			String responseBody = HttpCacheDb.query(item.getCacheKey());
			if (!TextUtils.isEmpty(responseBody)) {
				item.setResponseBody(responseBody);
				item.deserializeResult();
				result = item;
			}
		}

		return result;
	}

	/**
	 * Runs on the caller's thread: type 1 returns the cached result when present and otherwise
	 * falls through to the network, type 3 always goes to the network, and any other type returns
	 * the item untouched. Exceptions are logged and the item is returned as it stands, so callers
	 * check its body rather than expecting a throw.
	 */
	public HttpInvokeItem invoke(HttpInvokeItem item, int invokeType) {
		// The context has no callback, so the 401 and 404 branches have nothing to clear.
		HttpInvokeContext context = new HttpInvokeContext(item, invokeType, true, null);

		try {

			switch (invokeType) {
			// Unlike invokeCacheSynchronous and invokeAsync, this path reads the cache without
			// checking canBeCached.
			case 1: {
				// use the cached result if there is one, otherwise invoke the service.
				String cachedBody = HttpCacheDb.query(item.getCacheKey());
				if (!TextUtils.isEmpty(cachedBody)) {
					item.setResponseBody(cachedBody);
					item.deserializeResult();
					return item;
				}
				break;
			}

			case 3:
				break;

			default:
				return item;
			}

			// An empty body, as returned for 401 or 404, leaves both the item and the cache
			// unchanged.
			String responseBody = invokeInternal(context);
			if (!TextUtils.isEmpty(responseBody)) {
				// update database.
				HttpCacheDb.insertOrUpdate(item.getCacheKey(), responseBody);

				// fill the result
				item.setResponseBody(responseBody);

				// deserialize the result.
				item.deserializeResult();
			}
		} catch (Exception e) {
			Logger.warning("GetHttpRequest", "failed : " + item.getRelativeUrl(), e);
		}

		return item;
	}

	/**
	 * 
	 * @param item
	 * @param invokeType
	 * @param isCallbackOnUIThread
	 *            : peform callback on UI thread.
	 * @param callback
	 */
	public void invokeAsync(final HttpInvokeItem item, final int invokeType, final boolean isCallbackOnUIThread,
			final HttpEngineCallback callback) {

		// Tasks go to THREAD_POOL_EXECUTOR from API 11 so cache and network tasks can run in
		// parallel; older versions use execute, since executeOnExecutor only exists from API 11.
		final HttpInvokeContext context = new HttpInvokeContext(item, invokeType, isCallbackOnUIThread, callback);

		switch (invokeType) {
		// Cache and network tasks start together and each reports on its own, so the callback can
		// run twice, once with isCache true and once false, in either order.
		case 0: {
			// cached result and network result.
			if (item.canBeCached()) {
				if (Build.VERSION.SDK_INT >= 11) {
					final GetCacheTask cacheTask = new GetCacheTask(item, callback, isCallbackOnUIThread);
					cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

				} else {
					new GetCacheTask(item, callback, isCallbackOnUIThread).execute(new Void[] {});
				}
			}
			if (Build.VERSION.SDK_INT >= 11) {
				new GetHttpRequest(context, callback, isCallbackOnUIThread, false).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				new GetHttpRequest(context, callback, isCallbackOnUIThread, false).execute(new Void[] {});
			}
			break;
		}

		case 1: {
			// get cache data first, network data only when there is no cache.
			if (item.canBeCached()) {
				if (Build.VERSION.SDK_INT >= 11) {
					// The network task starts only from the cache failure path, so it waits for
					// the lookup. If the item cannot be cached, the network task starts directly.
					final GetCacheTask cacheTask = new GetCacheTask(item,
							new HttpEngineCallback() {

								@Override
								public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
									callback.handleSuccess(httpInvokeItem, isCache);
								}

								// This wrapper never passes the miss to the caller's callback, so
								// a cache miss is reported only through the network task's result.
								@Override
								public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
									// No cache? Get network data.
									new GetHttpRequest(context, callback, isCallbackOnUIThread, false).executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
								}
							}, isCallbackOnUIThread);
					cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					final GetCacheTask cacheTask = new GetCacheTask(item,
							new HttpEngineCallback() {

								@Override
								public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
									callback.handleSuccess(httpInvokeItem, isCache);
								}

								@Override
								public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
									// No cache? Get network data.
									new GetHttpRequest(context, callback, isCallbackOnUIThread, false).execute(new Void[] {});
								}
							}, isCallbackOnUIThread);
					cacheTask.execute(new Void[] {});
				}
			} else {
				// No cache possible, so get network data.
				if (Build.VERSION.SDK_INT >= 11) {
					new GetHttpRequest(context, callback, isCallbackOnUIThread, false).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					new GetHttpRequest(context, callback, isCallbackOnUIThread, false).execute(new Void[] {});
				}
			}
			break;
		}
		case 2: {
			// cache data only
			if (item.canBeCached()) {
				if (Build.VERSION.SDK_INT >= 11) {
					final GetCacheTask cacheTask = new GetCacheTask(item,
							callback, isCallbackOnUIThread);
					cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					final GetCacheTask cacheTask = new GetCacheTask(item,
							callback, isCallbackOnUIThread);
					cacheTask.execute(new Void[] {});
				}
			} else {
				// A non-cacheable item in cache-only mode only logs; no task starts and no
				// callback runs.
				Logger.error("HttpInvokeEngine", "The invoke requires the cached result. but the invoke item cannot be cached."
						+ item.getRelativeUrl());
			}
			break;
		}
		case 3: {
			// network data only
			if (Build.VERSION.SDK_INT >= 11) {
				new GetHttpRequest(context, callback, isCallbackOnUIThread, false).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				new GetHttpRequest(context, callback, isCallbackOnUIThread, false).execute(new Void[] {});
			}
			break;
		}
		// Both tasks start together, so the network body is compared with whatever body the item
		// holds when it arrives, the cached one if the cache task finished first; an equal body
		// skips the cache write and the network callback.
		case 4: {
			// cached result, then the network result only if it differs.
			if (item.canBeCached()) {
				if (Build.VERSION.SDK_INT >= 11) {
					new GetCacheTask(item, callback, isCallbackOnUIThread).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					new GetCacheTask(item, callback, isCallbackOnUIThread).execute(new Void[] {});
				}
			}
			if (Build.VERSION.SDK_INT >= 11) {
				// post the callback if the result is different.
				new GetHttpRequest(context, callback, isCallbackOnUIThread, true).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				// post the callback if the result is different.
				new GetHttpRequest(context, callback, isCallbackOnUIThread, true).execute(new Void[] {});
			}
			break;
		}
		// An unknown type only logs; no task starts and no callback runs.
		default:

			Logger.error("Start get requset", "Http invoke type error");
			break;
		}
	}

	/**
	 * Posts fileData as one multipart part named "file". Returns the 200 body, otherwise "", and a
	 * 401 reaches the listener with a null context.
	 */
	public String uploadFile(String actionUrl, String uploadFilePath, byte[] fileData,
			AuthorizationFailedListener authorizationFailed) throws Exception {
		String result = "";

		// A fresh UUID per call is the multipart boundary named in the Content-Type header and
		// written before and after the file bytes.
		final String boundaryString = UUID.randomUUID().toString();

		StringBuilder sbEnd = null;
		HttpURLConnection unsafeConn;

		final URL url = new URL(actionUrl);
		unsafeConn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout comes from _timeout; item timeouts do not apply, and disconnect
		// in finally runs even when writing or reading throws, which still reaches the caller.
		try {

		// set timeout
		unsafeConn.setConnectTimeout(_timeout);

		// open a connection
		unsafeConn.setDoInput(true);
		unsafeConn.setDoOutput(true);

		// set not use page cache
		unsafeConn.setUseCaches(false);

		// make the connection's request method as POST
		unsafeConn.setRequestMethod("POST");
		unsafeConn.setRequestProperty("Connection", "Keep-Alive");
		unsafeConn.setRequestProperty("Charset", "UTF-8");
		unsafeConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryString);

		final DataOutputStream ds = new DataOutputStream(unsafeConn.getOutputStream());
		// writeBytes writes only the low byte of each char, so these header lines go out one byte
		// per character.
		ds.writeBytes("--" + boundaryString + "\r\n");
		// The filename is the text after the last slash, so "dir/sub/a.png" gives "a.png"; with no
		// slash lastIndexOf returns -1 and the whole path is used.
		ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\""
				+ uploadFilePath.substring(uploadFilePath.lastIndexOf("/") + 1) + "\"" + "\r\n");
		ds.writeBytes("\r\n");

		// The array is copied into the request body in chunks of up to 1024 bytes.
		final InputStream fileStream = new ByteArrayInputStream(fileData);
		int bytesRead = 0;
		final byte[] buffer = new byte[1024];
		while ((bytesRead = fileStream.read(buffer)) != -1) {
			ds.write(buffer, 0, bytesRead);
		}

		fileStream.close();

		// a Carriage return, it is a standard of multipart.
		ds.writeBytes("\r\n");

		// The closing delimiter adds "--" after the boundary, which marks the end of the multipart
		// body.
		sbEnd = new StringBuilder();
		sbEnd.append("--");
		sbEnd.append(boundaryString);
		sbEnd.append("--");
		sbEnd.append("\r\n");

		ds.writeBytes(sbEnd.toString());
		ds.flush();
		ds.close();

		// Open the response stream.
		int rc = unsafeConn.getResponseCode();

		// A 404 is handled like any other non-200 status here: it only logs, nothing is thrown and
		// pageNotFound is not called.
		if (rc == 200) {
			final InputStream in = unsafeConn.getInputStream();
			result = StreamUtility.readStream(in);
			in.close();
		} else if (rc == 401) {
			// authorization failed.
			authorizationFailed.onAuthorizationFailed(this, null);
		} else {
			Logger.error("HttpInvokeEngine", "Upload image failed. The http response status code is " + rc + ". The request url is "
					+ actionUrl);
		}
		} finally {
			unsafeConn.disconnect();
		}

		return result;
	}

	/**
	 * Get cache data.
	 */
	private static class GetCacheTask extends AsyncTask<Void, Void, Void> {
		private HttpInvokeItem _item = null;
		private HttpEngineCallback _callback = null;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground finishes.
		 */
		private boolean _succeeded = false;
		private boolean _isCallbackOnUIThread = false;

		public GetCacheTask(HttpInvokeItem item, HttpEngineCallback callback, boolean isCallbackOnUIThread) {
			_item = item;
			_callback = callback;
			_isCallbackOnUIThread = isCallbackOnUIThread;
		}

		/**
		 * A hit needs a non-empty stored body that deserializes without error; a missing key,
		 * empty body or thrown exception all count as failure, though a failed deserialize can
		 * leave the body already set on the item.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			_succeeded = false;
			try {
				String responseBody = HttpCacheDb.query(_item.getCacheKey());
				if (!TextUtils.isEmpty(responseBody)) {
					_item.setResponseBody(responseBody);
					_item.deserializeResult();
					_succeeded = true;
				}
			} catch (Exception e) {
				Logger.error("GetCacheTask", "failed : " + _item.getRelativeUrl(), e);
			}

			// With isCallbackOnUIThread false the callback runs here on the worker thread,
			// otherwise onPostExecute runs it on the UI thread, so each task reports at most once.
			if (!_isCallbackOnUIThread && _callback != null) {
				if (_succeeded) {
					_callback.handleSuccess(_item, true);
				} else {
					_callback.handleFailure(_item, true);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (_isCallbackOnUIThread && _callback != null) {
				if (_succeeded) {
					_callback.handleSuccess(_item, true);
				} else {
					_callback.handleFailure(_item, true);
				}
			}
		}

	}

	/**
	 * Get network data.
	 */
	private class GetHttpRequest extends AsyncTask<Void, Void, Void> {
		/**
		 * Non-static so doInBackground can call the enclosing engine's invokeInternal.
		 */
		private HttpInvokeContext _context = null;
		private HttpInvokeItem _item = null;
		private HttpEngineCallback _callback = null;
		private boolean _succeeded = false;
		private boolean _isCallbackOnUIThread = false;
		/**
		 * When set, a network body equal to the item's current body causes no cache write and no
		 * callback.
		 */
		private boolean _compareResult = false;
		private boolean _callbackOnce = false;

		public GetHttpRequest(HttpInvokeContext context, HttpEngineCallback callback, boolean isCallbackOnUIThread,
				boolean compareResult) {
			_context = context;
			_item = _context.item;
			_callback = callback;
			_isCallbackOnUIThread = isCallbackOnUIThread;
			_compareResult = compareResult;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			_succeeded = false;

			try {
				String responseBody = HttpEngine.this.invokeInternal(_context);
				// Re-read because invokeInternal may have cleared it on 401 or 404; if
				// invokeInternal throws, this line is skipped and the constructor's callback
				// reports failure.
				_callback = _context.callback;
				// A 200 with an empty body leaves _succeeded false, so the callback gets
				// handleFailure.
				if (!TextUtils.isEmpty(responseBody)) {
					if (_compareResult && responseBody.equals(_item.getResponseBody())) {
						_callbackOnce = true;
					} else {
						// update database.
						HttpCacheDb.insertOrUpdate(_item.getCacheKey(), responseBody);

						// fill the result
						_item.setResponseBody(responseBody);

						// deserialize the result.
						_item.deserializeResult();
					}
					// Also set for an unchanged body, but _callbackOnce then keeps the callback
					// from running in either delivery path.
					_succeeded = true;
				}
			} catch (Exception e) {
				Logger.warning("GetHttpRequest", "failed : " + _item.getRelativeUrl(), e);
			}

			if (!_isCallbackOnUIThread && _callback != null && !_callbackOnce) {
				if (_succeeded) {
					_callback.handleSuccess(_item, false);
				} else {
					_callback.handleFailure(_item, false);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (_isCallbackOnUIThread && _callback != null && !_callbackOnce) {
				if (_succeeded) {
					_callback.handleSuccess(_item, false);
				} else {
					_callback.handleFailure(_item, false);
				}
			}
		}
	}
}
