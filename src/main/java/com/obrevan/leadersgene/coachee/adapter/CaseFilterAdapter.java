/*
 * Lists competencies as text rows for a case filter and puts a check icon on the right of the row
 * whose id matches choosedId. setData swaps in a new list and setChooseId moves the mark; both
 * call notifyDataSetChanged so the visible rows rebind. choosedId starts as Guid.empty, so until a
 * choice is set a row is marked only if its id equals Guid.empty.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.Guid;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

public class CaseFilterAdapter extends BaseAdapter {
	/**
	 * Must not be null, since getView calls equals on it for every row.
	 */
	private Guid choosedId;
	private LayoutInflater inflater;
	private ArrayList<Competency> competencies;
	private int fiveDp;
	private LayoutParams params;
	public CaseFilterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		competencies = new ArrayList<Competency>();
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fiveDp = DensityUtils.dp2Px(context, 5);
		choosedId = Guid.empty;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes to that list
	 * show up on the next rebind.
	 */
	public void setData(ArrayList<Competency> competencies) {
		this.competencies = competencies;
		notifyDataSetChanged();
	}
	public void setChooseId(Guid choosedId) {
		this.choosedId = choosedId;
		notifyDataSetChanged();
	}
	public Guid getChooseId() {
		return choosedId;
	}
	@Override
	public int getCount() {
		return competencies.size();
	}

	@Override
	public Object getItem(int position) {
		return competencies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_idp_history, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Competency competency = competencies.get(position);
		// each row needs its own params, otherwise the margins of all rows are shared
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the first row also gets a top margin, which leaves a gap above the list; the other
		// rows get side margins only, so they sit flush against each other vertically.
		if (position == 0) {
			params.setMargins(fiveDp, fiveDp, fiveDp, 0);
		} else {
			params.setMargins(fiveDp, 0, fiveDp, 0);
		}
		holder.textView.setLayoutParams(params);
		holder.textView.setText(competency.localizations_Name);
		// choosedId is on the left, so a competency with a null id just compares false and shows
		// no icon.
		if(choosedId.equals(competency.id)){
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
		} else {
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return convertView;
	}

	class Holder {
		TextView textView;
	}
}
