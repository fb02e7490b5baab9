/*
 * Search screen for video cases that switches one ListView between two adapters: a history adapter
 * of saved keys and a result adapter filled from the server. isShowHistory records which one is
 * attached, so showSearchHistory rebuilds the history only while results are shown, and any text
 * edit brings history back. A non-empty submitted key is saved to history and passed to search,
 * which disables input while the request runs. currentKey lets callbacks ignore responses for keys
 * that are no longer current.
 */
package com.obrevan.leadersgene.coachee.video;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseVideoSearchCases;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.SearchAdapter;
import com.obrevan.leadersgene.coachee.adapter.SearchHistoryAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.SearchHistoryManager;

import java.util.ArrayList;

public class VideoSearchActivity extends Activity{

	private EditText editText;
	private View closeBtn ;
	private View searchBtn;
	private ListView listView;
	private View loading;

	/**
	 * True while the history adapter is attached. It starts false so the first showSearchHistory
	 * call builds the list.
	 */
	private boolean isShowHistory;
	/**
	 * Latest key passed to search. Callbacks compare their own key against it.
	 */
	private String currentKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		editText = (EditText) findViewById(R.id.editText);
		closeBtn = findViewById(R.id.closeBtn);
		searchBtn = findViewById(R.id.searchBtn);
		loading = findViewById(R.id.loading);

		// 为EditText组件添加内容改变事件监听器
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				showSearchHistory();
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which restores the history list.
				editText.setText("");
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = editText.getText().toString();
				// Empty keys are neither saved nor searched.
				if(!TextUtils.isEmpty(key)){
					SearchHistoryManager.keepSearchKey(getApplicationContext(), key);
					search(key);
				}
			}
		});

		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				ListAdapter curAdapter = listView.getAdapter();
				// The attached adapter decides what a row holds: a String key for history or a
				// Cases object for results.
				if(curAdapter instanceof SearchHistoryAdapter){
					String key = (String)adapterView.getItemAtPosition(position);
					// While history is shown, isShowHistory is already true, so the watcher fired
					// by setText does nothing. search then swaps in the result adapter.
					editText.setText(key);
					search(key);
				}else if(curAdapter instanceof SearchAdapter){
					Cases cas = (Cases)adapterView.getItemAtPosition(position);
					Intent intent = new Intent(VideoSearchActivity.this,VideoCaseActivity.class);
					intent.putExtra("case", cas);
					startActivity(intent);
				}
			}
		});

		showSearchHistory();
	}

	private void showSearchHistory(){
		if(!isShowHistory){
			isShowHistory = true;
			ArrayList<String> keys = SearchHistoryManager.getSearchKey(this);
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(getApplicationContext());
			listView.setAdapter(adapter);
			adapter.setData(keys);
		}
	}

	private void search(final String key){
		// Cleared first so that the next text change restores history.
		isShowHistory = false;

		currentKey = key;
		// Each search gets a fresh adapter captured by its callback, so its results fill only that
		// adapter.
		final SearchAdapter adapter = new SearchAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		loading();

		CaseVideoSearchCases item = new CaseVideoSearchCases(key);
		CoacheeApp.getLeaderEngine().invokeAsync(item,0,true,new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item,boolean hasCallback) {
				if(!isFinishing() && key.equals(currentKey)){
					loaded();
					ArrayList<Cases> data = ((CaseVideoSearchCases)item).getOutput();
					// A null output is treated as an empty list. The "no results" toast appears
					// only when hasCallback is false.
					if(data == null){
						data = new ArrayList<Cases>();
					}
					adapter.setData(data);
					if(data.size() < 1 && !hasCallback){
						CoacheeApp.showToast(R.string.search_null);
					}
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem item,boolean hasCallback) {
				// Failures for an outdated key, or with hasCallback set, are ignored.
				if(!isFinishing() && !hasCallback && key.equals(currentKey)){
					loaded();
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}

	/**
	 * Locks the input while a request runs so the key cannot change mid-search. loaded undoes each
	 * of these steps.
	 */
	private void loading(){
		loading.setVisibility(View.VISIBLE);
		editText.setEnabled(false);
		closeBtn.setEnabled(false);
		searchBtn.setEnabled(false);
	}
	
	private void loaded(){
		loading.setVisibility(View.GONE);
		editText.setEnabled(true);
		closeBtn.setEnabled(true);
		searchBtn.setEnabled(true);
	}
}
