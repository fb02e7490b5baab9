/*
 * Collects a new Action from three text fields and hands it back to the caller as the "action"
 * extra of a RESULT_OK Intent. The OK button validates the input before anything is returned. The
 * toolbar back button and the hardware back key share one path, which asks for confirmation before
 * discarding typed text. Nothing is stored here; the caller receives the Action only through the
 * activity result.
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

public class AddActionActivity extends Activity {

	private EditText nameEdit;
	private EditText whenEdit;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_add);

		((TextView) findViewById(R.id.activity_title)).setText(R.string.add_action);

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		// Routed through onBackPressed so the toolbar button gets the same discard check as the
		// hardware key.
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
				// The edit fields are assigned at the end of onCreate, which works because a click
				// can only arrive after onCreate has returned.
				String name = EditTextUtils.getClearedText(nameEdit);
				String when = EditTextUtils.getClearedText(whenEdit);
				String content = EditTextUtils.getClearedText(contentEdit);
				// Checks run in field order, so only the first empty field gets a toast, and
				// nothing is returned until all three are filled.
				if (TextUtils.isEmpty(name)) {
					CoacheeApp.showToast(R.string.add_action_name_empty);
				} else if (TextUtils.isEmpty(when)) {
					CoacheeApp.showToast(R.string.add_action_when_empty);
				} else if (TextUtils.isEmpty(content)) {
					CoacheeApp.showToast(R.string.add_action_description_empty);
				} else {
					Action action = new Action();
					action.action = name;
					action.when = when;
					action.comment = content;

					Intent intent = new Intent();
					intent.putExtra("action", action);
					setResult(Activity.RESULT_OK, intent);

					finish();
				}
			}
		});

		nameEdit = (EditText) findViewById(R.id.nameEdit);
		whenEdit = (EditText) findViewById(R.id.whenEdit);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
	}

	@Override
	public void onBackPressed() {
		// When all three fields are empty there is nothing to lose, so the default back runs. Any
		// text shows a dialog whose confirm button finishes without setting a result.
		if (TextUtils.isEmpty(nameEdit.getText())
				&& TextUtils.isEmpty(whenEdit.getText())
				&& TextUtils.isEmpty(contentEdit.getText())) {
			super.onBackPressed();
		} else {
			DialogUtils.showAlertDialog(this,
					R.string.add_reflection_back_msg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}
}
