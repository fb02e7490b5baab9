/*
 * Builds file paths inside an app cache folder on external storage and converts between file
 * extensions and MIME types. The static fields resolve the folder paths once when the class loads.
 * The static block then creates the cache and log folders if they are absent, so the path helpers
 * can build paths into folders that already exist.
 */
package com.obrevan.leadersgene.coachee.utils;

import android.common.Guid;
import android.common.StorageUtility;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class CoacheeDirectory {

    private static String appPath = "Coachee/Cache";
    /**
     * Declared before the paths built from it, because static fields initialise in textual order.
     */
    private static String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String cachePath = StorageUtility.combinePath(storage, appPath);
    public static String plainLogPath = "guessSports/Log";
    public static String plainLogAbsolutelyPath = StorageUtility.combinePath(storage, plainLogPath);

    static {
        File folderFile = new File(cachePath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        File logFolderFile = new File(StorageUtility.combinePath(storage, plainLogPath));
        if (!logFolderFile.exists()) {
            logFolderFile.mkdirs();
        }
    }

    public static String getFilePath(Guid attachmentId, String mimeType) {
        // The file is named by the attachment id plus an extension derived from the MIME type, so
        // "image/png" gives "<id>.png" under cachePath; a type with no known extension gives the
        // "unknow" extension.
        return StorageUtility.combinePath(cachePath, attachmentId.toString() + "." + getFileExtensionFromMimeType(mimeType));
    }

    public static String getFilePath(String name) {
        return StorageUtility.combinePath(cachePath, name);
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lowercasing lets an upper-case extension such as "JPG" match the table; an unknown or
        // absent extension leaves type empty and falls back to the generic binary type below.
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        return type;
    }

    public static String getFileExtensionFromMimeType(String mimeType) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeTypeString = mime.getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(mimeTypeString)) {
            mimeTypeString = "unknow";
        }
        return mimeTypeString;
    }
}
