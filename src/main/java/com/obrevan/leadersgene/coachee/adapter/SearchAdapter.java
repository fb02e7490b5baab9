/*
 * Binds a list of Cases to search result rows, keeping each row's three TextViews in a Holder
 * stored in the view's tag so recycled rows skip the lookups. setData swaps in a new list and
 * refreshes the list view, and getItem returns the Cases at a position.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.DateTimeUtility;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

/**
 * Cases found by a search: title, preview and time. Taps are left to the list's item click
 * listener, which gets the Cases from getItem.
 */
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Replaced, not copied, by setData; it starts empty, so getCount is 0 before the first search.
	 */
	private ArrayList<Cases> cases;

	public SearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		cases = new ArrayList<Cases>();
	}

	public void setData(ArrayList<Cases> cases) {
		this.cases = cases;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cases.size();
	}

	@Override
	public Object getItem(int i) {
		return cases.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they change whenever setData brings a new list.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.list_item_search_result, null);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			holder.contentText = (TextView) view.findViewById(R.id.contentText);
			holder.timeText = (TextView) view.findViewById(R.id.timeText);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		Cases cas = cases.get(i);
		holder.titleText.setText(cas.localizations_Title);
		holder.contentText.setText(cas.localizations_Preview);
		// createdTime is stored in UTC and shown in local time.
		if (cas.createdTime == null) {
			// Clearing the text keeps a recycled row from showing the previous case's time.
			holder.timeText.setText("");
		} else {
			holder.timeText.setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(cas.createdTime)));
		}
		return view;
	}

	class Holder {
		TextView titleText, contentText, timeText;
	}
}
