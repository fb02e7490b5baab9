/*
 * Lists news in a pull-to-refresh list with two tabs. The left tab requests app-wide news using an
 * empty corporation id, and the right tab requests news for the user's corporation. Every load
 * goes through queryData. It records the active tab in isLeaderG, switches which tab is enabled,
 * picks the page number and cache interval from the refresh mode, and sends an asynchronous
 * NewsGetNews request. The callbacks discard results if the fragment is no longer added or the tab
 * changed after the request was sent, so a late reply never fills the other tab's list.
 */
package com.obrevan.leadersgene.coachee.activity.news;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadergene.common.invokeitems.NewsGetNews;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.NewsAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements OnClickListener {
	
	private NewsAdapter adapter;
	private PullToRefreshListView listView;
	private View loading;
	
	private Activity activity;
	
	private TextView leftTab;
	private TextView rightTab;
	
	/**
	 * True while the left, app-wide tab is active. Callbacks compare it with the value captured at
	 * request time to detect stale replies.
	 */
	private boolean isLeaderG;
	/**
	 * Guid.empty for the left tab, otherwise the corporation id from DirectoryConfiguration. It is
	 * pushed into the adapter on every query.
	 */
	private Guid corprationId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.activity = getActivity();
		View v = inflater.inflate(R.layout.fragment_news, null);
		TextView title = (TextView) v.findViewById(R.id.activity_title);
		title.setText(R.string.news);
		initTab(v);
		loading = v.findViewById(R.id.loading);
		listView = (PullToRefreshListView)v.findViewById(R.id.listView);
		adapter = new NewsAdapter(activity);
		listView.setAdapter(adapter);
        // Mode.BOTH enables both gestures. Pull-down reloads from the first page, and pull-up
        // appends the next page for whichever tab is current.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current date and time, abbreviated, becomes the "last updated" label of the
				// refresh header.
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(isLeaderG, Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData(isLeaderG, Mode.PULL_FROM_END);
			}}
		);
		// The first load always shows the left tab in MANUAL_REFRESH_ONLY mode, so it starts at
		// page 1 with cache interval 0.
		queryData(true, Mode.MANUAL_REFRESH_ONLY);
		return v;
	}
	
	private void initTab(View v)
	{
		leftTab = (TextView)v.findViewById(R.id.leftTab);
		rightTab = (TextView)v.findViewById(R.id.rightTab);
		rightTab.setText(R.string.corporation);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The list is emptied before the new request so the previous tab's items are not visible
		// while the other tab loads.
		adapter.setData(new ArrayList<News>());
		// Any click whose view id is not leftTab selects the corporation tab.
		queryData(v.getId() == R.id.leftTab, Mode.MANUAL_REFRESH_ONLY);
	}
	
	private void queryData(final boolean _IsLeaderG, final Mode mode)
	{
		isLeaderG = _IsLeaderG;
		if(isLeaderG)
		{
			leftTab.setEnabled(false);
			rightTab.setEnabled(true);
			corprationId = Guid.empty;
		}
		else
		{
			leftTab.setEnabled(true);
			rightTab.setEnabled(false);
			corprationId = DirectoryConfiguration.getCorporationId(activity);
		}
		adapter.setCorporationId(corprationId);
		
		// For a pull-up, the number of items already loaded decides which page to request next.
		int startIndex = adapter.getCount();
		int recordsCount = 10;
		int cacheInterval = 3;
		// A manual refresh always restarts at the first page and passes cache interval 0 instead
		// of the default 3.
		if(Mode.MANUAL_REFRESH_ONLY.equals(mode))
		{
			startIndex = 0;
			cacheInterval = 0;
			loading.setVisibility(View.VISIBLE);
		}
		if(Mode.PULL_FROM_START.equals(mode))
			startIndex = 0;
		// Rounds startIndex up to whole pages of recordsCount and adds one. For example, 0 items
		// gives page 1, 10 gives page 2 and 20 gives page 3.
		int pageNumber = (startIndex + recordsCount - 1) / recordsCount + 1;
		loading.setVisibility(View.VISIBLE);
		NewsGetNews item = new NewsGetNews(corprationId, 
				LanguageUtils.getLanguage(getResources()), pageNumber, recordsCount);
		CoacheeApp.getLeaderEngine().invokeAsync(item, cacheInterval, true, new HttpEngineCallback(){

			@Override
			public void handleSuccess(HttpInvokeItem request,
					boolean isCache) {
				// Drops the reply if the fragment is detached or the user switched tabs since this
				// request; _IsLeaderG is the tab captured at call time.
				if(isAdded() == false || _IsLeaderG != isLeaderG)
					return;
				loading.setVisibility(View.GONE);
				NewsGetNews item = (NewsGetNews)request;
				ArrayList<News> newses = item.getOutput();
				// Only pull-up appends. Manual and pull-down loads replace the list with the
				// returned page.
				if(Mode.PULL_FROM_END.equals(mode))
					adapter.addData(newses);
				else
					adapter.setData(newses);
				// Ends the pull gesture's refreshing state. Without this call the header would
				// keep spinning.
				listView.onRefreshComplete();
			}

			@Override
			public void handleFailure(HttpInvokeItem request,
					boolean isCache) {
				if(isAdded() == false)
					return;
				// Cached failures and failures from a tab the user has already left are silent.
				// Only a live failure on the current tab stops the refresh and shows a toast.
				if(!isCache && _IsLeaderG == isLeaderG)
				{
					listView.onRefreshComplete();
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}}
		);
	}
}
