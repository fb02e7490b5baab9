/*
 * One comment on a reflection, carrying raw attachment JSON and an Attachment object. Its status
 * starts as SENT.
 */
package com.obrevan.leadergene.common.entity;

import android.common.Guid;

import java.util.Date;

public class Comment
{
	public Guid id;
	public Guid reflectionId;
	public Guid creatorUserId;
	public CommentType type;
	public Date createdTime;
	public String text;
	public String attachmentsJson;
	public Attachment attachment;
	public CommentSendStatus status = CommentSendStatus.SENT;
}
