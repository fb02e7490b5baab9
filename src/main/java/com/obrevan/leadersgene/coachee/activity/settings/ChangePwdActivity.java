/*
 * Lets the user change the password. A submit click reads the old, new and confirm fields and
 * checks them in a fixed order. Only when every check passes does it call changePwd, which locks
 * the form through loading, sends a ChangePassword request through the directory engine, and
 * unlocks the form through loaded when a callback arrives. A success closes the screen, while each
 * failure is reported by a toast and the form stays open for another try.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmedor.directory.invokeitems.ChangePassword;
import com.obrevan.leadergene.common.utils.AccountChecker;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class ChangePwdActivity extends Activity {
	
	/**
	 * Progress view shown while a request is in flight. It and the four input views below are
	 * assigned in onCreate and are toggled together by loading and loaded.
	 */
	private View loading;
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private View submitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(R.string.change_pwd);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
		loading = findViewById(R.id.loading);
		editText1 = (EditText)findViewById(R.id.editText1);
		editText2 = (EditText)findViewById(R.id.editText2);
		editText3 = (EditText)findViewById(R.id.editText3);
		submitBtn = findViewById(R.id.submitBtn);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPwd = editText1.getText().toString();
				String newPwd = editText2.getText().toString();
				String confirmPwd = editText3.getText().toString();
				
				// Checks stop at the first failure, so each click shows one toast at most. The
				// order is empty old, empty new, empty confirm, mismatch, then the AccountChecker
				// rule. For example, new "abc1" with confirm "abc2" gets the mismatch toast and
				// never reaches the rule check.
				if(TextUtils.isEmpty(oldPwd)) {
					CoacheeApp.showToast(R.string.old_pwd_empty);
				}else if(TextUtils.isEmpty(newPwd)) {
					CoacheeApp.showToast(R.string.new_pwd_empty);
				}else if(TextUtils.isEmpty(confirmPwd)) {
					CoacheeApp.showToast(R.string.confirm_pwd_empty);
				}else if(!newPwd.equals(confirmPwd)) {
					CoacheeApp.showToast(R.string.confirm_pwd_not_match);
				}else if(!AccountChecker.checkPassword(newPwd)){
					CoacheeApp.showToast(R.string.new_pwd_not_correct);
				}else {
					changePwd(oldPwd, newPwd);
				}
			}
		});
		
	}

	private void changePwd(String oldPwd, String newPwd) {
		
		// Disables all inputs and the submit button before sending, so a second click cannot start
		// a parallel request.
		loading();
		ChangePassword item = new ChangePassword("1", UserConfiguration.getAccountName(this), oldPwd, newPwd);
		CoacheeApp.getDirectoryEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				ChangePassword ci = (ChangePassword)item;
				HttpInvokeItem.HttpInvokeItemStandardOutput result = ci.getOutput();
				// The form is re-enabled only while the activity is still alive; the toasts below
				// are shown either way.
				if(!isFinishing()) {
					loaded();
				}
				
				// Code 0 shows the success toast and closes the screen, -2 gets its own message,
				// and any other code shows the server's description text.
				if(result.code == 0L) {
					CoacheeApp.showToast(R.string.change_pwd_success);
					if(!isFinishing()) {
						finish();
					}
				}else if (result.code == -2L) {
					// old password wrong
					CoacheeApp.showToast(R.string.change_pwd_failed_because_old_pwd_wrong);
				}else {
					CoacheeApp.showToast(result.description);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if(!isFinishing()) {
					loaded();
				}
				
				CoacheeApp.showToast(R.string.change_pwd_failed_because_net);
				
			}
		});
	}

	public void loading() {
		loading.setVisibility(View.VISIBLE);
		editText1.setEnabled(false);
		editText2.setEnabled(false);
		editText3.setEnabled(false);
		submitBtn.setEnabled(false);
	}

	public void loaded() {
		loading.setVisibility(View.GONE);
		editText1.setEnabled(true);
		editText2.setEnabled(true);
		editText3.setEnabled(true);
		submitBtn.setEnabled(true);
	}

}
