/*
 * Send states of a comment. Comment starts in SENT unless it is set otherwise.
 */
package com.obrevan.leadergene.common.entity;

public enum CommentSendStatus
{
	SENDING,
	SENT,
	SENDFAILED
}
