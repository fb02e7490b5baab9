package com.obrevan.leadergene.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the app, or one of its screens, is what the user is looking at.
 */
public class ActivityTaskUtils {

	/**
	 * True when a process of packageName runs in the foreground, that is, one of its screens is
	 * shown. Newer systems list only the caller's own processes, so packageName should be the
	 * app's own package.
	 */
	public static boolean isTopApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			if (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.pkgList == null) {
				continue;
			}
			for (String pkg : process.pkgList) {
				if (packageName.equals(pkg)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when className, a fully qualified activity class of this app, is the top screen of the
	 * app's front task and the app is in the foreground. Needs the GET_TASKS permission.
	 */
	public static boolean isTopActivity(Context context, String className) {
		if (!isTopApp(context, context.getPackageName())) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && className.equals(top.getClassName());
	}
}
