/*
 * Compares the installed versionCode with the latest version the global directory reports for the
 * user's corporation and, if the server's is higher, offers an upgrade dialog whose confirm button
 * opens the upgrade URL with an ACTION_VIEW intent. The check runs asynchronously and stays silent
 * when the request fails or the package info cannot be read.
 */
package com.obrevan.leadersgene.coachee.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obrevan.leadergene.common.invokeitems.CheckVersion;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;

public class VersionChecker {
	public static void check(final Activity activity, Guid userId) {
		try {
		    final int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		    // The corporation id keeps the first 16 characters of the user id and zeroes the rest.
		    Guid corporationId = Guid.parse(userId.toString().substring(0, 16) + "0000000000000000");
		    CheckVersion item = new CheckVersion(Guids.appId, Guids.appClientId, corporationId);
		    CoacheeApp.getGlobalDirectoryEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
		    	public void handleSuccess(HttpInvokeItem inputItem, boolean usedCache) {
		    		// The response can arrive after the activity has begun closing; showing a
		    		// dialog then would need a window that is going away, so the result is
		    		// dropped.
		    		if (activity.isFinishing())
		    			return;
		    		CheckVersion.Result result = ((CheckVersion) inputItem).getOutput();
		    		// Only a strictly higher server code prompts: server 12 against installed 11
		    		// shows the dialog, while 11 against 11 does nothing.
		    		if (result.versionCode > versionCode) {
		    			final String upgradeUrl = result.upgradeUrl;
		    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    			builder.setMessage(R.string.has_new_version);
		    			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();  
								intent.setAction("android.intent.action.VIEW");    
								Uri content_url = Uri.parse(upgradeUrl);   
								intent.setData(content_url);  
								activity.startActivity(intent);
							}
		    			});
		    			// A null listener makes Cancel just dismiss the dialog.
		    			builder.setNegativeButton(R.string.cancel, null);
		    			builder.create().show();
		    		}
		    	}
		    	public void handleFailure(HttpInvokeItem inputItem, boolean usedCache) {
		    	}
		    });
		} catch (PackageManager.NameNotFoundException e) {	
		} 
	}
}
