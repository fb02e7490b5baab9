/*
 * Shows search keys as rows of the search result layout with only the title visible; the title
 * TextView is stored in the row's tag so recycled rows skip the lookup. setData replaces the list
 * and refreshes the view.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

/**
 * Saved search keys, newest first, one per row in the search result row layout with only its
 * title shown. getItem gives the key.
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so no rows show until setData.
	 */
	private ArrayList<String> keys;

	public SearchHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		keys = new ArrayList<String>();
	}

	public void setData(ArrayList<String> keys) {
		this.keys = keys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int i) {
		return keys.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TextView keyText;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_search_result, null);
			keyText = (TextView) view.findViewById(R.id.titleText);
			// The other two fields are hidden only when a row is first inflated; recycled rows
			// come from this adapter and are already hidden.
			view.findViewById(R.id.contentText).setVisibility(View.GONE);
			view.findViewById(R.id.timeText).setVisibility(View.GONE);
			view.setTag(keyText);
		} else {
			keyText = (TextView) view.getTag();
		}
		keyText.setText(keys.get(i));
		return view;
	}
}
