/*
 * Integer point type codes, running from 0 for LOGIN to 5 for FEED_BACK.
 */
package com.obrevan.leadergene.common.entity;

public class PointType {

	public static final int LOGIN = 0;
	public static final int CREATE_IDP = 1;
	public static final int BE_COACH_SCORE = 2;
	public static final int SCORE_COACH = 3;
	public static final int CREATE_REFLECTION = 4;
	public static final int FEED_BACK = 5;
}
