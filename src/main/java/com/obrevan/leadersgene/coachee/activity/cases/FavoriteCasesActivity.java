/*
 * Shows the user's favorited cases in a list with pulling turned off. The list reloads on every
 * onResume, so changes made on the detail screen appear when the user returns. Tapping a row opens
 * CaseActivity with that case under the "case" key it reads.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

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
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseGetFavoriteCases;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.FavCasesAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class FavoriteCasesActivity extends Activity {
	private FavCasesAdapter adapter;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navi_list);

		((TextView)this.findViewById(R.id.activity_title)).setText(R.string.favorities);

		ImageView leftBtn = (ImageView)this.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);

		loading = findViewById(R.id.loading);

		PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.listView);
		// DISABLED turns off both pull directions, so onResume is the only thing that refreshes
		// the list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter is given the same loading view that queryData toggles.
		adapter = new FavCasesAdapter(this, loading);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Cases cas = (Cases)adapterView.getItemAtPosition(position);
				Intent intent = new Intent(FavoriteCasesActivity.this, CaseActivity.class);
				intent.putExtra("case", cas);
				FavoriteCasesActivity.this.startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		// Running the query in onResume rather than onCreate refreshes the list each time the user
		// comes back, for example after removing a favorite in CaseActivity.
		queryData();
		super.onResume();
	}

	private void queryData() {
		loading.setVisibility(View.VISIBLE);
		CaseGetFavoriteCases item = new CaseGetFavoriteCases(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						if (!FavoriteCasesActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CaseGetFavoriteCases task = (CaseGetFavoriteCases)item;
							ArrayList<Cases> cases = task.getOutput();
							// The whole list is replaced each time and never appended, since the
							// request asks for no page.
							adapter.setData(cases);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// Failures flagged as from the cache are ignored, and the spinner then
						// stays visible.
						if (!isCache && !FavoriteCasesActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.get_data_failed);
						}
					}
				});
	}

}
