package com.obrevan.leadergene.common.entity;

// not downloaded, attachment has not been downloaded to local storage
// downloading, attachment is being downloaded to local storage
// downloaded, attachment is already saved in local storage
public enum AttachmentStatus
{
	/**
	 * Mirrors the states Attachment records through DownloadStatus.
	 */
	NOT_DOWNLOAD,
	DOWNLOADING,
	DOWNLOADED
}
