/*
 * Shows the help screen for a resource id once per user. check starts HelpActivity with the id in
 * the "resId" extra only when no flag is stored yet, and it records the flag before starting the
 * activity. Flags live in a preferences file named after the current user id, keyed by the
 * resource id as decimal text.
 */
package com.obrevan.leadersgene.coachee.app;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrevan.leadersgene.coachee.activity.HelpActivity;

public class HelpPageManager {

	public static void check(Context context, int resId){
		
		if(!isShow(context, resId+"")){
			HelpPageManager.setShown(context, resId+"");
			
			Intent it = new Intent(context, HelpActivity.class);
			it.putExtra("resId", resId);
			context.startActivity(it);
		}
	}
	
	public static boolean isShow(Context context, String mark){
		Guid userId = UserConfiguration.getUserId(context);
		SharedPreferences setting = context.getSharedPreferences(
				userId.toString(),
				Context.MODE_PRIVATE);
		
		return setting.getBoolean(mark, false);
	}
	
	public static void setShown(Context context, String mark){
		Guid userId = UserConfiguration.getUserId(context);
		
		SharedPreferences setting = context.getSharedPreferences(
				userId.toString(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(mark, true);
		editor.commit();
	}
}
