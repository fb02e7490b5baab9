package com.obrevan.leadergene.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the soft keyboard out of the way.
 */
public class KeyboadManager {

	/**
	 * Call after setContentView. The keyboard stays hidden when the screen opens, even when a
	 * field has focus, and a touch outside the inputs hides it again.
	 */
	public static void initHideKeyboad(final Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Only touches that no child view takes reach the content frame, so taps on the inputs
		// and buttons work as before.
		activity.findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					View focus = activity.getCurrentFocus();
					if (focus != null) {
						hideSoftware(activity, focus);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Hides the soft keyboard from the window of view.
	 */
	public static void hideSoftware(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
