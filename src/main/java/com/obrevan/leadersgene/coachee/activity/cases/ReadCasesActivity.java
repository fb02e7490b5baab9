/*
 * Shows a paged, pull-to-refresh list of cases for one competency, with a drop-down menu for
 * filtering and favourites and a search button. onCreate wires the views and starts the first
 * load, and every load goes through queryData, which works out a page from the adapter's current
 * item count and calls the engine asynchronously. currentCompetencyId is the shared state:
 * queryData replaces it and empties the adapter when the competency changes, and the callbacks
 * ignore replies for any other competency. FilterActivity hands back a new competency id through
 * onActivityResult, which reloads from the first page.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseGetCompetencyCases;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.CasesAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.util.ArrayList;

public class ReadCasesActivity extends Activity {
	private RelativeLayout layout;
	private Activity activity;

	private CasesAdapter adapter;
	private PullToRefreshListView listView;
	private View loading;

	private Guid currentCompetencyId;

	/**
	 * Request code that lets onActivityResult recognise the result coming back from
	 * FilterActivity.
	 */
	private final int FilterCompetencyRequestCode = 1000;

	private TextView case_filter;
	private TextView case_favorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navi_list);

		activity = this;

		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.cases);
		
		layout=(RelativeLayout)findViewById(R.id.layout);
		case_filter=(TextView)findViewById(R.id.case_filter);
		case_favorite=(TextView)findViewById(R.id.case_favorite);
		final ImageView rightBtn = (ImageView) findViewById(R.id.imageRightBtn);
		rightBtn.setBackgroundResource(R.drawable.action_more_normal);
		
		// The layout view acts as the drop-down menu; each way of closing it also resets the right
		// button image, so the icon stays in step with the menu's visibility.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				rightBtn.setBackgroundResource(R.drawable.action_more_normal);
			}
		});
		
		case_filter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				rightBtn.setBackgroundResource(R.drawable.action_more_normal);
				Intent intent = new Intent(activity, FilterActivity.class);
				// By the time the user can tap this, the first queryData has already set this
				// field, so FilterActivity receives Guid.empty or the last chosen id.
				intent.putExtra("currentCompetencyId", currentCompetencyId);
				startActivityForResult(intent, FilterCompetencyRequestCode);
			}
		});
		
		case_favorite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
				rightBtn.setBackgroundResource(R.drawable.action_more_normal);
				startActivity(new Intent(ReadCasesActivity.this, FavoriteCasesActivity.class));
			}
		});

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Toggles the menu and shows the pressed icon only while the menu is open.
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (layout.getVisibility() == View.VISIBLE) {
					layout.setVisibility(View.GONE);
					rightBtn.setBackgroundResource(R.drawable.action_more_normal);
				} else {
					layout.setVisibility(View.VISIBLE);
					rightBtn.setBackgroundResource(R.drawable.action_more_press);
				}
			}
		});

		ImageView rightSecondBtn = (ImageView) findViewById(R.id.imageSecondRightBtn);
		rightSecondBtn.setImageResource(R.drawable.action_search);
		rightSecondBtn
				.setOnClickListener(new OnClickStartActivityListener(SearchActivity.class));

		loading = findViewById(R.id.loading);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new CasesAdapter(activity, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Cases cas = (Cases) adapterView.getItemAtPosition(position);
				Intent intent = new Intent(activity, CaseActivity.class);
				intent.putExtra("case", cas);
				startActivity(intent);
			}
		});

		// BOTH turns on pull-down, which reloads from the first page, and pull-up, which fetches
		// the next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				String label = DateUtils.formatDateTime(activity, System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				view.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(currentCompetencyId, Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				String label = DateUtils.formatDateTime(activity, System
						.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				view.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(currentCompetencyId, Mode.PULL_FROM_END);
			}

		});

		// currentCompetencyId is still null here, so queryData takes its change branch, stores
		// Guid.empty and empties the adapter; MANUAL_REFRESH_ONLY also gives invokeType 0, skip 0
		// and the loading view.
		queryData(Guid.empty, Mode.MANUAL_REFRESH_ONLY);
	}

	private void queryData(Guid competencyId, Mode mode) {
		// Pulls use invokeType 3; only the manual first load switches it to 0.
		int invokeType = 3;

		// Defaults to the number of rows already shown, so a pull-up asks for the page after them.
		int skip = adapter.getCount();
		int take = 10;

		if (PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
			invokeType = 0;
			skip = 0;
			loading.setVisibility(View.VISIBLE);
		}

		if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
			skip = 0;
		}

		// Converts the offset into a 1-based page number, rounding up: skip 0 gives (0+9)/10+1 =
		// 1, skip 10 gives 19/10+1 = 2, and skip 15 gives 24/10+1 = 3.
		final int pageIndex = (skip + take - 1) / take + 1;
		// The competency changes only on the first load and in onActivityResult, and both use a
		// mode that has already reset skip to 0.
		if (!competencyId.equals(this.currentCompetencyId)) {
			this.currentCompetencyId = competencyId;
			adapter.setData(new ArrayList<Cases>());
		}

		java.util.Locale language = LanguageUtils.getLanguage(getResources());
		CaseGetCompetencyCases invokeItem = new CaseGetCompetencyCases(
				competencyId, language, pageIndex, take);
		// Final copies let the anonymous callback see the mode and competency of this particular
		// request.
		final Mode m = mode;
		final Guid competencyId2 = competencyId;

		HttpEngineCallback callback = new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem invokeItem,
					boolean fromCache) {
				// A reply for a competency other than the current one is dropped, so a slow answer
				// can't overwrite a newer list.
				if (competencyId2.equals(currentCompetencyId)) {
					loading.setVisibility(View.GONE);
					ArrayList<Cases> data = ((CaseGetCompetencyCases) invokeItem)
							.getOutput();
					// Pull-up appends the next page; the first load and pull-down replace the
					// whole list.
					if (PullToRefreshBase.Mode.PULL_FROM_END.equals(m)) {
						adapter.addData(data);
					} else {
						adapter.setData(data);
					}
					listView.onRefreshComplete();
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem invokeItem,
					boolean fromCache) {
				// Failures reported from cache are ignored, so only a failed network call empties
				// the list and shows the toast.
				if (!fromCache && competencyId2.equals(currentCompetencyId)) {
					loading.setVisibility(View.GONE);
					listView.onRefreshComplete();
					adapter.setData(new ArrayList<Cases>());
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		};

		CoacheeApp.getLeaderEngine().invokeAsync(invokeItem, invokeType, true, callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FilterCompetencyRequestCode
				&& resultCode == RESULT_OK) {
			// 从Intent对象中取出FilterActivity传过来的值，并且根据不同的值来显示相应的视图
			Guid competencyId = (Guid) data.getSerializableExtra("competencyId");
			// PULL_FROM_START forces skip 0 and page 1, and a different id also empties the
			// adapter before the request.
			queryData(competencyId, Mode.PULL_FROM_START);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
}
