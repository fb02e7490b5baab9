/*
 * Lists competencies in a pull-to-refresh list whose pull gesture is turned off. onCreate wires
 * the header and the list, then queryAllCompetencies fetches the competencies for the current
 * language through the leader engine and passes the result to the adapter. Tapping a row opens
 * BehaviorActivity with that Competency as the "competency" extra.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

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
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetAllCompetencies;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.idp.BehaviorActivity;
import com.obrevan.leadersgene.coachee.adapter.SettingsCometenciesAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class CompetencyActivity extends Activity {

	private View loading;
	/**
	 * Filled by setData in the success callback; the click listener reads rows back out of it
	 * through the list.
	 */
	private SettingsCometenciesAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		
		initNavigationBar();
		loading = findViewById(R.id.loading);
		
		PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.listView);
		adapter = new SettingsCometenciesAdapter(this);
		// Pull gestures are disabled, so the list is only loaded by the single query started in
		// onCreate.
		list.setMode(PullToRefreshBase.Mode.DISABLED);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row object is put into the intent as an extra, so Competency has to be a
				// type an Intent can carry.
				Competency c = (Competency)parent.getItemAtPosition(position);
				Intent intent = new Intent(CompetencyActivity.this, BehaviorActivity.class);
				intent.putExtra("competency", c);
				CompetencyActivity.this.startActivity(intent);
			}
			
		});
		
		queryAllCompetencies();
	}

	private void initNavigationBar() {
		
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(R.string.settings_comptency);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
	}

	private void queryAllCompetencies() {
		
		// The spinner stays visible until a success arrives or a failure with isCache false is
		// reported.
		loading.setVisibility(View.VISIBLE);
		CompetencyGetAllCompetencies item = new CompetencyGetAllCompetencies(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				
				// Callbacks that arrive after the activity starts finishing are dropped, so the
				// views of a closing screen are not touched.
				if(!isFinishing()) {
					CompetencyGetAllCompetencies i = (CompetencyGetAllCompetencies)item;
					ArrayList<Competency> competencies = i.getOutput();
					
					adapter.setData(competencies);
					loading.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A failure flagged isCache gets no toast and leaves the spinner as it is. Only a
				// failure with isCache false reports the error and hides the spinner.
				if(!isFinishing() && !isCache) {
					CoacheeApp.showToast(R.string.get_data_failed);
					loading.setVisibility(View.GONE);
				}
			}
		});
	}
}
