/*
 * Lets the user search cases by keyword, showing the saved search history until a search runs. One
 * ListView switches between a SearchHistoryAdapter and a SearchAdapter, and the item click handler
 * acts according to whichever adapter is installed. isShowHistory stops the history list being
 * rebuilt on every keystroke, and search clears it, so the next text edit brings the history back.
 * currentKey lets callbacks discard results of a search that a newer one has replaced.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseKeywordSearchCases;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.SearchAdapter;
import com.obrevan.leadersgene.coachee.adapter.SearchHistoryAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.SearchHistoryManager;

import java.util.ArrayList;

public class SearchActivity extends Activity {
	private EditText editText;
	private ListView listView;
	private View loading;

	private View closeBtn;
	private View searchBtn;

	/**
	 * True while the history adapter is in the list; false once a search has installed its results
	 * adapter.
	 */
	private boolean isShowHistory;
	private String currentKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		
		editText=(EditText)findViewById(R.id.editText);
		closeBtn=findViewById(R.id.closeBtn);
		searchBtn=findViewById(R.id.searchBtn);
		loading=findViewById(R.id.loading);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text change, including the setText calls made before a search, runs this; it
				// reinstalls history only when results were showing.
				showSearchHistory();
			}
		});
		
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				editText.setText("");
			}
		});
		
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removes every space, not just the outer ones, so "team lead" becomes "teamlead".
				String key = editText.getText().toString().replaceAll(" ", "");
				// setText comes before search because the text change may put the history adapter
				// back, and search must then replace it with the results adapter.
				editText.setText(key);
				if (!TextUtils.isEmpty(key)) {
					// Only non-empty keys are saved to history and searched.
					SearchHistoryManager.keepSearchKey(getApplicationContext(), key);
					search(key);
				}
			}
		});
		
		listView=(ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListAdapter curAdapter = listView.getAdapter();
				if (curAdapter instanceof SearchHistoryAdapter) {
					String key = (String) parent.getItemAtPosition(position);
					// Same order as the search button: set the text first, then search, so the
					// results adapter ends up in the list.
					editText.setText(key);
					search(key);
				}else if (curAdapter instanceof SearchAdapter) {
					Cases cas = (Cases) parent.getItemAtPosition(position);
					Intent intent = new Intent(SearchActivity.this, CaseActivity.class);
					intent.putExtra("case", cas);
					startActivity(intent);
				}
			}
		});
		
		showSearchHistory();
	}
	
	private void showSearchHistory() {
		if (!isShowHistory) {
			isShowHistory = true;
			ArrayList<String> keys = SearchHistoryManager.getSearchKey(this);
			SearchHistoryAdapter historyAdapter=new SearchHistoryAdapter(getApplicationContext());
			listView.setAdapter(historyAdapter);
			historyAdapter.setData(keys);
		}
	}

	private void search(final String key) {
		isShowHistory=false;
		currentKey=key;
		
		// A new adapter for each search; the callback fills this exact instance.
		final SearchAdapter adapter = new SearchAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		
		// Disables the input and buttons while the request runs, so another search can't start
		// until a reply re-enables them.
		loading();
		
		CaseKeywordSearchCases invokeItem = new CaseKeywordSearchCases(key);

		int invokeType=0;
		CoacheeApp.getLeaderEngine().invokeAsync(invokeItem, invokeType, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// Skips the update if the screen is closing or the user has since searched for
				// another key.
				if (!isFinishing() && key.equals(currentKey)) {
					loaded();
					ArrayList<Cases> data=((CaseKeywordSearchCases)item).getOutput();
					// A null output is treated as an empty result so setData and the size check
					// still work.
					if (data==null) {
						data=new ArrayList<Cases>();
					}
					adapter.setData(data);
					// The "nothing found" toast appears only for a network result, not for an
					// empty cached one.
					if (data.size()<1 && !isCache) {
						CoacheeApp.showToast(R.string.search_null);
					}
				}
			}
			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A failure reported from cache leaves the controls disabled, waiting for a later
				// callback for the same request.
				if (!isFinishing() && !isCache && key.equals(currentKey)) {
					loaded();
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}
	
	private void loading() {
		loading.setVisibility(View.VISIBLE);
		editText.setEnabled(false);
		closeBtn.setEnabled(false);
		searchBtn.setEnabled(false);
	}

	private void loaded() {
		loading.setVisibility(View.GONE);
		editText.setEnabled(true);
		closeBtn.setEnabled(true);
		searchBtn.setEnabled(true);
	}
}
