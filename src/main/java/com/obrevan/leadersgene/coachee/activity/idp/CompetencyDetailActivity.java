/*
 * Shows one competency passed in the extra "competency": its localized name as both title and
 * header, and the actions the current user has for it, fetched with
 * CoacheeGetIdpCompetencyActions. The right toolbar button opens BehaviorActivity for the same
 * competency, and each action row opens ActionActivity with that action. queryData shows the
 * loading view, and its success callback hands the result list to printData, which rebuilds the
 * rows.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencyActions;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.util.ArrayList;

public class CompetencyDetailActivity extends Activity {

	private View loading;
	private Competency competency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competency_detail);
		loading = findViewById(R.id.loading);
		// This extra is required, since the next three lines dereference it with no null check.
		// initNavigationBar must run after this assignment because it reads the field.
		competency = (Competency) getIntent().getSerializableExtra("competency");
		initNavigationBar();
		((TextView) findViewById(R.id.competencyName)).setText(competency.localizations_Name);
		queryData(competency.id);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(competency.localizations_Name);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		// Built once during setup, so every tap on the info button reuses this same intent.
		Intent intent = new Intent(this, BehaviorActivity.class);
		intent.putExtra("competency", competency);
		ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		rightBtn.setImageResource(R.drawable.ic_info_action);
		rightBtn.setOnClickListener(new OnClickStartActivityListener(intent));
		rightBtn.setVisibility(View.VISIBLE);
	}

	private void printData(ArrayList<Action> actions) {
		LinearLayout actionFrame = (LinearLayout) findViewById(R.id.actionFrame);
		// Clearing first means a repeated call replaces the rows instead of appending to them.
		actionFrame.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final Action action : actions) {
			View actionLayout = inflater.inflate(R.layout.linear_item_action_detail, null);
			actionLayout.setBackgroundResource(R.drawable.list_item_selector);
			TextView actionNameText = (TextView) actionLayout.findViewById(R.id.actionText);
			// The row reads the action_title string, a colon, then the action text, held to a
			// single line, so longer text does not wrap.
			actionNameText.setText(new StringBuilder(getString(R.string.action_title)).append(":").append(action.action).toString());
			actionNameText.setTextColor(getResources().getColor(R.color.text_black));
			actionNameText.setMaxLines(1);
			actionFrame.addView(actionLayout);
			// Each row gets its own intent that carries the action captured in this loop
			// iteration.
			Intent intent = new Intent(this, ActionActivity.class);
			intent.putExtra("action", action);
			actionLayout.setOnClickListener(new OnClickStartActivityListener(intent));
		}
	}

	private void queryData(Guid competencyId) {
		loading.setVisibility(View.VISIBLE);
		HttpInvokeItem item = new CoacheeGetIdpCompetencyActions(UserConfiguration.getUserId(this), competencyId);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (!isFinishing()) {
					loading.setVisibility(View.GONE);
					ArrayList<Action> actions = ((CoacheeGetIdpCompetencyActions) item).getOutput();
					printData(actions);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// Failures flagged as cache are silent; only other failures hide the loading view
				// and show a toast.
				if (!isFinishing() && !isCache) {
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}
}
