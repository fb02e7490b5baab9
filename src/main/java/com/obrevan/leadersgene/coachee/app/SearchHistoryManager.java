/*
 * Keeps each user's last ten search terms in a ring of preference slots, "searchKey:0" to
 * "searchKey:9", with lastIndex pointing at the newest. The file name is "SearchHistory:" followed
 * by DirectoryConfiguration's user id.
 */
package com.obrevan.leadersgene.coachee.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garmedor.directory.utilities.DirectoryConfiguration;

import java.util.ArrayList;

public class SearchHistoryManager {
	
	private static final String SP_NAME = "SearchHistory:";
	private static final String lastIndex = "lastIndex";
	private static final String searchKey_ = "searchKey:";
	
	private static final int MaxCount = 10;
	
	public static ArrayList<String> getSearchKey(Context context){
		ArrayList<String> searchKeys = new ArrayList<String>();
		
		// Walks backwards from the newest slot exactly MaxCount times, so each slot is read once,
		// newest first. Empty slots are skipped and repeated terms are kept. With no history
		// lastIndex is -1, which visits slots -1, 8, 7 … 0, all empty, so the result is an empty
		// list.
		int position = getLastPosition(context);
		for(int i=0; i<MaxCount; i++){
			String key = getSearchKey(context, position);
			
			position = getPreviousPosition(context, position);
			
			if(!TextUtils.isEmpty(key)){
				searchKeys.add(key);
			}
		}
		
		return searchKeys;
	}
	
	private static String getSearchKey(Context context, int position){
		SharedPreferences sp = 
				context.getSharedPreferences(getSPName(context), Context.MODE_PRIVATE);
		return sp.getString(searchKey_ + position, "");
	}
	
	public static void keepSearchKey(Context context, String searchKey){
		SharedPreferences sp = 
				context.getSharedPreferences(getSPName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		int position = getSavePosition(context);
		editor.putString(searchKey_ + position, searchKey);
		editor.putInt(lastIndex, position);
		editor.commit();
	}
	
	private static String getSPName(Context context){
		return SP_NAME + DirectoryConfiguration.getUserId(context);
	}
	
	private static int getLastPosition(Context context){
		SharedPreferences sp = 
				context.getSharedPreferences(getSPName(context), Context.MODE_PRIVATE);
		return sp.getInt(lastIndex, -1);
	}
	
	/**
	 * The slot after the newest, wrapping around: -1 gives 0 on the first save, and 9 gives 0,
	 * which overwrites the oldest term.
	 */
	private static int getSavePosition(Context context){
		int lastPos = getLastPosition(context);
		lastPos++;
		if(lastPos >= MaxCount){
			lastPos -= MaxCount;
		}
		
		return lastPos;
	}
	
	private static int getPreviousPosition(Context context, int curPosition){
		curPosition--;
		
		if(curPosition < 0){
			curPosition += MaxCount;
		}
		
		return curPosition;
	}
}
