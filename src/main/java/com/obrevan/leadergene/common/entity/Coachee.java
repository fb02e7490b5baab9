/*
 * Serializable coachee entry holding its manager, a waiting reflection count and two boolean
 * flags.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;

public class Coachee implements Serializable {
	public Guid userId;
	public int waitingReflectionCount;
	public Guid managerUserId;
	public boolean needNotification;
	public boolean ischeck;
}
