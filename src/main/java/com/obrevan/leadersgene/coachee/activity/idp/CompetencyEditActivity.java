/*
 * Edits the action list of a competency passed in the extra "competency". refreshAction rebuilds
 * the rows from the actions field. Each row has a delete button and opens EditActionActivity, and
 * the toolbar add button opens AddActionActivity. onActivityResult appends a new action, or copies
 * edited fields into the row's action, and then rebuilds. The toolbar back button stores the list
 * in the competency and returns it with RESULT_OK; the system back key is not overridden, so it
 * returns RESULT_CANCELED.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

/**
 * 能力项编辑
 * 
 */
public class CompetencyEditActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell an add result from an edit result.
	 */
	private final int ADD_ACTION = 1000;
	private final int Edit_ACTION = 1001;
	private LinearLayout actionFrame;
	private View noAction;
	private Competency competency;
	private ArrayList<Action> actions;
	/**
	 * The list entry last opened for editing; its fields are overwritten in place when the edit
	 * result comes back.
	 */
	private Action beEditAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competency_edit);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Needed when the competency arrived with no actions, since actions is then a new
				// list not yet attached to it.
				competency.actions = actions;
				Intent intent = new Intent();
				intent.putExtra("competency", competency);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.action_right_add);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), AddActionActivity.class);
				startActivityForResult(intent, ADD_ACTION);
			}
		});
		actionFrame = (LinearLayout) findViewById(R.id.actionFrame);
		noAction = findViewById(R.id.noAction);
		competency = (Competency) getIntent().getSerializableExtra("competency");
		((TextView) findViewById(R.id.activity_title)).setText(competency.localizations_Name);
		// A non-empty list is used as is, so edits change the competency's own list; otherwise a
		// fresh list is created and only the placeholder is shown.
		if (competency.actions != null && competency.actions.size() > 0) {
			actions = competency.actions;
			refreshAction();
		} else {
			actions = new ArrayList<Action>();
			noAction.setVisibility(View.VISIBLE);
		}
	}

	private void refreshAction() {
		actionFrame.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Null and empty both show the placeholder with no rows.
		if (actions == null) {
			noAction.setVisibility(View.VISIBLE);
		} else if (actions.size() < 1) {
			noAction.setVisibility(View.VISIBLE);
		} else {
			noAction.setVisibility(View.GONE);
			for (final Action action : actions) {
				View actionLayout = inflater.inflate(R.layout.linear_item_action_edit, null);
				actionLayout.setBackgroundResource(R.drawable.list_item_selector);
				TextView actionNameText = (TextView) actionLayout.findViewById(R.id.actionText);
				actionNameText.setText(action.action);
				actionNameText.setMaxLines(1);
				actionLayout.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Removes the first element equal to this action, then redraws every row,
						// so the placeholder appears once the list becomes empty.
						actions.remove(action);
						refreshAction();
					}
				});
				actionFrame.addView(actionLayout);
				actionLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(arg0.getContext(), EditActionActivity.class);
						intent.putExtra("action", action);
						// Recorded before launching so that the result can be written back to this
						// exact object.
						beEditAction = action;
						startActivityForResult(intent, Edit_ACTION);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD_ACTION && resultCode == RESULT_OK) {
			// Expects the added action under the extra "action" and appends it at the end of the
			// list.
			actions.add((Action) data.getSerializableExtra("action"));
			refreshAction();
		} else if (requestCode == Edit_ACTION && resultCode == RESULT_OK) {
			Action action = (Action) data.getSerializableExtra("action");
			// Only these three fields are copied, so the list entry keeps its other fields and its
			// position. EditActionActivity also returns RESULT_OK on back, with the action
			// unedited, and in that case these copies change nothing.
			beEditAction.action = action.action;
			beEditAction.when = action.when;
			beEditAction.comment = action.comment;
			refreshAction();
		}
	}
}
