/*
 * Shows one Action read-only. The starting Intent must carry it as a Serializable extra under the
 * key "action", the same key AddActionActivity uses for its result, and its action, when and
 * comment fields fill three text views.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class ActionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
	
		((TextView) findViewById(R.id.activity_title)).setText(R.string.action_title);
		
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
		// The extra is required, because printAction reads its fields directly with no null check.
		Action action = (Action) getIntent().getSerializableExtra("action");
		printAction(action);
	}

	private void printAction(Action action) {
		((TextView) findViewById(R.id.nameText)).setText(action.action);
		((TextView) findViewById(R.id.whenText)).setText(action.when);
		((TextView) findViewById(R.id.contentText)).setText(action.comment);
	}
}
