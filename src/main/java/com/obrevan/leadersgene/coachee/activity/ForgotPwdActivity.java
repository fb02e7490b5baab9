/*
 * Shows an administrator's contact details from the intent extras "adminUserName",
 * "adminUserEmail" and "adminUserTel" under fixed labels, and turns the email and phone lines into
 * actions. A tap on the email line opens a mail app through a mailto SENDTO intent. A tap on the
 * phone line first asks for confirmation in a dialog and then places a call through ACTION_CALL.
 * If no app can take either intent, a toast reports it. queryUserName fills a given text view with
 * the name from the directory service's user detail, showing the loading view while the request
 * runs.
 */
package com.obrevan.leadersgene.coachee.activity;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class ForgotPwdActivity extends Activity {
	private TextView nameText;
	private TextView mailText;
	private TextView phoneText;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);

		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText(R.string.forgot_pwd);

		nameText = (TextView) findViewById(R.id.nameText);
		mailText = (TextView) findViewById(R.id.mailText);
		phoneText = (TextView) findViewById(R.id.phoneText);
		loading = findViewById(R.id.loading);

		// Labels are set before the extras are read, so an empty or missing value leaves the bare
		// label on screen with no click handler attached.
		nameText.setText(R.string.name_);
		mailText.setText(R.string.email_);
		phoneText.setText(R.string.tel_);

		Intent intent = getIntent();
		String adminUserName = intent.getStringExtra("adminUserName");
		// Declared final so the click listeners below can capture it.
		final String adminUserEmail = intent.getStringExtra("adminUserEmail");
		final String adminUserTel = intent.getStringExtra("adminUserTel");

		if (!TextUtils.isEmpty(adminUserName)) {

			try {
				nameText.setText(getString(R.string.name_) + adminUserName);
			} catch (Exception e) {
			}
		}

		if (!TextUtils.isEmpty(adminUserEmail)) {
			mailText.setText(getString(R.string.email_) + adminUserEmail);
			mailText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("mailto:" + adminUserEmail);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

					try {
						// startActivity throws when no installed app handles the intent; the
						// exception is caught here and shown as a toast instead of crashing the
						// screen.
						startActivity(intent);
					} catch (Exception e) {
						CoacheeApp.showToast(R.string.email_client_not_found);
					}
				}
			});
		}

		if (!TextUtils.isEmpty(adminUserTel)) {

			phoneText.setText(getString(R.string.tel_) + adminUserTel);

			phoneText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The call starts only from the dialog's confirm handler, so tapping the
					// number never dials without a second step.
					DialogUtils.showAlertDialog(view.getContext(), R.string.forgot_pwd_tel_msg, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:" + adminUserTel);
							Intent intent = new Intent(Intent.ACTION_CALL, uri);

							try {
								startActivity(intent);
							} catch (Exception e) {
								CoacheeApp.showToast(R.string.phone_client_not_found);
							}
						}
					});

				}
			});
		}
	}

	private void queryUserName(Guid userId, final TextView myNameText) {
		loading.setVisibility(View.VISIBLE);

		GetUserDetail item = new GetUserDetail(userId);

		CoacheeApp.getDirectoryEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// The callback can arrive after the screen has started closing, and the views are
				// only touched while it is still open.
				if (!ForgotPwdActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);

					GetUserDetail io = (GetUserDetail) item;
					UserEntity user = io.getOutput();
					myNameText.setText(getString(R.string.name_) + user.name);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {

				// Hides the loading view only when the failure did not come from the cache and the
				// screen is still open.
				if (!ForgotPwdActivity.this.isFinishing() && !isCache) {
					loading.setVisibility(View.GONE);
				}
			}
		});
	}
}
