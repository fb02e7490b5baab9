/*
 * Integer codes shared by callers that need to tell their requests apart.
 */
package com.obrevan.leadersgene.coachee.app;

public class RequestCode {

	public static final int LOGOUT = 10000;
	public static final int CHANGE_LANGUAGE = 10001;
}
