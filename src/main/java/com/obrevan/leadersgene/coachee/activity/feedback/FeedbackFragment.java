/*
 * Shows the coachee's feedback questionnaires in a paged pull-to-refresh list, with entry points
 * for search and for creating a questionnaire. queryFeedbacks is the single loader: onResume
 * reloads page one with the loading view, pulling down reloads page one, and pulling up fetches
 * the next page and appends it. Tapping a row opens the detail screen with the Feedback and type
 * "mainClick". Search opens a search activity with the trimmed text, and the add button opens the
 * template chooser.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetFeedbacks;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.CoacheeQuestionnaireAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.util.ArrayList;

public class FeedbackFragment extends Fragment {

	/**
	 * Saved in onAttach and used as the Context for intents, the adapter and date formatting.
	 */
	private Activity activity;
	private CoacheeQuestionnaireAdapter adapter;
	private PullToRefreshListView listView;
	private View loading;
	private EditText search;
	private View closeBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedback_navi_list, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// This call also assigns search and closeBtn, so it must run before the listeners below
		// are attached to them.
		initNavigationBar(view);

		this.loading = view.findViewById(R.id.loading);
		this.adapter = new CoacheeQuestionnaireAdapter(activity);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// get list item by listview
				Feedback feedback = (Feedback) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(activity, CoacheeQuestionnaireDetailActivity.class);
				intent.putExtra("type", "mainClick");
				intent.putExtra("feedback", feedback);
				startActivity(intent);
			}
		});
		// BOTH lets the user pull from the top to reload and from the bottom to load more.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sets the last-updated label to the current date and time, abbreviated, before
				// the request starts.
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryFeedbacks(Mode.PULL_FROM_START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryFeedbacks(Mode.PULL_FROM_END);
			}
		});

		// The keyboard's action key is shown as Search. Any editor action on this field hides the
		// keyboard and opens the search screen.
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				Intent intent = new Intent(activity, FeedbackSearchQuestionnaire.class);
				intent.putExtra("currentKey", search.getText().toString().trim());
				startActivity(intent);
				// Returning false reports the editor action as not consumed.
				return false;
			}
		});

		// clear the search text
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search.setText("");
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the list is rebuilt from page one each time the fragment comes
		// back into view.
		queryFeedbacks(Mode.MANUAL_REFRESH_ONLY);
		super.onResume();
	}

	private void initNavigationBar(View view) {
		TextView title = (TextView) view.findViewById(R.id.activity_title);
		title.setText(R.string.feedback);
		ImageView rightBtn = (ImageView) view.findViewById(R.id.imageRightBtn);
		rightBtn.setImageResource(R.drawable.action_right_add);
		rightBtn.setVisibility(View.VISIBLE);
		Intent intent = new Intent(activity, TemplateQuestionnaireActivity.class);
		rightBtn.setOnClickListener(new OnClickStartActivityListener(intent));

		// search list
		search = (EditText) view.findViewById(R.id.search);
		closeBtn = view.findViewById(R.id.closeBtn);
	}

	public void queryFeedbacks(final Mode mode) {
		// By default the next page starts after the rows the adapter already holds. The two modes
		// below reset it to the first page.
		int skip = adapter.getCount();
		int take = 20;
		int callType = 3;
		if (Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
			loading.setVisibility(View.VISIBLE);
			skip = 0;
			// A manual refresh uses call type 0 and the pulls use 3; the value is passed to
			// invokeAsync unchanged.
			callType = 0;
		}
		if (Mode.PULL_FROM_START.equals(mode)) {
			skip = 0;
		}
		// Turns the row offset into a one-based page of 20, rounding up. Skip 0 gives (0+19)/20+1
		// = 1, skip 20 gives 2, and skip 25 gives (25+19)/20+1 = 3.
		int pageNumber = (skip + take - 1) / take + 1;
		// Only the page number goes into the request; skip itself is not sent.
		FeedbackGetFeedbacks item = new FeedbackGetFeedbacks(UserConfiguration.getUserId(activity), pageNumber, 0 ,"");
		CoacheeApp.getFeedbackEngine().invokeAsync(item, callType, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// isAdded stops a response that arrives after the fragment is detached from
				// touching its views.
				if (isAdded()) {
					loading.setVisibility(View.GONE);
					ArrayList<Feedback> feedbacks = ((FeedbackGetFeedbacks) item).getOutput();
					// Loading more appends the page, while a manual refresh or a pull from the top
					// replaces the whole list.
					if (Mode.PULL_FROM_END.equals(mode)) {
						adapter.addData(feedbacks);
					} else {
						adapter.setData(feedbacks);
					}
					// Ends the refresh indicator whichever mode started the load.
					listView.onRefreshComplete();
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A cache failure is ignored, so it neither stops the indicator nor shows a toast.
				if (isAdded() && !isCache) {
					listView.onRefreshComplete();
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}


}
