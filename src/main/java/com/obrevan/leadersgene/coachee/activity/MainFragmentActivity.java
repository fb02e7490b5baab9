/*
 * Hosts the main screen, where a menu swaps a single fragment in one container. It starts on the
 * tab id from the tabId extra, or the lite reflection tab if there is none. init builds
 * MainMenuView, sends its clicks to onClick, selects the first tab and binds the menu to the
 * container layout. Each click creates a new fragment and replaces the current one. onNewIntent
 * lets other screens ask the visible reflection or IDP fragment to reload. A version check runs at
 * creation, and the back key must be pressed twice within two seconds to exit.
 */
package com.obrevan.leadersgene.coachee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.cases.ResourceFragment;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackFragment;
import com.obrevan.leadersgene.coachee.activity.idp.MyIDPFragment;
import com.obrevan.leadersgene.coachee.activity.news.NewsFragment;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionFragment;
import com.obrevan.leadersgene.coachee.activity.settings.SettingsFragment;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.utils.VersionChecker;
import com.obrevan.leadersgene.coachee.view.MainMenuView;
import com.obrevan.leadersgene.coachee.view.MenuBackFrameLayout;

/* 主页切换 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The fragment last placed in the container; onNewIntent checks its type to decide which list
	 * to reload.
	 */
	private Fragment currentFragment;
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		int tabId = this.getIntent().getIntExtra("tabId", R.id.reflectionLiteBtn);
		this.init(tabId);
		// Runs once per creation of the activity, using the stored user id.
		VersionChecker.check(this, UserConfiguration.getUserId(this));

	}

	/**
	 * 根据Intent中的刷新标记，刷新当前的Reflection或IDP列表
	 */
	protected void onNewIntent(Intent intent) {
		// A refresh flag only works when its fragment is the one shown; otherwise it is dropped.
		boolean reflectionRefresh = intent.getBooleanExtra("reflectionRefresh", false);
		boolean idpRefresh = intent.getBooleanExtra("idpRefresh", false);
		if (reflectionRefresh && currentFragment != null && currentFragment instanceof ReflectionFragment) {
			ReflectionFragment fragment = (ReflectionFragment) currentFragment;
			fragment.queryData(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		} else if (idpRefresh && currentFragment != null && currentFragment instanceof MyIDPFragment) {
			MyIDPFragment fragment = (MyIDPFragment) currentFragment;
			fragment.queryIdpCompetencies();
		}
	}

	private void init(int tabId) {
		View fragmentMenu = this.findViewById(R.id.fragmentMenu);
		// The tab view is looked up inside fragmentMenu and passed straight to onClick, so the id
		// given in tabId must exist in that menu.
		View selectedTab = fragmentMenu.findViewById(tabId);
		MainMenuView menu = new MainMenuView(fragmentMenu, tabId);
		menu.setOnItemClickListener(this);
		this.onClick(selectedTab);// 选中指定的tab
		((MenuBackFrameLayout) this.findViewById(R.id.fragmentContainer)).bindMenu(menu);
	}

	public void onClick(View view) {
		switch (view.getId()) {

		// Full and lite buttons for the same section map to the same fragment type, and each click
		// builds a new instance, so selecting a tab again reloads it.
		case R.id.reflectionBtn:
		case R.id.reflectionLiteBtn:
			currentFragment = new ReflectionFragment();
			break;
		case R.id.idpLiteBtn:
		case R.id.idpBtn:
			currentFragment = new MyIDPFragment();
			break;
		case R.id.feedbackLiteBtn:
		case R.id.menuFeedbackBtn:
			currentFragment = new FeedbackFragment();
			break;
		case R.id.caseBtn:
			currentFragment = new ResourceFragment();
			break;
		case R.id.newsBtn:
			currentFragment = new NewsFragment();
			break;
		case R.id.settingsBtn:
			currentFragment = new SettingsFragment();
			break;
		default:
			break;
		}
		// commit is asynchronous, so the new fragment is attached after this method returns.
		this.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, currentFragment).commit();
	}

	@Override
	public void onBackPressed() {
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
}
