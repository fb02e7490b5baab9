/*
 * Lists the coachee's past IDPs with pull-to-refresh turned off and loads them in one request when
 * the screen opens. The adapter receives the server result, and tapping a row opens IDPActivity
 * for that plan under the "idp" extra, the only key IDPActivity reads.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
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
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpHistory;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.IDPHistoryAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class IDPHistoryActivity extends Activity {
	private IDPHistoryAdapter adapter;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);

		this.initNavigationBar();

		loading = this.findViewById(R.id.loading);
		PullToRefreshListView list = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Pull-to-refresh is disabled, so the list loads only once, in onCreate.
		list.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new IDPHistoryAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item is cast to IDP and must be non-null, since IDPActivity reads
				// its fields without a check.
				IDP idp = (IDP) parent.getItemAtPosition(position);

				Intent intent = new Intent(IDPHistoryActivity.this, IDPActivity.class);
				intent.putExtra("idp", idp);
				IDPHistoryActivity.this.startActivity(intent);
			}
		});

		this.queryIDPHistory();
	}

	private void initNavigationBar() {
		TextView title = (TextView) this.findViewById(R.id.activity_title);
		title.setText(R.string.idp_history);

		ImageView leftBtn = (ImageView) this.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
	}

	private void queryIDPHistory() {
		loading.setVisibility(View.VISIBLE);
		CoacheeGetIdpHistory item = new CoacheeGetIdpHistory(UserConfiguration.getUserId(this));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				if (!IDPHistoryActivity.this.isFinishing()) {
					ArrayList<IDP> idps = ((CoacheeGetIdpHistory) item).getOutput();
					// The adapter gets the list exactly as returned, and the spinner is hidden
					// after it is set.
					adapter.setData(idps);

					loading.setVisibility(View.GONE);
				}

			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				// A failure served from the cache is ignored, leaving the spinner up for the
				// network attempt; only a failure not from the cache shows the toast.
				if (!IDPHistoryActivity.this.isFinishing() && !fromCache) {
					CoacheeApp.showToast(R.string.get_data_failed);
					loading.setVisibility(View.GONE);
				}
			}
		});
	}
}
