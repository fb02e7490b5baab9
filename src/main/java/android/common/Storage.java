/*
 * Resolves and creates paired internal and external directory roots, and keeps process-wide
 * Storage instances for the app, the current corporation and the current user. initialize must run
 * first. It records the app's internal files directory and the external storage root, or an
 * "ExtStorage" folder under internal storage when external storage is missing and failOver is
 * true. It then builds the app Storage from these roots. Each instance's constructor creates both
 * of its roots on disk, and its get and build methods resolve relative paths against them.
 */
package android.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Storage
{
	private String _internalStorageRoot;
	private String _externalStorageRoot;
	
	private static String _internalRootPath;
	private static String _externalRootPath;
	
	/**
	 * Nests both roots under the same relative path, so the sub-storage mirrors this one on
	 * internal and external storage.
	 */
	public Storage createSubStorage(String relativePath)
	{
		return new Storage(StorageUtility.combinePath(_internalStorageRoot, relativePath),
						   StorageUtility.combinePath(_externalStorageRoot, relativePath));
	}
	
	public String getInternalPath(String relativePath)
	{
		return StorageUtility.combinePath(_internalStorageRoot, relativePath);
	}
	
	public String buildInternalPath(String relativePath)
	{
		String filePath = getInternalPath(relativePath);
		
		File file = new File(filePath);
		// The path is returned whatever mkdirs reports, including when a plain file already sits
		// at it.
		if(!file.exists() || !file.isDirectory())
		{
			file.mkdirs();
		}
		
		return filePath;
	}
	
	public String getExternalPath(String relativePath)
	{
		return StorageUtility.combinePath(_externalStorageRoot, relativePath);
	}
	
	public String buildExternalPath(String relativePath)
	{
		String filePath = getExternalPath(relativePath);
		
		File file = new File(filePath);
		if(!file.exists() || !file.isDirectory())
		{
			file.mkdirs();
		}
		
		return filePath;
	}
	
	/**
	 * Private, so instances come only from initialize, createSubStorage and the create*Storage
	 * factories, and each one makes its root directories as a side effect.
	 */
	private Storage(String internalStorageRoot, String externalStorageRoot)
	{
		_internalStorageRoot = internalStorageRoot;
		File directory = new File(_internalStorageRoot);
		if(!directory.exists())
		{
			directory.mkdirs();
		}
		
		_externalStorageRoot = externalStorageRoot;
		directory = new File(_externalStorageRoot);
		if(!directory.exists())
		{
			directory.mkdirs();
		}
	}
	
	public static boolean initialize(Context context, String appNameOnExternalStorage)
	{
		return initialize(context, appNameOnExternalStorage, true);
	}
	
	/**
	 * Returns false, leaving _appStorage unchanged, only when external storage is absent and
	 * failOver is false; _internalRootPath has already been overwritten by then.
	 */
	public static boolean initialize(Context context, String appNameOnExternalStorage, boolean failOver)
	{
		_internalRootPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		
		File extStore = Environment.getExternalStorageDirectory();
		if(extStore.exists())
		{
			_externalRootPath = extStore.getAbsolutePath();
		}
		else
		{
			if(failOver)
			{
				_externalRootPath = StorageUtility.combinePath(_internalRootPath, "ExtStorage");
			}
			else
			{
				return false;
			}
		}
		
		_appStorage = new Storage(StorageUtility.combinePath(_internalRootPath, appNameOnExternalStorage), 
								  StorageUtility.combinePath(_externalRootPath, appNameOnExternalStorage));
		
		return true;
	}
	
	private static Storage _appStorage;
	
	public static Storage getAppStorage()
	{
		return _appStorage;
	}
	
	private static Storage _currentCorporationStorage;
	
	public static Storage getCurrentCorporationStorage()
	{
		return _currentCorporationStorage;
	}
	
	public static void setCurrentCorporationStorage(Storage currentCorporationStorage)
	{
		_currentCorporationStorage = currentCorporationStorage;
	}
	
	private static Storage _currentUserStorage;
	
	public static Storage getCurrentUserStorage()
	{
		return _currentUserStorage;
	}
	
	public static void setCurrentUserStorage(Storage currentUserStorage)
	{
		_currentUserStorage = currentUserStorage;
	}
	
	/**
	 * Relies on initialize having set the static roots; the id gets a "Cor" prefix, giving a
	 * folder of that name under both roots. The result is not stored; setCurrentCorporationStorage
	 * does that.
	 */
	public static Storage createCorporationStorage(Guid corporationId)
	{
		String corporationIdString = "Cor" + corporationId.toString();
		return new Storage(StorageUtility.combinePath(_internalRootPath, corporationIdString),
						   StorageUtility.combinePath(_externalRootPath, corporationIdString));
	}
	
	/**
	 * Same as the corporation factory but with a "Usr" prefix; setCurrentUserStorage must be
	 * called separately for getCurrentUserStorage to return it.
	 */
	public static Storage createUserStorage(Guid userId)
	{
		String userIdString = "Usr" + userId.toString();
		return new Storage(StorageUtility.combinePath(_internalRootPath, userIdString),
						   StorageUtility.combinePath(_externalRootPath, userIdString));
	}
}
