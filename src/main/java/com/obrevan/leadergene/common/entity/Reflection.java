/*
 * Serializable reflection with subject, content, type, status, creator role, unread count and
 * participants. Its ids start as Guid.empty and participants starts as an empty list.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Reflection implements Serializable {
	public Guid id = Guid.empty;
	public int status;
	public Guid creatorUserId = Guid.empty;
	public int type;
	public Guid competencyId = Guid.empty;
	public String subject;
	public String content;
	public Date createdTime;
	public int creatorRole;
	public int unreadMsgCount;
	public ArrayList<ReflectionMember> participants = new ArrayList<ReflectionMember>();
}
