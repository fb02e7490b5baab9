/*
 * Lets the user pick competencies from the full list fetched from the server in the current
 * language, and returns the adapter's chosen set under the extra "competencies" when OK is tapped.
 * onCreate reads the earlier picks from the extra "choosedCompetencies", sets up the list and
 * starts queryCompetencies. On success, addUserAction carries the earlier picks' actions onto the
 * fetched objects and rebuilds the shared map. That map and the fetched list are then handed to
 * the adapter. Going back while the adapter reports a changed selection asks for confirmation
 * first.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetAllCompetencies;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.ChooseCompetenciesAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCompetencyActivity extends Activity {

	private View loading;
	private ChooseCompetenciesAdapter adapter;
	/**
	 * Keyed by competency id; after a successful load it holds only fetched Competency objects
	 * that were already chosen.
	 */
	private HashMap<Guid, Competency> choosedCompetencies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		initNavigationBar();
		loading = findViewById(R.id.loading);
		// The caller must supply this extra, because addUserAction dereferences the map with no
		// null check.
		choosedCompetencies = (HashMap<Guid, Competency>) getIntent().getSerializableExtra("choosedCompetencies");
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pull-to-refresh is turned off, so the list is loaded only once, by the query at the end
		// of onCreate.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setDividerHeight(0);
		adapter = new ChooseCompetenciesAdapter(this);
		listView.setAdapter(adapter);
		queryCompetencies();
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.choose_competency);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setText(R.string.ok);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller receives the adapter's current selection, not the choosedCompetencies
				// map.
				intent.putExtra("competencies", adapter.getChoosedData());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 为已有的的能力项添加个人Action
	 * 
	 * @param competencies
	 */
	private void addUserAction(ArrayList<Competency> competencies) {
		// Example: the chosen map holds {A, C} and the fetched list is [A, B]. A is marked chosen
		// and gets the old A's actions, B is untouched, and C is dropped because it is not in the
		// fetched list, leaving {A: fetched A}.
		HashMap<Guid, Competency> tmpCompetencies = new HashMap<Guid, Competency>();
		for (Competency competency : competencies) {
			if (choosedCompetencies.containsKey(competency.id)) {
				Competency choosedCompetency = choosedCompetencies.get(competency.id);
				competency.isChoose = true;
				competency.actions = choosedCompetency.actions;
				tmpCompetencies.put(competency.id, competency);
			}
		}
		// The same map instance is refilled so that its values are the very objects shown in the
		// list.
		choosedCompetencies.clear();
		choosedCompetencies.putAll(tmpCompetencies);
	}

	/**
	 * 能力项查询
	 */
	private void queryCompetencies() {
		loading.setVisibility(View.VISIBLE);
		HttpInvokeItem item = new CompetencyGetAllCompetencies(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// The response may arrive after the activity has started finishing; the views are
				// then left alone.
				if (!isFinishing()) {
					loading.setVisibility(View.GONE);
					ArrayList<Competency> competencies = ((CompetencyGetAllCompetencies) item).getOutput();
					// Must run before setChoosedData so that the adapter receives the rebuilt map.
					addUserAction(competencies);
					adapter.setChoosedData(choosedCompetencies);
					adapter.setData(competencies);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A failure flagged as cache shows nothing and leaves the loading view as it is.
				if (!isFinishing() && !isCache) {
					CoacheeApp.showToast(R.string.get_data_failed);
					loading.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Confirming finishes without setResult, so the caller gets RESULT_CANCELED and the
		// changed selection is discarded.
		if (adapter.isChangeChoose()) {
			DialogUtils.showAlertDialog(this, R.string.sure_giveup_competency_changed, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChooseCompetencyActivity.this.finish();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
}
