/*
 * Lists the coachee's IDPs so one can be picked as the basis of a feedback questionnaire. Two
 * independent requests fill the adapter: the IDP history goes in through setData and the current
 * IDP through setData1, and a success from either one hides the loading view. Choosing a row opens
 * the questionnaire editor with Type 1002 and the picked IDP. When the editor returns RESULT_OK
 * for request 3005, the new feedback's details go back to this activity's caller and the activity
 * finishes.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpHistory;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpInfo;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.FeedbackIDPAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

/**
 * Template of IDP for selecting
 */
public class FeedbackIDPActivity extends Activity {

	private Activity activity;
	private View loading;
	private FeedbackIDPAdapter adapter;
	private FeedbackTemplateQuestionTypes feedbackTemplateQuestionTypes = new FeedbackTemplateQuestionTypes();
	/**
	 * The "Type" extra for the editor; the competency chooser sends 1001 under the same key.
	 */
	private final int FeedbackIDP = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		feedbackTemplateQuestionTypes = (FeedbackTemplateQuestionTypes) getIntent().getSerializableExtra("feedbackTemplateQuestionTypes");
		activity = this;
		initNavigationBar();
		this.loading = findViewById(R.id.loading);
		this.adapter = new FeedbackIDPAdapter(activity);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// get the chosen IDP from listview
				IDP choosedIdp = (IDP) arg0.getItemAtPosition(arg2);
				// The cast above requires the adapter's item at the tapped position to be an IDP.
				Intent intent = new Intent(activity, EditQuestionnaireActivity.class);
				intent.putExtra("Type", FeedbackIDP);
				intent.putExtra("templateId", (Guid) getIntent().getSerializableExtra("templateId"));
				intent.putExtra("feedbackTemplateQuestionTypes", feedbackTemplateQuestionTypes);
				intent.putExtra("choosedIdp", choosedIdp);
				// Request code 3005 routes the editor's result to onActivityResult below.
				startActivityForResult(intent, EditQuestionnaireJump); // for receiving result
			}
		});
		Guid userGuid = UserConfiguration.getUserId(activity);
		// Without a stored user id, neither query is started.
		if (!Guid.isNullOrEmpty(userGuid)) {
			queryIdpInfo(userGuid);
			queryIDPHistory(userGuid);
		}
	}

	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.feedback_idp);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickFinishListener());
	}

	private void queryIDPHistory(Guid coacheeId) {
		// Only the history query shows the loading view; the current-IDP query below does not,
		// although its success can hide it.
		loading.setVisibility(View.VISIBLE);
		CoacheeGetIdpHistory item = new CoacheeGetIdpHistory(coacheeId);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (!activity.isFinishing()) {
					ArrayList<IDP> idps = ((CoacheeGetIdpHistory) item).getOutput();
					// Hides the loading view once the adapter has the history, whether or not the
					// current IDP has arrived.
					adapter.setData(idps);
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// Cache failures are ignored. A network failure shows a toast and clears the
				// loading view.
				if (!activity.isFinishing() && !isCache) {
					CoacheeApp.showToast(R.string.get_data_failed);
					loading.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * query the coachee's current IDP from network
	 */
	private void queryIdpInfo(Guid coacheeId) {
		CoacheeGetIdpInfo item = new CoacheeGetIdpInfo(coacheeId);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (!activity.isFinishing()) {
					IDP idp = ((CoacheeGetIdpInfo) item).getOutput();
					// A missing IDP, or one with a null or empty id, is skipped, and the loading
					// view is left as the history query set it.
					if (idp != null && !Guid.isNullOrEmpty(idp.id)) {
						adapter.setData1(idp);
						loading.setVisibility(View.GONE);
					}
				}
			}

			// A failure here has no visible effect, and the history list still loads on its own.
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// empty operator
			}
		});
	}

	/**
	 * return data from edit questionnaire to jump
	 */
	private final int EditQuestionnaireJump = 3005;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, or with another request code, leave this screen open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == EditQuestionnaireJump) {
				Intent intent = new Intent(activity, CoacheeQuestionnaireDetailActivity.class);
				intent.putExtra("type", "releaseClick");
				// Forwards the editor's feedback id, name and expiry display to the caller with
				// type "releaseClick", then finishes.
				intent.putExtra("feedbackId", data.getSerializableExtra("feedbackId"));
				intent.putExtra("feedbackName", data.getSerializableExtra("feedbackName"));
				intent.putExtra("expireTimeDisplay", data.getSerializableExtra("expireTimeDisplay"));
				setResult(Activity.RESULT_OK, intent); // return main activity
				finish();
			}
		}
	}

}
