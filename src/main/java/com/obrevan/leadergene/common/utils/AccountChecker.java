/*
 * Validates corporation codes, user names and passwords. Null or empty input is rejected first,
 * and otherwise the whole string must match a fixed pattern; the three checks share no state.
 */
package com.obrevan.leadergene.common.utils;

import android.text.TextUtils;

public class AccountChecker {
	/**
	 * Corporation检查正则表达式
	 * 只能由英文数字和下划线组成，并且个数不应该超过15
	 */
	private static String corporation_regularExpression = "^[0-9A-Za-z_]{1,15}$";
	/**
	 * 用户名检查正则表达式
	 * 只能使用数字、汉字和字母、@#~&!$.等字符，个数在2到30之间
	 */
	private static String username_regularExpression = "^[a-zA-Z0-9" + "\u4e00-\u9fa5" + "@#~&!$\\.]{2,30}$";
	/**
	 * 密码检查正则表达式
	 * 只能使用数字和字母、@#~&!$等字符，个数不少于8
	 */
	private static String pwd_regularExpression = "^[a-zA-Z0-9@#~&!$]{8,}$";
	/**
	 * 检查有效性
	 * @param corporation
	 * @return
	 */
	public static boolean checkCorporation(String corporation) {
		// TextUtils.isEmpty keeps matches() from being called on null. "acme_01" passes, but
		// "acme-01" fails on the hyphen.
		return (TextUtils.isEmpty(corporation)? false:
			corporation.matches(corporation_regularExpression));
	}
	/**
	 * 检查有效性
	 * @param userName
	 * @return
	 */
	public static boolean checkUserName(String userName) {
		return (TextUtils.isEmpty(userName) ? false : 
			userName.matches(username_regularExpression));
	}
	/**
	 *  检查有效性
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(String password) {
		return (TextUtils.isEmpty(password)? false:
			password.matches(pwd_regularExpression));
	}

}
