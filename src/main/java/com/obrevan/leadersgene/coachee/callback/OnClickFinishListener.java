/*
 * Click handler that closes an activity: either the one given at construction or, when none was
 * given, the one that owns the clicked view.
 */
package com.obrevan.leadersgene.coachee.callback;

import android.app.Activity;
import android.view.View;

public class OnClickFinishListener implements View.OnClickListener {
	private Activity activity;

	public OnClickFinishListener() {

	}

	public OnClickFinishListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Here the clicked view must be hosted in an Activity, because its context is cast to one.
		if (activity == null)
			activity = (Activity) v.getContext();

		activity.finish();
	}

}
