/*
 * Collects an email address and feedback text and submits them. The header's right button checks
 * the network, then feedback validates the fields read through EditTextUtils.getClearedText and
 * sends a UserFeedback request for the stored user id. While the request is in flight, loading
 * disables the inputs and the submit button. On success a UserPoint request is also sent and the
 * screen closes; on failure the form is re-enabled.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.common.DeviceUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.invokeitems.UserFeedback;
import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadergene.common.utils.EditTextUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class FeedbackActivity extends Activity {

	private EditText emailEdit;
	private EditText contentEdit;
	private View loading;
	private TextView rightBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (TextView)findViewById(R.id.textRightBtn);
		rightBtn.setText(R.string.submit);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network the click only shows a toast and never reaches validation.
				if(!DeviceUtility.isNetWorkAvailable(FeedbackActivity.this)) {
					CoacheeApp.showToast(R.string.no_net);
					return;
				}
				
				feedback();
			}
		});
		
		((TextView)findViewById(R.id.activity_title)).setText(R.string.settings_feedback);
		
		emailEdit = (EditText)findViewById(R.id.emailEdit);
		contentEdit = (EditText)findViewById(R.id.contentEdit);
		loading = findViewById(R.id.loading);
	}

	private void feedback() {
		String email = EditTextUtils.getClearedText(emailEdit);
		String content = EditTextUtils.getClearedText(contentEdit);
		
		// Validation stops at the first problem: an empty email, then an email that does not match
		// Patterns.EMAIL_ADDRESS, then empty content. The request is sent only when all three
		// checks pass.
		if(TextUtils.isEmpty(email)) {
			CoacheeApp.showToast(R.string.feedback_email_empty);
		}else if(Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
			CoacheeApp.showToast(R.string.feedback_email_wrong);
		}else if(TextUtils.isEmpty(content)) {
			CoacheeApp.showToast(R.string.feedback_content_empty);
		}else {
			loading();
			
			UserFeedback item = new UserFeedback(UserConfiguration.getUserId(this), email, content);
			CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
				
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					// The success toast shows even when the activity is already finishing. The
					// follow-up work below runs only while the activity is alive.
					CoacheeApp.showToast(R.string.feedback_success);
					
					if(!isFinishing()) {
						// Sends a UserPoint request with the arguments 5 and 0 and no callback, so
						// its outcome is never observed.
						UserPoint userPoint = new UserPoint(UserConfiguration.getUserId(getApplicationContext()), 5, 0);
						CoacheeApp.getLeaderEngine().invokeAsync(userPoint, 3, false, null);
						loaded();
						finish();
					}
				}
				
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					// The failure toast always shows. The form unlocks only for a live activity,
					// so the user can edit and submit again.
					CoacheeApp.showToast(R.string.feedback_failed);
					if(!isFinishing()) {
						loaded();
					}
				}
			});
		}
	}
	
	private void loading() {
		loading.setVisibility(View.VISIBLE);
		rightBtn.setEnabled(false);
		emailEdit.setEnabled(false);
		contentEdit.setEnabled(false);
	}
	
	private void loaded() {
		loading.setVisibility(View.GONE);
		rightBtn.setEnabled(true);
		emailEdit.setEnabled(true);
		contentEdit.setEnabled(true);
	}
}
