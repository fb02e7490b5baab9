/*
 * Lets the user pick one competency to filter cases by, or clear the choice. It loads all
 * competencies into a list with pulling turned off and marks the one passed in as
 * "currentCompetencyId". A tap toggles the choice and closes the screen. onBackPressed is the
 * single exit point, used by the tap, the back icon and the system back key, and it returns
 * RESULT_OK with the chosen id under "competencyId".
 */
package com.obrevan.leadersgene.coachee.activity.cases;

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
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetAllCompetencies;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.CaseFilterAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import java.util.ArrayList;

public class FilterActivity extends Activity {
	private View loading;
	private CaseFilterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.navi_list);

		initNavigationBar();

		loading = findViewById(R.id.loading);

		PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.listView);
		list.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new CaseFilterAdapter(this);
		Guid currentCompetencyId = (Guid)getIntent().getSerializableExtra("currentCompetencyId");

		list.setAdapter(adapter);
		// The choice is set before the data arrives, so the adapter already holds it when the
		// competencies load.
		adapter.setChooseId(currentCompetencyId);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Competency competency = (Competency)adapterView.getItemAtPosition(position);
				// Tapping the competency that is already chosen clears the filter to Guid.empty;
				// tapping any other one selects it. Either way the screen closes right away.
				if (adapter.getChooseId().equals(competency.id)) {
					adapter.setChooseId(Guid.empty);
				} else {
					adapter.setChooseId(competency.id);
				}
				onBackPressed();
			}
		});

		queryAllCompetencies();
	}

	private void initNavigationBar() {
		((TextView)this.findViewById(R.id.activity_title)).setText(R.string.case_filter);

		ImageView leftBtn = (ImageView)this.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		// Goes through onBackPressed rather than finish so that the back icon also sends the
		// result.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void queryAllCompetencies() {
		loading.setVisibility(View.VISIBLE);
		CompetencyGetAllCompetencies item = new CompetencyGetAllCompetencies(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						if (!isFinishing()) {
							CompetencyGetAllCompetencies allTacks = (CompetencyGetAllCompetencies)item;
							ArrayList<Competency> competencies = allTacks.getOutput();
							adapter.setData(competencies);
							loading.setVisibility(View.GONE);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// Failures flagged as from the cache are ignored and leave the spinner
						// showing.
						if (!isFinishing() && !isCache) {
							CoacheeApp.showToast(R.string.get_data_failed);
							loading.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// adapter is set in onCreate, so every exit after that, including a plain back press,
		// reports RESULT_OK with the chosen id, even when the choice did not change.
		if (adapter != null) {
			Intent intent = new Intent();
			intent.putExtra("competencyId", adapter.getChooseId());
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
}
