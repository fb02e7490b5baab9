/*
 * Click handler that launches an activity, either from a prepared Intent or from a target class,
 * and can then finish the activity that hosts the clicked view. Each constructor sets only one of
 * the two targets.
 */
package com.obrevan.leadersgene.coachee.callback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class OnClickStartActivityListener implements View.OnClickListener {
	private Intent intent;
	private boolean needFinish = false;
	private Class<?> activity;

	public OnClickStartActivityListener(Intent intent) {
		this.intent = intent;
	}

	public OnClickStartActivityListener(Intent intent, boolean needFinish) {
		this.intent = intent;
		this.needFinish = needFinish;
	}

	public OnClickStartActivityListener(Class<?> activity) {
		this.activity = activity;
	}

	public OnClickStartActivityListener(Class<?> activity, boolean needFinish) {
		this.activity = activity;
		this.needFinish = needFinish;
	}

	@Override
	public void onClick(View v) {
		// The view must belong to an Activity context, because both startActivity and finish are
		// called on it.
		Activity context = (Activity) v.getContext();
		// A stored intent wins over a class. If the target given was null, nothing starts, but
		// finishing still happens when requested.
		if (intent != null)
			context.startActivity(intent);
		else if (activity != null)
			context.startActivity(new Intent(v.getContext(), activity));

		if (needFinish)
			context.finish();
	}

}
