/*
 * Keeps per-install settings as strings in a private SharedPreferences file named "config",
 * through static getter and setter pairs that read back the keys their setters write. Ids are
 * stored with Guid.toString and read back with Guid.parse, and an absent or empty stored string
 * becomes Guid.empty. The endpoint getters return an empty string when nothing is stored or the
 * context is null. Setters commit synchronously, so a later getter sees the new value. Two helpers
 * outside the preferences read a channel id from a raw resource and pack a dotted version string
 * into a long.
 */
package com.garmedor.directory.utilities;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class DirectoryConfiguration {
	/**
	 * Returns Guid.empty both for a null context and for a missing or empty "userId" entry, so
	 * callers test one value for "no user".
	 */
	public static Guid getUserId(Context context) {
		Guid uid = null;

		if (context == null) {
			return Guid.empty;
		}

		// Mode 0 is Context.MODE_PRIVATE, and every accessor opens the same "config" file, so all
		// keys share one namespace.
		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String userId = setting.getString("userId", "");
		if (TextUtils.isEmpty(userId)) {
			uid = Guid.empty;

		} else {
			uid = Guid.parse(userId);

		}

		return uid;

	}

	public static void setUserId(Context context, Guid UserId) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		// Stores the Guid's string form, which getUserId turns back into a Guid with Guid.parse;
		// UserId must be non-null here.
		editor.putString("userId", UserId.toString());
		// commit writes synchronously before returning, so a read right afterwards sees the value;
		// its boolean result is ignored.
		editor.commit();

	}

	/**
	 * Context is used without a null check here; a token that was never set reads as the empty
	 * string.
	 */
	public static String getAccessToken(Context context) {
		String token = "";

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		token = setting.getString("accessToken", "");

		return token;

	}

	public static void setAccessToken(Context context, String accessToken) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("accessToken", accessToken);
		editor.commit();

	}

	public static String getDefaultDirectoryService(Context context) {

		if (context == null) {
			return "";
		}
		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String endpoint = setting.getString("defaultDirectoryService", "");

		return endpoint;
	}

	public static void setDefaultDirectoryService(Context context,
			String endpoint) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("defaultDirectoryService", endpoint);

		editor.commit();

	}

	public static String getDefaultTalkTimeService(Context context) {

		if (context == null)
			return "";
		SharedPreferences setting = context.getSharedPreferences("config", 0);
		// This key begins with an uppercase D, unlike the other endpoint keys; stored values are
		// found only under this exact spelling, so changing it would lose saved settings.
		String endpoint = setting.getString("DefaultTalkTimeService", "");

		return endpoint;
	}

	public static void setDefaultTalkTimeService(Context context,
			String endpoint) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("DefaultTalkTimeService", endpoint);

		editor.commit();

	}

	public static String getDefaultImageService(Context context) {

		if (context == null)
			return "";
		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String endpoint = setting.getString("defaultImageService", "");

		return endpoint;

	}

	public static void setDefaultImageService(Context context, String endpoint) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("defaultImageService", endpoint);

		editor.commit();

	}

	public static String getDefaultAudioService(Context context) {

		if (context == null)
			return "";

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String endpoint = setting.getString("defaultAudioService", "");

		return endpoint;
	}

	public static void setDefaultAudioService(Context context, String endpoint) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("defaultAudioService", endpoint);

		editor.commit();
	}

	public static String getDefaultNotificationHubService(Context context) {
		if (context == null)
			return "";

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String endpoint = setting.getString("defaultNotificationHubService",
				"");

		return endpoint;
	}

	public static void setDefaultNotificationHubService(Context context,
			String endpoint) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("defaultNotificationHubService", endpoint);

		editor.commit();
	}

	public static String getDefaultAndroidApnService(Context context) {
		if (context == null)
			return "";

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String endpoint = setting.getString("defaultAndroidApnService", "");

		return endpoint;
	}

	public static void setDefaultAndroidApnService(Context context,
			String endpoint) {
		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("defaultAndroidApnService", endpoint);

		editor.commit();
	}

	/**
	 * Follows the same empty-to-Guid.empty rule as getUserId, but context is used directly, so it
	 * must be non-null.
	 */
	public static Guid getCorporationId(Context context) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String corpId = setting.getString("corporationId", "");

		if (TextUtils.isEmpty(corpId)) {
			// default return-empty guid
			return Guid.empty;
		} else {
			return Guid.parse(corpId);
		}

	}

	public static void setCorporationId(Context context, Guid corporationId) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("corporationId", corporationId.toString());
		editor.commit();

	}

	public static Guid getClientInstallationId(Context context) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String clientId = setting.getString("clientInstallationId", "");

		if (TextUtils.isEmpty(clientId)) {
			// default return-empty guid
			return Guid.empty;

		} else {
			return Guid.parse(clientId);
		}

	}

	public static void setClientInstallationId(Context context,
			Guid clientInstallationId) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("clientInstallationId",
				clientInstallationId.toString());
		editor.commit();

	}

	public static Guid getPlanetDeviceId(Context context) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		String planetDeviceId = setting.getString("planetDeviceId", "");

		if (TextUtils.isEmpty(planetDeviceId)) {
			// default return-empty guid
			return Guid.empty;

		} else {
			return Guid.parse(planetDeviceId);
		}

	}

	public static void setPlanetDeviceId(Context context, Guid planetDeviceId) {

		SharedPreferences setting = context.getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("planetDeviceId", planetDeviceId.toString());
		editor.commit();

	}

	/**
	 * Reads only the first line of a raw resource, byte by byte, stopping at the first CR or LF,
	 * then parses the trimmed text as a Guid; a blank or whitespace-only first line yields
	 * Guid.empty, and read errors propagate as IOException.
	 */
	public static final Guid loadChannelId(Context context, int resourceId)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		int ch;
		InputStream is = context.getResources().openRawResource(
				resourceId);

		while ((ch = is.read()) != -1) {
			if (ch == '\n' || ch == '\r')
				break;

			// Bytes above 127 are dropped rather than decoded, so a byte-order mark or any
			// multibyte character never reaches the id text.
			if (ch > 127)
				continue;

			sb.append((char) ch);
		}
		is.close();

		String channelId = sb.toString().trim();
		if (!TextUtils.isEmpty(channelId))
			return Guid.parse(sb.toString().trim());
		else
			return Guid.empty;
	}

	/**
	 * Packs up to four dot-separated numeric parts into one long, with the first part in the top
	 * 16 bits, so versions whose parts each fit in 16 bits compare correctly as longs; e.g. "2.1"
	 * gives (2<<48)+(1<<32) = 562954248388608. Null or empty input returns 0, and a non-numeric
	 * part throws NumberFormatException.
	 */
	public static final long loadClientVersion(String version) {
		long ret = 0;
		if (TextUtils.isEmpty(version))
			return ret;

		// split takes a regular expression, so the dot is escaped to split on literal periods.
		String[] versions = version.split("\\.");
		for (int i = 0; i < versions.length; ++i) {
			ret += Long.parseLong(versions[i]) << ((3 - i) * 16);
		}
		return ret;
	}
}
