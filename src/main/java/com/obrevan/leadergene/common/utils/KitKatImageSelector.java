package com.obrevan.leadergene.common.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a document Uri from the KitKat picker into a file path.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatImageSelector {

	private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
	private static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";
	private static final String MEDIA_AUTHORITY = "com.android.providers.media.documents";

	/**
	 * Resolves documents of the external storage, downloads and media providers, and plain
	 * content and file Uris. Returns null when the Uri has no file behind it that can be named,
	 * and the caller then reads the Uri as a stream.
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if (EXTERNAL_STORAGE_AUTHORITY.equals(authority)) {
				// "primary:DCIM/a.jpg" is DCIM/a.jpg on the primary storage. Other volumes have no
				// public path.
				String[] split = docId.split(":", 2);
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if (DOWNLOADS_AUTHORITY.equals(authority)) {
				// Newer systems give "raw:/path/to/file" for files they can name directly.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if (MEDIA_AUTHORITY.equals(authority)) {
				// "image:42" is row 42 of the image table.
				String[] split = docId.split(":", 2);
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
			return null;
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The _data column of the first matching row, or null when the provider has no row or no such
	 * column.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// A provider that refuses the query leaves the path unknown.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
