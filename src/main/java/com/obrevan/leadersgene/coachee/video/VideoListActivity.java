/*
 * Lists video cases for a competency in a pull-to-refresh list. Pulling down reloads the first
 * page, pulling up appends the next page, and a competency returned by the filter screen restarts
 * the list. queryData works out the page number from how many items the adapter already holds,
 * clears the adapter when the competency changes, and sends the request. Callbacks are ignored
 * when their competency no longer matches currentCompetencyId, so a late response for an earlier
 * filter cannot overwrite the list.
 */
package com.obrevan.leadersgene.coachee.video;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseGetCompetencyVideoCases;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.cases.FilterActivity;
import com.obrevan.leadersgene.coachee.adapter.CasesAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.util.ArrayList;

public class VideoListActivity extends Activity {

	private PullToRefreshListView listView;
	private CasesAdapter adapter;
	/**
	 * Request code that lets onActivityResult recognise the result of the filter screen.
	 */
	private final int FilterCompetencyRequestCode = 1000;
	private Activity activity;
	/**
	 * The competency currently listed. It stays null until queryData assigns it and is sent to the
	 * filter screen as the current selection.
	 */
	private Guid currentCompetencyId;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		activity = this;
		((TextView)findViewById(R.id.activity_title)).setText(R.string.Video_data);

		ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		rightBtn.setImageResource(R.drawable.action_filter);

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,FilterActivity.class);
				intent.putExtra("currentCompetencyId", currentCompetencyId);
				startActivityForResult(intent, FilterCompetencyRequestCode);
			}
		});

		ImageView rightSecondBtn = (ImageView) findViewById(R.id.imageSecondRightBtn);
		rightSecondBtn.setImageResource(R.drawable.action_search);
		rightSecondBtn.setOnClickListener(new OnClickStartActivityListener(VideoSearchActivity.class));

		loading = findViewById(R.id.loading);

		listView = (PullToRefreshListView)findViewById(R.id.listView);
		adapter = new CasesAdapter(activity,1);
		listView.setAdapter(adapter);
		// BOTH turns on the pull-down and pull-up gestures handled by the listener below.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(currentCompetencyId,Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(currentCompetencyId,Mode.PULL_FROM_END);
			}
		});

		// The first load uses Guid.empty in manual mode, which shows the loading view and requests
		// page 1.
		queryData(Guid.empty, Mode.MANUAL_REFRESH_ONLY);
	}

	private void queryData(final Guid competencyId, final Mode mode){
		// By default the request continues after the items already shown.
		int from = adapter.getCount();
		int count = 10;
		int invokePhase = 3;
		// Only manual mode shows the loading view and passes phase 0 instead of 3. Manual mode and
		// pull-from-start both reset from to 0 so page 1 is requested.
		if(Mode.MANUAL_REFRESH_ONLY.equals(mode)){
			loading.setVisibility(View.VISIBLE);
			from = 0;
			invokePhase = 0;
		}
		if(Mode.PULL_FROM_START.equals(mode)){
			from = 0;
		}
		// Converts an item offset into a 1-based page number, rounding up. from 0 gives (0+9)/10+1
		// = 1, from 10 gives 19/10+1 = 2, and from 15 (after a short page) gives 24/10+1 = 3.
		int pageIndex = (from + count - 1)/count + 1;

		// Switching competency empties the list immediately, so items from the old filter are not
		// shown while the request runs.
		if(!competencyId.equals(currentCompetencyId)){
			currentCompetencyId =competencyId;
			adapter.setData(new ArrayList<Cases>());
		}

		CaseGetCompetencyVideoCases item = new CaseGetCompetencyVideoCases(competencyId,LanguageUtils.getLanguage(getResources()),pageIndex,count);

		CoacheeApp.getLeaderEngine().invokeAsync(item,invokePhase,true,new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item,boolean hasCallback) {
				if(competencyId.equals(currentCompetencyId)){
					loading.setVisibility(View.GONE);
					ArrayList<Cases> cases = ((CaseGetCompetencyVideoCases)item).getOutput();
					// A pull-up appends the returned page. Every other mode replaces the list with
					// it.
					if(Mode.PULL_FROM_END.equals(mode)){
						adapter.addData(cases);
					}else{
						adapter.setData(cases);
					}
					listView.onRefreshComplete();
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem item,boolean hasCallback) {
				// When the failure is reported, the list is emptied rather than kept. When
				// hasCallback is true, nothing here runs.
				if(!hasCallback && competencyId.equals(currentCompetencyId)){
					loading.setVisibility(View.GONE);
					listView.onRefreshComplete();
					adapter.setData(new ArrayList<Cases>());
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the filter screen is handled. The chosen competency is loaded
		// from page 1, and queryData clears the list if it differs from the current one.
		if(requestCode == FilterCompetencyRequestCode && resultCode == RESULT_OK){
			Guid competencyId = (Guid)data.getSerializableExtra("competencyId");
			queryData(competencyId, Mode.PULL_FROM_START);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
