/*
 * Loads user details for a user id, preferring a cached response body in HttpCacheDb over a GET to
 * the directory service. getEntityInUserList runs the lookup on a shared thread pool. On a cache
 * miss it fetches through invokeInternal, stores the fresh body under the request's cache key, and
 * posts the deserialized UserEntity to the callback on the activity's UI thread. getUserName reads
 * only the cache, synchronously. invokeInternal builds a fresh Apache HttpClient for each call
 * through createHttpClient and shuts it down afterwards.
 */
package com.garmedor.directory.utilities;

import android.app.Activity;
import android.common.Guid;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.exception.ApplicationException;
import android.common.http.HttpCacheDb;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.text.TextUtils;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UserUtility {
	/**
	 * Shared by all getEntityInUserList calls, so at most five lookups run at once and further
	 * ones wait in the queue.
	 */
	private static ExecutorService service = Executors.newFixedThreadPool(5);

	public static void getEntityInUserList(final Guid userId,
			final Activity activity, final String serviceEndpoint,
			final String token, final OnUserDataReturned callBack) {
		service.execute(new Runnable() {
			@Override
			public void run() {

				final GetUserDetail invokeItem = new GetUserDetail(userId);
				// get data from db
				final String keyName = invokeItem.getCacheKey();

				final String resultFromCache = HttpCacheDb.query(keyName);

				// A non-empty cached body is used as is, without contacting the server, so cached
				// details stay until that cache entry is replaced.
				if (!TextUtils.isEmpty(resultFromCache)) {
					invokeItem.setResponseBody(resultFromCache);
					try {
						final UserEntity resultData = (UserEntity) invokeItem
								.deserializeResult(resultFromCache);

						activity.runOnUiThread(new Runnable() {
							public void run() {
								callBack.userData(resultData);
							}

						});
					} catch (Exception e) {
						// When deserialization fails the callback is never invoked, so callers
						// must not wait on it.
						Logger.error("UserUtility",
								"deserialize result failed", e);
					}
				} else {
					try {

						String resultFromServer = invokeInternal(invokeItem,
								activity, serviceEndpoint, token);
						// An empty body, which invokeInternal returns on a 401, skips both caching
						// and the callback.
						if (!TextUtils.isEmpty(resultFromServer)) {

							// The raw body is cached before it is deserialized, so a body that
							// fails to parse is still stored and is served from the cache on the
							// next call.
							HttpCacheDb.insertOrUpdate(invokeItem.getCacheKey(),
									resultFromServer);

							invokeItem.deserializeResult(resultFromServer);

							try {
								final UserEntity resultData = (UserEntity) invokeItem
										.deserializeResult(resultFromServer);

								activity.runOnUiThread(new Runnable() {
									public void run() {
										callBack.userData(resultData);
									}

								});
							} catch (Exception e) {
								Logger.error("UserUtility",
										"deserialize result failed", e);
							}
						}
					} catch (Exception e) {
						// Network errors, ApplicationException from other non-200 statuses, and
						// cache errors all end here, and again no callback follows.
						Logger.error("UserUtility",
								"get result from server failed", e);
					}
				}

			}
		});
	}

	/**
	 * Reads the user entity from the cache db.
	 * 
	 * @param userId
	 *            id of the user
	 * @return the cached user entity, or null if it could not be read
	 */
	public static UserEntity getUserName(Guid userId) {
		UserEntity entity = null;

		final GetUserDetail invokeItem = new GetUserDetail(userId);
		// get data from db
		final String keyName = invokeItem.getCacheKey();

		final String resultFromCache = HttpCacheDb.query(keyName);

		try {
			// No emptiness check comes first, so a missing entry goes straight to
			// deserializeResult and anything it throws becomes a null result.
			entity = (UserEntity) invokeItem.deserializeResult(resultFromCache);
		} catch (Exception e) {
			Logger.error("UserUtility", "Failed to get user name from cache db",
					e);
		}

		return entity;
	}

	static String invokeInternal(GetUserDetail httpRequestItem,
			Context context, String serviceEndpoint, String token)
			throws ClientProtocolException, IOException, ApplicationException {
		String responseBody = "";
		String url = UrlUtility.combine(serviceEndpoint,
				httpRequestItem.getRelativeUrl());
		// HTTPS support.
        boolean isHttps = false;
        {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("https://") || httpRequestItem.isHttps()) {
                isHttps = true;
            }

            if (lowerUrl.indexOf("://") < 0) {
                url = (isHttps ? "https://" : "http://") + url;
            }
        }
       
		HttpUriRequest req = null;

		req = new HttpGet(url);

		// Add special request header here.
		if (httpRequestItem.isNeedToken()) {

			// The token is sent only for items that need it, under the custom "AccessToken"
			// header.
			req.setHeader("AccessToken", token);

		}
		req.addHeader("Accept-Encoding", "gzip");

		HttpClient client = createHttpClient(isHttps, httpRequestItem);
		try {
		HttpResponse response = client.execute(req);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			// If use gzip.
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			// The server may ignore the gzip request, so the stream is wrapped only when
			// Content-Encoding says gzip.
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
			}

			responseBody = StreamUtility.readStream(is);
			is.close();
		} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
			Logger.info("HttpInvokeEngine", "AuthorizationFailed");
		} else {
			String strErrMsg = "Http response status code :"
					+ String.valueOf(statusCode) + " Url : " + url
					+ " Method : get.";

			Logger.error("HttpInvokeEngine", strErrMsg);
			throw new ApplicationException(strErrMsg);

		}
		} finally {
			// Each call builds its own client, so shutting down its connection manager releases
			// that connection; the body has been read fully before this runs.
			client.getConnectionManager().shutdown();
		}

		return responseBody;
	}

	
	/**
	 * The connect timeout comes from the item and falls back to 5000 ms when it is zero or
	 * negative; no socket read timeout is set.
	 */
	private final static DefaultHttpClient createHttpClient(boolean isHttps,
			HttpInvokeItem requestItem) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();

		// Set connection timeout.
		int connectionTimeout = requestItem.getTimeout();
		if (connectionTimeout <= 0) {
			// Common timeout is 5 seconds.
			connectionTimeout = 5000;
		}
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);

		// Set up for ssl.
		if (isHttps) {
			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			// Create and initialize scheme registry.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory
					.getSocketFactory();
			socketFactory
					.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			// Only the https scheme on port 443 is registered, so this client handles https URLs
			// only.
			schemeRegistry.register(new Scheme("https", socketFactory, 443));

			// Create an HttpClient with a single connection manager.
			SingleClientConnManager singleClient = new SingleClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(singleClient, params);

			// This also changes the default hostname verifier for HttpsURLConnection instances
			// created later anywhere in the process, not just for this client.
			HttpsURLConnection
					.setDefaultHostnameVerifier(hostnameVerifier);
		} else {
			httpClient = new DefaultHttpClient(params);
		}

		return httpClient;
	}
}
