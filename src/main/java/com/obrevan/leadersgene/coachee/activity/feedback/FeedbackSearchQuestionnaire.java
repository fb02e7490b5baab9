/*
 * Searches the user's feedbacks by a key and shows them in a pull-to-refresh list, which reloads
 * from the top and pages from the bottom; tapping an entry opens
 * CoacheeQuestionnaireDetailActivity in "mainClick" mode. Every request goes through
 * queryFeedbacks. It records the key as current, works out the page from the adapter's row count
 * and, on success, appends or replaces rows. The key comes from the intent and changes when the
 * user submits a search, and onResume reloads the first page for it each time the screen returns.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetFeedbacks;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.SearchQuestionnaireAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class FeedbackSearchQuestionnaire extends Activity {
	private Activity activity;
	private SearchQuestionnaireAdapter adapter;
	private PullToRefreshListView listView;
	private View loading;
	/**
	 * Latest key requested. queryFeedbacks sets it, so callbacks for earlier keys can tell they
	 * are stale.
	 */
	private String currentKey;
	private EditText search;
	private View closeBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_navi_list);
		currentKey = (String) getIntent().getSerializableExtra("currentKey");
		activity = this;
		loading = findViewById(R.id.loading);
		// Must run before the search and close-button listeners below, since it is what finds
		// those views.
		initNavigationBar();
		adapter = new SearchQuestionnaireAdapter(activity);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Feedback feedback = (Feedback) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(activity,CoacheeQuestionnaireDetailActivity.class);
				intent.putExtra("type", "mainClick");
				intent.putExtra("feedback", feedback);
				startActivity(intent);
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryFeedbacks(PullToRefreshBase.Mode.PULL_FROM_START,currentKey);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryFeedbacks(PullToRefreshBase.Mode.PULL_FROM_END,currentKey);
			}
		});
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				currentKey = search.getText().toString();
				if (!TextUtils.isEmpty(currentKey)) {
					queryFeedbacks(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY,currentKey);
				}
				return false;
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only clears the field; the list and currentKey keep the previous results until
				// the next search.
				search.setText("");
			}
		});
	}
	@Override
	public void onResume() {
		// Reloads from row 0 with the spinner on every resume, so returning from the detail screen
		// refreshes the list.
		queryFeedbacks(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY,currentKey);
		super.onResume();
	}
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.feedback);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		search  = (EditText) findViewById(R.id.search);
		closeBtn = findViewById(R.id.closeBtn);
	}
	public void queryFeedbacks(PullToRefreshBase.Mode mode, final String key) {
		this.currentKey = key;
		final PullToRefreshBase.Mode mode1 = mode;
		// The adapter's current row count is the offset for loading more; manual and pull-down
		// refreshes reset it to 0.
		int start = adapter.getCount();
		int count = 20;
		int invokeType = 3;
		// A manual refresh shows the spinner, starts from row 0 and uses invoke type 0 instead of
		// 3.
		if (PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
			loading.setVisibility(View.VISIBLE);
			start = 0;
			invokeType = 0;
		}
		if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mode)) {
			start = 0;
		}
		// Turns the offset into a 1-based page of 20, rounding up: start 0 gives page 1, start 20
		// gives page 2, and start 25 gives (44 / 20) + 1 = 3.
		int pageIndex = ((start + count - 1) / count) + 1;
		final int startIndex = start;
		final FeedbackGetFeedbacks item = new FeedbackGetFeedbacks(
				UserConfiguration.getUserId(activity), pageIndex, 0, key);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, invokeType, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						// ignore responses that belong to an older search key
						if (isFinishing() || !key.equals(currentKey)) {
							return;
						}
						loading.setVisibility(View.GONE);
						ArrayList<Feedback> feedbacks = ((FeedbackGetFeedbacks) item)
								.getOutput();
						// A null output counts as an empty page, so a refresh clears the list and
						// paging adds nothing.
						if (feedbacks == null) {
							feedbacks = new ArrayList<Feedback>();
						}
						// Only a pull from the bottom appends; manual and pull-down refreshes
						// replace the list.
						if (PullToRefreshBase.Mode.PULL_FROM_END.equals(mode1)) {
							adapter.addData(feedbacks);
						} else {
							adapter.setData(feedbacks);
						}
						// The empty-result toast appears only for a first page that came from the
						// network, not from cache.
						if (startIndex == 0 && feedbacks.size() < 1 && !isCache) {
							CoacheeApp.showToast(R.string.search_null);
						}
						listView.onRefreshComplete();
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
						// Cache failures are ignored; only a network failure ends the refresh,
						// hides the spinner and shows a toast.
						if (isFinishing() || isCache) {
							return;
						}
						listView.onRefreshComplete();
						loading.setVisibility(View.GONE);
						CoacheeApp.showToast(R.string.get_data_failed);
					}
				});
	}
}
