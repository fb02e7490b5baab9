/*
 * Registers this app installation with a remote JSON-over-HTTP service, refreshes that
 * registration, updates its notification settings and obtains an access token. Each public method
 * builds a request body with JsonWriter, posts it through invokeRequest to a path under
 * planetRootUrl, and parses the JSON reply. State is shared through PlanetConfiguration.
 * InstallApp and Upgrade store the device, account and client installation ids. Upgrade,
 * ClientInstallationsUpdate and getAccessToken read those ids back, so a registration call must
 * have succeeded first. Any reply status other than 200 ends in ApplicationException.
 */
package android.infrastructure;

import android.app.Application;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.exception.ApplicationException;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLOUD Client
 * 
 */
public class PlanetService {

	public static String planetRootUrl = "https://planet.example";
	/**
	 * Http request timeout limitation, 20 seconds
	 */
	private static final int TIMEOUT_DEFAULT = 20000;

	/**
	 * Install device
	 * 
	 * @param application
	 * @param raChannelIDResourceID
	 * @throws ApplicationException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public static void InstallApp(Application application,
			int raChannelIDResourceID) throws IOException,
			ApplicationException {
		// The body mixes device facts (native device id, manufacturer and model joined with "|",
		// SDK level as a string) with app settings from PlanetConfiguration; Platform and
		// ClientType are fixed codes written as JSON numbers.
		JsonWriter json = new JsonWriter();
		json.beginObject();
		json.name("Platform").value(9L);
		json.name("DeviceNativeId").value(
				DeviceUtility.getDeviceId(application));
		json.name("HardwareInfo").value(
				Build.MANUFACTURER + "|" + Build.MODEL);
		json.name("OsInfo").value(String.valueOf(Build.VERSION.SDK_INT));
		json.name("AppClientId").value(
				PlanetConfiguration.getAppClientId().toString());
		json.name("ChannelId").value(
				PlanetConfiguration.loadChannelId(raChannelIDResourceID));
		json.name("ClientVersion").value(
				DeviceUtility.getVersionName(application));
		json.name("ClientType").value(2L);
		json.endObject();

		String url = UrlUtility.format("Apps/{0}/Install",
				PlanetConfiguration.getAppID());
		// A non-200 reply throws here, before any id is stored, so previously stored ids stay as
		// they were.
		String result = invokeRequest(url, json.close());

		// Each of the three returned ids replaces the stored one, and the other methods of this
		// class read them back from PlanetConfiguration.
		JSONObject responseJson = JsonUtility.parseToJsonObject(result);
		PlanetConfiguration.setPlanetDeviceId(Guid.parse(responseJson
				.optString("DeviceId")));
		PlanetConfiguration.setPlanetAccountId(Guid.parse(responseJson
				.optString("AppAccountId")));
		PlanetConfiguration.setPlanetClientInstallationId(Guid
				.parse(responseJson.optString("ClientInstallationId")));
	}

	/**
	 * Upgrade the installed client.
	 * 
	 * @param application
	 * @param raChannelIDResourceID
	 * @throws IOException
	 * @throws ApplicationException
	 */
	@SuppressWarnings("deprecation")
	public static void Upgrade(Application application,
			int raChannelIDResourceID) throws IOException,
			ApplicationException {
		// Unlike InstallApp, this body depends on ids saved by an earlier InstallApp or Upgrade;
		// the stored installation id goes out as OldClientInstallationId, next to the current
		// version name.
		JsonWriter json = new JsonWriter();
		json.beginObject();
		json.name("DeviceId").value(PlanetConfiguration.getPlanetDeviceId());
		json.name("AppClientId").value(PlanetConfiguration.getAppClientId());
		json.name("ChannelId").value(
				PlanetConfiguration.loadChannelId(raChannelIDResourceID));
		json.name("ClientVersion").value(
				DeviceUtility.getVersionName(application));
		json.name("ClientType").value(2L);
		json.name("OldClientInstallationId").value(
				PlanetConfiguration.getPlanetClientInstallationId());
		json.name("AppAccountId").value(
				PlanetConfiguration.getPlanetAccountId());
		json.endObject();

		String url = UrlUtility.format("Apps/{0}/Upgrade",
				PlanetConfiguration.getAppID());
		String result = invokeRequest(url, json.close());

		// Read the same way as in InstallApp, so after an upgrade every later call uses the newly
		// returned installation id.
		JSONObject responseJson = JsonUtility.parseToJsonObject(result);
		PlanetConfiguration.setPlanetDeviceId(Guid.parse(responseJson
				.optString("DeviceId")));
		PlanetConfiguration.setPlanetAccountId(Guid.parse(responseJson
				.optString("AppAccountId")));
		PlanetConfiguration.setPlanetClientInstallationId(Guid
				.parse(responseJson.optString("ClientInstallationId")));
	}

	/**
	 * ClientInstallations - update.
	 * 
	 * @return the response code
	 * @throws IOException
	 * @throws ApplicationException
	 */
	public static int ClientInstallationsUpdate()
			throws ClientProtocolException, IOException, ApplicationException {

		// The inner object is closed into a string first and then written as a string value, so
		// NotificationParameters arrives as JSON text inside the outer JSON, not as a nested
		// object.
		JsonWriter notificationJson = new JsonWriter();
		notificationJson.beginObject();
		notificationJson.name("TypeName").value("android");
		notificationJson.name("ClientInstallationId").value(
				PlanetConfiguration.getPlanetClientInstallationId().toString());
		notificationJson.endObject();

		String notificationJsonString = notificationJson.close();

		JsonWriter json = new JsonWriter();
		json.beginObject();
		json.name("NotificationParameters").value(notificationJsonString);
		json.endObject();

		// Both the app id and the stored installation id go into the path; the installation id is
		// also repeated inside the parameters.
		String url = UrlUtility.format("Apps/{0}/ClientInstallations/{1}/Update",
				PlanetConfiguration.getAppID(),
				PlanetConfiguration.getPlanetClientInstallationId());
		String result = invokeRequest(url, json.close());

		JSONObject responseJson = JsonUtility.parseToJsonObject(result);
		// optInt yields 0 when Code is absent or not numeric, so a returned 0 cannot be told apart
		// from a missing code.
		return responseJson.optInt("Code");
	}

	/**
	 * Get access token
	 * 
	 * @param loginParameter
	 *            extra parameters, may be null.
	 * @return the access token
	 * @throws IOException
	 * @throws ApplicationException
	 * @throws ClientProtocolException
	 * @throws JSONException
	 */
	public static String getAccessToken(Map<String, Object> loginParameter)
			throws ClientProtocolException, IOException, ApplicationException,
			JSONException {
		JsonWriter json = new JsonWriter();
		json.beginObject();
		json.name("AppId").value(PlanetConfiguration.getAppID().toString());
		json.name("ClientInstallationId").value(
				PlanetConfiguration.getPlanetClientInstallationId().toString());
		// Each extra entry becomes a top-level string field beside AppId and ClientInstallationId
		// via toString(); a null map adds nothing, while a null value in the map throws
		// NullPointerException.
		if (loginParameter != null) {
			for (String Key : loginParameter.keySet()) {
				json.name(Key).value(loginParameter.get(Key).toString());
			}
		}
		json.endObject();

		String notificationJson = json.close();
		// The path uses the stored account id, so InstallApp or Upgrade must have run before.
		String url = UrlUtility.format("Security/Authenticate/{0}",
				PlanetConfiguration.getPlanetAccountId());
		String result = invokeRequest(url, notificationJson);

		// Parsed with org.json directly; getString throws JSONException when AccessToken is
		// absent, and then nothing is cached.
		JSONObject jsonResult = new JSONObject(result);
		String accessToken = jsonResult.getString("AccessToken");
		PlanetConfiguration.setAccessToken(accessToken);
		return accessToken;
	}

	/**
	 * Posts content as UTF-8 to the relative path method under planetRootUrl and returns the reply
	 * body as a string; each call creates its own client and shuts it down, so no connection is
	 * reused between calls.
	 */
	private static String invokeRequest(String method, String content)
			throws ClientProtocolException, IOException, ApplicationException {
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect timeout and the socket read timeout use TIMEOUT_DEFAULT milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIMEOUT_DEFAULT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_DEFAULT);
		String rootUrl = planetRootUrl;
		String targetUrl = UrlUtility.combine(rootUrl, method);
		if (!targetUrl.regionMatches(true, 0, "http://", 0, 7)
				&& !targetUrl.regionMatches(true, 0, "https://", 0, 8))
			targetUrl = "https://" + targetUrl; // for urls without scheme.
		HttpPost request = new HttpPost(targetUrl);
		// Only requests gzip; the body is decoded below only if the server actually answers with a
		// gzip Content-Encoding.
		request.addHeader("Accept-Encoding", "gzip");
		request.setEntity(new StringEntity(content, "UTF-8"));
		DefaultHttpClient client = new DefaultHttpClient();
		client.setParams(httpParameters);
		try {
			HttpResponse httpResponse = client.execute(request);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than exactly 200, other 2xx codes included, is logged and thrown,
			// and the body is never read.
			if (responseCode != 200) {
				String errorMessage = "Http response status code : {0} Url : {1} Method : post.";
				Logger.error("HttpInvokeEngine", MessageFormat.format(
						errorMessage, String.valueOf(responseCode), targetUrl));
				throw new ApplicationException(MessageFormat.format(errorMessage,
						String.valueOf(responseCode), targetUrl));
			}
			InputStream inStream = httpResponse.getEntity().getContent();
			try {
				// Matched without regard to case; a missing header or any other encoding leaves
				// the stream as is.
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// 使用gzip解压
					inStream = new GZIPInputStream(inStream);
				}
				return StreamUtility.readStream(inStream);
			} finally {
				// When wrapped, closing the GZIPInputStream also closes the underlying entity
				// stream.
				inStream.close();
			}
		} finally {
			// Runs on success, on a non-200 status and on exceptions alike, releasing the
			// connection once the body has been read.
			client.getConnectionManager().shutdown();
		}
	}
}
