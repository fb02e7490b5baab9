/*
 * Names the three download states an attachment can be in.
 */
package com.obrevan.leadergene.common.utils;

public enum DownloadStatus{
	NOTDOWNLOAD,DOWNLOADING,DOWNLOADED;
}
