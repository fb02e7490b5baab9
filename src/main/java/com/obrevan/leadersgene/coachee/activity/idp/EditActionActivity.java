/*
 * Edits one action passed in the extra "action", with its name, when and description fields
 * prefilled from it. OK checks the three fields in order and stops at the first empty one with a
 * toast. When all three are filled, it writes them into the action and returns it under "action"
 * with RESULT_OK. Back returns the action unchanged, also with RESULT_OK, after a confirmation if
 * any field has text.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadergene.common.utils.EditTextUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

/**
 * Action编辑界面
 * 
 */
public class EditActionActivity extends Activity {
	private EditText nameEdit;
	private EditText whenEdit;
	private EditText contentEdit;
	private Action action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_add);
		((TextView) findViewById(R.id.activity_title)).setText(R.string.add_action);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setText(R.string.ok);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String name = EditTextUtils.getClearedText(nameEdit);
				String when = EditTextUtils.getClearedText(whenEdit);
				String content = EditTextUtils.getClearedText(contentEdit);
				// Only the first empty field is reported: a name of "x" with when and description
				// both empty shows just the when-empty toast.
				if (TextUtils.isEmpty(name)) {
					CoacheeApp.showToast(R.string.add_action_name_empty);
				} else if (TextUtils.isEmpty(when)) {
					CoacheeApp.showToast(R.string.add_action_when_empty);
				} else if (TextUtils.isEmpty(content)) {
					CoacheeApp.showToast(R.string.add_action_description_empty);
				} else {
					// Requires the "action" extra; without it, action is null here and nothing
					// guards these writes.
					action.action = name;
					action.when = when;
					action.comment = content;
					Intent intent = new Intent();
					intent.putExtra("action", action);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		whenEdit = (EditText) findViewById(R.id.whenEdit);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		action = (Action) getIntent().getSerializableExtra("action");
		if (action != null) {
			nameEdit.setText(action.action);
			whenEdit.setText(action.when);
			contentEdit.setText(action.comment);
		}
	}

	@Override
	public void onBackPressed() {
		// Checks the raw field text. Because the fields are prefilled, opening a non-empty action
		// makes this true even when nothing was edited.
		if (!TextUtils.isEmpty(nameEdit.getText()) || !TextUtils.isEmpty(whenEdit.getText()) || !TextUtils.isEmpty(contentEdit.getText())) {
			DialogUtils.showAlertDialog(EditActionActivity.this, R.string.add_reflection_back_msg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming returns the action as it was received, so anything typed into the
					// fields is discarded.
					Intent intent = new Intent();
					intent.putExtra("action", action);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else {
			// Gives the same result as the confirmed path, without asking.
			Intent intent = new Intent();
			intent.putExtra("action", action);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
