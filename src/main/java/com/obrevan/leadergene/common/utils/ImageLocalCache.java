/*
 * Keeps images as files in one directory named after the package plus "imgcache", on external
 * storage or in the app's data directory. The constructor chooses and creates that directory. The
 * other methods read, write or clear files by name inside it.
 */
package com.obrevan.leadergene.common.utils;

import android.app.Application;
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

class ImageLocalCache {
	
	private String _imageCachePath = null;
	
	public ImageLocalCache(Application app, boolean useExternalStorage) {
		try {
			PackageManager packageManager = app.getPackageManager();
			String appName = app.getPackageName();
			String cachePathName = appName + "imgcache";
			// External storage is used only if its root exists. Otherwise the flag is turned off
			// so the internal branch below runs.
			if(useExternalStorage) {
				// 当前仅使用内置的SDCard
				File externalStorage = Environment.getExternalStorageDirectory();
				if(externalStorage.exists()) {
					_imageCachePath = StorageUtility.combinePath(externalStorage.getAbsolutePath(), cachePathName);
				}
				else {
					useExternalStorage = false;
				}
			}
			if(!useExternalStorage) {
				// The package info of the app's own package gives dataDir, so the path becomes
				// dataDir joined with the package name plus "imgcache".
				PackageInfo packageInfo = packageManager.getPackageInfo(appName, 0);
				_imageCachePath = StorageUtility.combinePath(packageInfo.applicationInfo.dataDir, cachePathName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("ImageLocalCache", "Application Name Not Found Exception", e);
		}
		File f = new File(_imageCachePath);
		// mkdir creates only the last level, so the parent directory has to exist already.
		if(!f.exists()) 
			f.mkdir();
	}
	
	public void clear() {
		File f = new File(_imageCachePath);
		// Only direct children are deleted. A non-empty subdirectory is not emptied first, so
		// File.delete leaves it in place.
		if(f.isDirectory()) {
			for(File file : f.listFiles()) {
				file.delete();
			}
		}
	}
	
	public Bitmap getImage(String filename) {
		String absoluteFileName = StorageUtility.combinePath(_imageCachePath, filename);
		// decodeFile returns null for a missing or undecodable file, and ImageService treats that
		// as a cache miss.
		return BitmapFactory.decodeFile(absoluteFileName);
	}
	
	public void saveImage(String filename, byte[] content) throws IOException {
		StorageUtility.saveFile(StorageUtility.combinePath(_imageCachePath, filename), content);
	}
	
	public void saveImage(String filename, InputStream content) throws IOException {
		StorageUtility.saveFile(StorageUtility.combinePath(_imageCachePath, filename), content);
	}
}
