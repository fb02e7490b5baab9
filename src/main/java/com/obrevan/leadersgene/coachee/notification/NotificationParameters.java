/*
 * Plain data holder of nine public Guid fields identifying an app, device, corporation, user and
 * client installation.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.common.Guid;

public class NotificationParameters {
	public Guid appId;
	public Guid deviceIdMd5;
	public Guid corporationId;
	public Guid userId;
	public Guid createdUtcTime;
	public Guid lastUpdatedUtcTime;
	public Guid clientInstallationId;
	public Guid id;
	public Guid notificationParameters;
}
