/*
 * Static getters and setters over private SharedPreferences, one key per value. Every value except
 * the default task force service lives in the "userConfig" file; that one uses a separate
 * "userConfiguration" file. Every setter commits synchronously before returning. Other classes use
 * getUserId to key per-user drafts and help flags, and they read the stored account fields to sign
 * in again automatically.
 */
package com.obrevan.leadersgene.coachee.app;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserConfiguration {

	/**
	 * When nothing is stored, the default is Guid.empty's own text, so parsing it back yields
	 * Guid.empty.
	 */
	public static Guid getLaunchImageId(Context context) {

		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);

		return Guid.parse(setting.getString("launchImageId", Guid.empty
				.toString()));
	}

	public static void setLaunchImageId(Context context, Guid imageId) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("launchImageId", imageId.toString());

		editor.commit();
	}

	/**
	 * Returns Guid.empty for a null context or when no id is stored; a stored non-empty id is
	 * passed straight to Guid.parse.
	 */
	public static Guid getUserId(Context context) {

		Guid userid = Guid.empty;
		if (context != null) {
			SharedPreferences setting = context.getSharedPreferences(
					"userConfig", Context.MODE_PRIVATE);
			String idString = setting.getString("id", "");
			if (!TextUtils.isEmpty(idString)) {
				userid = Guid.parse(idString);
			}
		}

		return userid;
	}

	public static void setUserId(Context context, Guid userid) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		// userid.toString() is called directly, so userid must not be null.
		editor.putString("id", userid.toString());

		editor.commit();
	}

	/**
	 * An empty stored name is returned as null, unlike the corporation and account getters below,
	 * which return an empty string when nothing is stored.
	 */
	public static String getUserName(Context context) {

		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		String userName = setting.getString("userName", "");
		if (TextUtils.isEmpty(userName)) {
			userName = null;
		}

		return userName;
	}

	public static void setUserName(Context context, String userName) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("userName", userName);

		editor.commit();
	}
	
	public static String getCorporationDisplayName(Context context){
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		return setting.getString("corporationDisplayName", "");
	}

	public static void setCorporationDisplayName(Context context,
			String corporationDisplayName) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("corporationDisplayName", corporationDisplayName);

		editor.commit();
	}

	public static String getAccountName(Context context) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		return setting.getString("accountName", "");
	}

	public static void setAccountName(Context context, String accountName) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("accountName", accountName);
		editor.commit();
	}

	/**
	 * Returned as stored; CoacheeApp's authorization-failure listener sends it with the account
	 * name when it signs in again.
	 */
	public static String getAccountPassword(Context context) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		return setting.getString("accountPwd", "");
	}

	public static void setAccountPassword(Context context, String accountPwd) {
		SharedPreferences setting = context.getSharedPreferences("userConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("accountPwd", accountPwd);
		editor.commit();
	}

	/**
	 * Apart from getUserId, the only getter here that accepts a null context; it returns an empty
	 * string in that case.
	 */
	public static String getDefaultTaskForceService(Context context) {

		if (context == null)
			return "";

		SharedPreferences setting = context.getSharedPreferences(
				"userConfiguration", Context.MODE_PRIVATE);
		return setting.getString("defaultTaskForceService", "");
	}

	public static void setDefaultTaskForceService(Context context,
			String defaultTaskForceService) {
		SharedPreferences setting = context.getSharedPreferences(
				"userConfiguration", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("defaultTaskForceService", defaultTaskForceService);
		editor.commit();
	}
}
