package android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtility {
	private static final String PREFERENCES_NAME = "DeviceUtility";
	private static final String DEVICE_ID_KEY = "DeviceId";

	/**
	 * The device's ANDROID_ID. A device without one gets a random id, kept in the app's
	 * preferences so it stays the same across runs.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			id = preferences.getString(DEVICE_ID_KEY, null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString(DEVICE_ID_KEY, id).commit();
			}
		}
		return id;
	}

	/**
	 * Manufacturer and model, e.g. "samsung|GT-I9300".
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + "|" + Build.MODEL;
	}

	/**
	 * The Android SDK level, e.g. "19".
	 */
	public static String getDeviceOsInfo() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * The app's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
