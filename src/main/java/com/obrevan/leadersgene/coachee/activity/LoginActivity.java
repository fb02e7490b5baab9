/*
 * Shows the sign-in form and fills in the company name, the user name and, unless the intent's
 * type is LOGOUT, the stored password from UserConfiguration. When all three are present it starts
 * SignInTask at once as an automatic sign-in. findView binds the views, then onCreate wires up
 * manual sign-in, the keyboard action, a forgot-password company lookup, a language toggle and a
 * mail link taken from the reminder text. loading and loaded are public so other code can lock the
 * form while a request runs. The back key exits only when pressed twice within two seconds.
 */
package com.obrevan.leadersgene.coachee.activity;

import android.app.Activity;
import android.common.DeviceUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.leadergene.common.invokeitems.GetCorporationInformation;
import com.obrevan.leadergene.common.utils.KeyboadManager;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.RequestCode;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.task.SignInTask;

import java.util.Locale;

/**
 * 登录页面
 * 
 * <br/>Intent中传入type且type == RequestCode.LOGOUT时，清除保存的密码，密码不会自动填入
 */
public class LoginActivity extends Activity {
	/**
	 * Progress indicator, shown during the forgot-password lookup and by loading().
	 */
	private View loading;
	private EditText corporationIdEdit, userNameEdit, pwdEdit;

	private Button loginBtn;
	private TextView changeLanguage, forgotPwd, loginReminder;
	/**
	 * Set by the first back press and cleared 2000 ms later; a second press while it is true
	 * exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	/** 页面初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		KeyboadManager.initHideKeyboad(this);
		TextView tv = (TextView) this.findViewById(R.id.activity_title);
		tv.setText(R.string.login_title);
		/* 标题welcome字体 */
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/segoescript.ttf");
		tv.setTypeface(tf);
		// Must run before any field is touched, because every view field stays null until findView
		// assigns it.
		this.findView();

		corporationIdEdit.setText(UserConfiguration.getCorporationDisplayName(this));
		userNameEdit.setText(UserConfiguration.getAccountName(this));

		// The LOGOUT type clears the stored password and user name and leaves the password field
		// empty, so the auto sign-in below does not run and focus goes to the password field.
		if (this.getIntent().getIntExtra("type", 0) == RequestCode.LOGOUT) { // 清除密码
			UserConfiguration.setAccountPassword(this, "");
			UserConfiguration.setUserName(this, "");
		} else {
			pwdEdit.setText(UserConfiguration.getAccountPassword(this));
		}

		// Values are read back from the fields, so auto sign-in uses exactly what was filled in,
		// including the empty password after LOGOUT.
		String corpDisplayName = corporationIdEdit.getText().toString();
		String userName = userNameEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();

		// 自动登录
		if (!TextUtils.isEmpty(corpDisplayName)) {
			// With a company name but no user name, focus goes to the user name; with both but no
			// password, it goes to the password field; with no company name, focus is left alone.
			if (!TextUtils.isEmpty(userName)) {
				if (!TextUtils.isEmpty(pwd)) {
					// Marks this sign-in as automatic; the manual login path sets the same flag to
					// false.
					CoacheeApp.isAutoSignIn = true;
					new SignInTask(this).signIn(corpDisplayName, userName, pwd);
				} else
					pwdEdit.requestFocus();
			} else
				userNameEdit.requestFocus();
		}

		/** 忘记密码 */
		forgotPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spaces are removed everywhere in the name, not only at the ends, and the result
				// is written back, so "a b" becomes "ab" in the field.
				final String corpDisplayName = corporationIdEdit.getText().toString().replace(" ", "");
				corporationIdEdit.setText(corpDisplayName);
				if (TextUtils.isEmpty(corpDisplayName)) {
					CoacheeApp.showToast(R.string.corporation_id_null);
					return;
				}
				if (!DeviceUtility.isNetWorkAvailable(LoginActivity.this)) {
					CoacheeApp.showToast(R.string.no_net);
					return;
				}
				// Stays disabled until a callback re-enables it, which blocks a second lookup
				// while one is pending.
				forgotPwd.setEnabled(false);
				loading.setVisibility(View.VISIBLE);
				GetCorporationInformation item = new GetCorporationInformation(corpDisplayName);
				// Both callbacks check isFinishing, so no view is changed and no activity is
				// started once this screen is closing.
				CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
						if (!LoginActivity.this.isFinishing()) {
							forgotPwd.setEnabled(true);
							loading.setVisibility(View.GONE);
							GetCorporationInformation item = (GetCorporationInformation) httpInvokeItem;
							GetCorporationInformation.Result result = item.getOutput();
							Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
							intent.putExtra("adminUserName", result.adminUserName);
							intent.putExtra("adminUserEmail", "admin@mail.example");
							intent.putExtra("adminUserTel", result.adminUserTel);
							startActivity(intent);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
						// A failure flagged isCache is ignored here; only the other failures
						// re-enable the link, hide the indicator and show the wrong-id toast.
						if (!isCache && !LoginActivity.this.isFinishing()) {
							forgotPwd.setEnabled(true);
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.corporation_id_wrong);
						}
					}
				});
			}
		});
		/** 切换语言中英文 */
		changeLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Locale currentLoacle = LanguageUtils.getLanguage(v.getResources());
				// Anything other than simplified Chinese, including a device locale that is
				// neither, switches to simplified Chinese; simplified Chinese switches to English.
				if (Locale.SIMPLIFIED_CHINESE.equals(currentLoacle)) {
					LanguageUtils.changeLanguage(v.getResources(), Locale.ENGLISH);
				} else {
					LanguageUtils.changeLanguage(v.getResources(), Locale.SIMPLIFIED_CHINESE);
				}
				// Views that are already inflated keep their old text until refresh reloads their
				// strings.
				refresh();
			}
		});

		/** Done完成 */
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Any editor action on the password field, not only Done, clicks the login button;
			// returning false leaves the event unconsumed so the default handling still runs.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loginBtn.callOnClick();
				return false;
			}
		});
		/** 登录 */
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The network is checked before validation, so with no network even an empty form
				// shows only the no-network toast.
				if (!DeviceUtility.isNetWorkAvailable(LoginActivity.this)) {
					CoacheeApp.showToast(R.string.no_net);
					return;
				}
				String corpDisplayName = corporationIdEdit.getText().toString();
				String userName = userNameEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();

				// Spaces are stripped from the company and user names and written back to the
				// fields; the password is used exactly as typed.
				corpDisplayName = corpDisplayName.replace(" ", "");
				corporationIdEdit.setText(corpDisplayName);
				userName = userName.replace(" ", "");
				userNameEdit.setText(userName);
				if (TextUtils.isEmpty(corpDisplayName)) {
					CoacheeApp.showToast(R.string.corporation_id_null);
					return;
				}
				if (TextUtils.isEmpty(userName)) {
					CoacheeApp.showToast(R.string.username_null);
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					CoacheeApp.showToast(R.string.password_null);
					return;
				}

				CoacheeApp.isAutoSignIn = false;
				new SignInTask(LoginActivity.this).signIn(corpDisplayName, userName, pwd);
			}
		});
		/** 登录提示电子邮箱 点击发送邮件 */
		loginReminder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes the text after the first colon of the reminder, choosing the full-width or
				// ASCII colon by locale, so text in the form label, colon, address yields mailto:
				// plus the trimmed address.
				Uri uri = Uri.parse("mailto:" + loginReminder.getText().toString().split(getCoion())[1].trim());
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// startActivity throws when no app handles ACTION_SENDTO, and that case becomes a
				// toast.
				try {
					startActivity(intent);
				} catch (Exception e) {
					CoacheeApp.showToast(R.string.email_client_not_found);
				}
			}
		});
	}

	private void findView() {
		this.loading = this.findViewById(R.id.loading);
		corporationIdEdit = (EditText) this.findViewById(R.id.corporationIdEdit);
		userNameEdit = (EditText) this.findViewById(R.id.userNameEdit);
		pwdEdit = (EditText) this.findViewById(R.id.pwdEdit);
		loginBtn = (Button) this.findViewById(R.id.loginBtn);
		changeLanguage = (TextView) this.findViewById(R.id.changeLanguage);
		forgotPwd = (TextView) this.findViewById(R.id.forgotPwd);
		loginReminder = (TextView) this.findViewById(R.id.loginReminder);
	}

	/** 刷新语言ui */
	private void refresh() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.login_title);
		// Re-applies every string this screen shows, so the new locale appears without recreating
		// the activity; the text typed into the fields is kept.
		corporationIdEdit.setHint(R.string.hint_corporation_id);
		userNameEdit.setHint(R.string.hint_username);
		pwdEdit.setHint(R.string.hint_password);
		loginBtn.setText(R.string.login);
		changeLanguage.setText(R.string.login_language);
		forgotPwd.setText(R.string.forgot_pwd);
		loginReminder.setText(R.string.Login_reminder);

	}

	/**
	 * Shows the indicator and disables the three inputs and the login button; loaded() is its
	 * exact reverse, and neither changes the forgot-password link.
	 */
	public void loading() {
		loading.setVisibility(View.VISIBLE);
		corporationIdEdit.setEnabled(false);
		userNameEdit.setEnabled(false);
		pwdEdit.setEnabled(false);
		loginBtn.setEnabled(false);
	}

	public void loaded() {
		loading.setVisibility(View.GONE);
		corporationIdEdit.setEnabled(true);
		userNameEdit.setEnabled(true);
		pwdEdit.setEnabled(true);
		loginBtn.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// The first press only sets the flag and shows a toast; the Handler clears the flag after
		// 2000 ms, so only a second press within that window reaches super.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			CoacheeApp.showToast(R.string.click_twice_to_exit);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
	/** 根据语言取：或者: */
	private String getCoion(){
		// Returns the full-width colon for simplified Chinese and the ASCII colon for any other
		// locale.
		Locale currentLoacle = LanguageUtils.getLanguage(this.getResources());
		return Locale.SIMPLIFIED_CHINESE.equals(currentLoacle) ? "\uff1a" : ":";
	}
}
