/*
 * Service root addresses, each read once from a JVM system property when the class loads, with a
 * built-in default otherwise. Overriding one therefore needs the property set before this class is
 * first used. The image root is the exception: it is looked up from DirectoryConfiguration on
 * every call.
 */
package com.obrevan.leadersgene.coachee.app;

import android.content.Context;

import com.garmedor.directory.utilities.DirectoryConfiguration;

public class Urls {

	public static final String LEADER_ROOT_URL =
			 		System.getProperty("LEADER_ROOT_URL", "http://203.0.113.10"
			+ ":8999");	
		
	public static final String FEEDBACK_ROOT_URL = System.getProperty("FEEDBACK_ROOT_URL", "http://feedback.example:9001");

	public static String getImageRootUrl(Context context){
		return DirectoryConfiguration.getDefaultImageService(context);
	}

	public static final String AvatarRootUrl = System.getProperty("AvatarRootUrl", "http://img.example");

	public static final String NOTIFICATION_ROOT_URL = System.getProperty("NOTIFICATION_ROOT_URL", "http://hub.example:8099");
	public static final String APN_ROOT_URL = System.getProperty("APN_ROOT_URL", "http://hub.example:8099");

	public static final String videoServiceRootUrl =
			System.getProperty("videoServiceRootUrl", "http://203.0.113.10:8678/");

	public static final String GLOBAL_DIRECTORY_URL =
			System.getProperty("GLOBAL_DIRECTORY_URL", "http://203.0.113.10:6861");
}
