/*
 * Defines where the app keeps its files on external storage: a Leaders folder with attachment,
 * log, temp and MyFile subfolders. Any of those folders that do not yet exist are created when the
 * class is first loaded. The two path builders name a file after an attachment id plus an
 * extension chosen for its mime type, in either the attachment folder or the temp folder.
 */
package com.obrevan.leadergene.common.utils;

import android.common.Guid;
import android.common.StorageUtility;
import android.os.Environment;

import java.io.File;

public class LeadersFolderUtility {
	/**
	 * Static fields initialize in source order, so storage must stay above iTaskPath, and
	 * iTaskPath must stay above the subfolder paths built from it.
	 */
	private static String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String iTaskPath = StorageUtility.combinePath(storage, "Leaders");

    public static String attachmentPath = StorageUtility.combinePath(iTaskPath, "attachment");

    public static String PlainlogPath = StorageUtility.combinePath(iTaskPath, "log");
    
    public static String tempPath = StorageUtility.combinePath(iTaskPath, "temp");

    public static String myFilePath = StorageUtility.combinePath(iTaskPath, "MyFile");

    static {
        File attachmentFilePath = new File(attachmentPath);
        if (!attachmentFilePath.exists()){
        	attachmentFilePath.mkdirs();
        }
        
        File PlainlogFilePath = new File(PlainlogPath);
        if (!PlainlogFilePath.exists()) {
        	PlainlogFilePath.mkdirs();
        }
        
        File tempFilePath = new File(tempPath);
        if (!tempFilePath.exists()){
        	tempFilePath.mkdirs();
        }
        
        File myFileFilePath = new File(myFilePath);
        if (!myFileFilePath.exists()) {
        	myFileFilePath.mkdirs();
		} 
    }

    
    public static String getFilePath(Guid attachmentId, String mimeType) {
        return StorageUtility.combinePath(
                attachmentPath,
                attachmentId.toString() + "." + AttachmentExtension.getFileExtensionFromMimeType(mimeType));
    }

    public static String getTempFilePath(Guid attachmentId, String mimeType) {
        return StorageUtility.combinePath(
                tempPath,
                attachmentId.toString() + "." + AttachmentExtension.getFileExtensionFromMimeType(mimeType));
    }
    
}
