/*
 * Lists the cases for one competency in a pull-to-refresh list, ten at a time. onCreateView wires
 * up the filter, favorites and search buttons and loads the first page for Guid.empty. Pulls and
 * the filter result all go through queryData, which works out the page, resets the list when the
 * competency changes, and on success either appends to or replaces the adapter's data.
 * currentCompetencyId is the shared state: the filter screen is opened with it, and each response
 * is checked against it, so answers for a competency that is no longer selected are dropped.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseGetCompetencyCases;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.CasesAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.util.ArrayList;

public class CasesFragment extends Fragment {
	private Activity activity;
	private PullToRefreshListView listView;
	private CasesAdapter adapter;
	private Guid currentCompetencyId;
	private View loading;
	/**
	 * Request code matched in onActivityResult to recognize the reply from FilterActivity.
	 */
	private final int FilterCompetencyRequestCode = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = this.getActivity();
		View view = inflater.inflate(R.layout.navi_list, null);

		((TextView)view.findViewById(R.id.activity_title)).setText(R.string.cases);

		ImageView leftBtn = (ImageView)view.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_filter);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), FilterActivity.class);
				// FilterActivity reads this key to mark the current choice, and its reply comes
				// back through onActivityResult.
				intent.putExtra("currentCompetencyId", currentCompetencyId);
				CasesFragment.this.startActivityForResult(intent, FilterCompetencyRequestCode);
			}
		});

		ImageView rightBtn = (ImageView)view.findViewById(R.id.imageRightBtn);
		rightBtn.setImageResource(R.drawable.action_fav_list);
		rightBtn.setOnClickListener(new OnClickStartActivityListener(FavoriteCasesActivity.class));

		ImageView rightSecondBtn = (ImageView)view.findViewById(R.id.imageSecondRightBtn);
		rightSecondBtn.setImageResource(R.drawable.action_search);
		rightSecondBtn.setOnClickListener(new OnClickStartActivityListener(SearchActivity.class));

		loading = view.findViewById(R.id.loading);

		listView = (PullToRefreshListView)view.findViewById(R.id.listView);
		adapter = new CasesAdapter(activity, 0);
		listView.setAdapter(adapter);

		// Pulling down reloads from the first page; pulling up appends the next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(currentCompetencyId, Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(currentCompetencyId, Mode.PULL_FROM_END);
			}
		});

		// MANUAL_REFRESH_ONLY is only a marker here, telling queryData to show the spinner and use
		// invoke type 0. The list's own mode stays BOTH.
		queryData(Guid.empty, Mode.MANUAL_REFRESH_ONLY);

		return view;
	}

	private void queryData(final Guid competencyId, final Mode mode) {
		// start is the number of rows already loaded, which picks the next page for an append.
		int start = adapter.getCount();
		int count = 10;
		int invokeType = 3;
		if (Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
			loading.setVisibility(View.VISIBLE);
			start = 0;
			invokeType = 0;
		}
		if (Mode.PULL_FROM_START.equals(mode)) {
			start = 0;
		}
		// Converts a row offset to a 1-based page number, rounding up: start 0 gives (0+9)/10+1 =
		// 1, start 10 gives 2 and start 20 gives 3.
		int pageIndex = (start + count - 1) / count + 1;
		// On the first call currentCompetencyId is still null, so it becomes Guid.empty here.
		// Switching to a new competency empties the list at once, before its first page arrives.
		if (!competencyId.equals(currentCompetencyId)) {
			currentCompetencyId = competencyId;
			adapter.setData(new ArrayList<Cases>());
		}
		CaseGetCompetencyCases item = new CaseGetCompetencyCases(competencyId, LanguageUtils.getLanguage(getResources()),
				pageIndex, count);
		CoacheeApp.getLeaderEngine().invokeAsync(item, invokeType, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// isAdded skips work once the fragment is detached, and the id check drops late
				// answers that belong to a previous filter.
				if (CasesFragment.this.isAdded() && competencyId.equals(currentCompetencyId)) {
					loading.setVisibility(View.GONE);
					CaseGetCompetencyCases task = (CaseGetCompetencyCases)item;
					ArrayList<Cases> cases = task.getOutput();
					// Only a pull-up appends. The initial load, a pull-down and a filter change
					// all replace the whole list.
					if (Mode.PULL_FROM_END.equals(mode)) {
						adapter.addData(cases);
					} else {
						adapter.setData(cases);
					}
					listView.onRefreshComplete();
				}

			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (CasesFragment.this.isAdded() && !isCache && competencyId.equals(currentCompetencyId)) {
					loading.setVisibility(View.GONE);
					listView.onRefreshComplete();
					// A failure not flagged as from the cache clears the list instead of keeping
					// the old rows.
					adapter.setData(new ArrayList<Cases>());
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FilterCompetencyRequestCode && resultCode == Activity.RESULT_OK) {
			Guid competencyId = (Guid)data.getSerializableExtra("competencyId");
			// The list reloads from page 1 even when the returned id equals the current one; a
			// different id also clears the list first.
			queryData(competencyId, Mode.PULL_FROM_START);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
