/*
 * Plain data holder for one notification. Only id, content and createdDate are public.
 */
package com.obrevan.leadersgene.coachee.notification;

import android.common.Guid;

public class NotificationInfo {
	public Guid id;
	public String content;
	public String createdDate;
	String notificationTitle;
	String s1;
	int notificationNumber;
	String notificationText;
	String ticketText;
}
