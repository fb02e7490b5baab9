/*
 * Keeps downloaded image files in one folder and reads them back as bitmaps. The constructor picks
 * that folder once, on external storage or in the app's data folder, and creates it. The save,
 * load and clear methods all resolve names against the same path, so a name written by saveImage
 * can be read back by either getImage.
 */
package android.infrastructure;

import android.app.Application;
import android.common.ImageUtility;
import android.common.StorageUtility;
import android.common.log.Logger;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cache image to SD or phone
 */
public class ImageLocalCache {
	
	private String _imageCachePath = null;
	/**
	 * Falls back to internal storage when external storage was not requested or its directory does
	 * not exist. The folder name is the package name with "imgcache" appended and no separator, so
	 * "com.example.app" gives "com.example.appimgcache".
	 */
	public ImageLocalCache(Application app, boolean isTryToUseExternalStorage) {
		
		try {
			PackageManager pm = app.getPackageManager();
			String appName = app.getPackageName();
			String imageCachePathPostfix = appName + "imgcache";
			
			boolean useExternal = isTryToUseExternalStorage;
			if (useExternal) {
				// try to use external storage
				File sdcard = Environment.getExternalStorageDirectory();
				if (sdcard.exists()) {
					_imageCachePath = StorageUtility.combinePath(sdcard.getAbsolutePath(), imageCachePathPostfix);
				}
				else
				{
					useExternal = false;
				}
			}
			
			if (!useExternal) {
				// use internal storage
				
				PackageInfo packageInfo = pm.getPackageInfo(appName, 0);
				_imageCachePath = StorageUtility.combinePath(packageInfo.applicationInfo.dataDir, imageCachePathPostfix);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("ImageLocalCache", "Application Name Not Found Exception", e);
		}
		
		// mkdir creates only the last level, so the parent folder must already exist.
		File f = new File(_imageCachePath);
		if (!f.exists())
			f.mkdir();
	}
	
	public void clear()
	{
		File imageFolder = new File(_imageCachePath);
	    // Deletes only direct children; a subfolder that is not empty stays, since File.delete
	    // fails on it.
	    if (imageFolder.isDirectory()) {
	        File[] childFiles = imageFolder.listFiles();  
	        for (File childFile : childFiles) {  
	        	childFile.delete();  
	        }
	    }
	}
	
	public Bitmap getImage(String fileName)
	{
		String fullPath = StorageUtility.combinePath(_imageCachePath, fileName);
		// decodeFile returns null for a missing or undecodable file, which callers treat as a
		// cache miss.
		return BitmapFactory.decodeFile(fullPath);
	}
	
	public Bitmap getImage(String fileName, int targetWidth, int targetHeight)
	{
		String fullPath = StorageUtility.combinePath(_imageCachePath, fileName);
		return ImageUtility.getImageWithFilePathAndSize(fullPath, targetWidth, targetHeight);
	}
	
	public void saveImage(String fileName, byte[] data) throws IOException
	{
		String fullPath = StorageUtility.combinePath(_imageCachePath, fileName);
		StorageUtility.saveFile(fullPath, data);
	}
	
	public void saveImage(String fileName, InputStream data) throws IOException
	{
		String fullPath = StorageUtility.combinePath(_imageCachePath, fileName);
		StorageUtility.saveFile(fullPath, data);
	}

}
