package android.infrastructure;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's planet ids and the planet registration. initialize must run first (for example in
 * Application.onCreate): it names the app and gives the context whose "PlanetConfig" preferences
 * keep the access token and the device, account and installation ids across runs.
 */
public class PlanetConfiguration {
	private static final String CONFIG_FILE_NAME = "PlanetConfig";
	private static final String ACCESS_TOKEN_KEY = "accessToken";
	private static final String CLIENT_INSTALLATION_ID_KEY = "planetClientInstallationId";
	private static final String ACCOUNT_ID_KEY = "planetAccountId";
	private static final String DEVICE_ID_KEY = "planetDeviceId";

	private static Context _context;
	private static Guid _appId = Guid.empty;
	private static Guid _appClientId = Guid.empty;

	public static void initialize(Context context, Guid appId, Guid appClientId) {
		_context = context.getApplicationContext();
		_appId = appId;
		_appClientId = appClientId;
	}

	public static Guid getAppID() {
		return _appId;
	}

	public static Guid getAppClientId() {
		return _appClientId;
	}

	/**
	 * "" until a token is stored.
	 */
	public static String getAccessToken() {
		return getSetting().getString(ACCESS_TOKEN_KEY, "");
	}

	public static void setAccessToken(String accessToken) {
		getSetting().edit().putString(ACCESS_TOKEN_KEY, accessToken).commit();
	}

	public static Guid getPlanetClientInstallationId() {
		return getGuid(CLIENT_INSTALLATION_ID_KEY);
	}

	public static void setPlanetClientInstallationId(Guid id) {
		setGuid(CLIENT_INSTALLATION_ID_KEY, id);
	}

	public static Guid getPlanetAccountId() {
		return getGuid(ACCOUNT_ID_KEY);
	}

	public static void setPlanetAccountId(Guid id) {
		setGuid(ACCOUNT_ID_KEY, id);
	}

	public static Guid getPlanetDeviceId() {
		return getGuid(DEVICE_ID_KEY);
	}

	public static void setPlanetDeviceId(Guid id) {
		setGuid(DEVICE_ID_KEY, id);
	}

	/**
	 * The channel id on the first line of a raw resource; a blank line gives Guid.empty.
	 */
	public static Guid loadChannelId(int rawResourceId) throws IOException {
		StringBuilder sb = new StringBuilder();
		InputStream is = _context.getResources().openRawResource(rawResourceId);
		try {
			int ch;
			while ((ch = is.read()) != -1) {
				if (ch == '\n' || ch == '\r') {
					break;
				}
				// skips non-ASCII bytes such as a UTF-8 byte-order mark
				if (ch > 127) {
					continue;
				}
				sb.append((char) ch);
			}
		} finally {
			is.close();
		}

		String channelId = sb.toString().trim();
		return TextUtils.isEmpty(channelId) ? Guid.empty : Guid.parse(channelId);
	}

	private static SharedPreferences getSetting() {
		return _context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Guid.empty when nothing is stored.
	 */
	private static Guid getGuid(String key) {
		String value = getSetting().getString(key, "");
		return TextUtils.isEmpty(value) ? Guid.empty : Guid.parse(value);
	}

	private static void setGuid(String key, Guid value) {
		getSetting().edit().putString(key, value.toString()).commit();
	}
}
