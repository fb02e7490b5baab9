/*
 * Kinds of attachment. Attachment picks one from the MIME type and uses FILE when nothing else
 * matches.
 */
package com.obrevan.leadergene.common.entity;

public enum AttachmentType
{
	IMAGE,
	AUDIO,
	RECORD,
	GIF,
	VIDEO,
	FILE
}
