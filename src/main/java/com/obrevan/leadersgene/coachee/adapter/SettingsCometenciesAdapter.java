/*
 * Feeds a list view with competency names, one text view per row. getView reuses rows through a
 * cached Holder and sets each row's margins from a shared template: 5 dp on the sides for every
 * row, plus 5 dp on top for the first row only. setData replaces the backing list and notifies the
 * view.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

public class SettingsCometenciesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Competency> competencies;
	/**
	 * One LayoutParams object serves as a template. getView rewrites its margins and gives each
	 * row's text view its own copy.
	 */
	private LinearLayout.LayoutParams params;
	private int fiveDp;
	
	public SettingsCometenciesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		competencies = new ArrayList<Competency>();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Five dp converted to pixels once, used for every margin set in getView.
		fiveDp = DensityUtils.dp2Px(context, 5);
	}
	
	public void setData(ArrayList<Competency> competencies) {
		this.competencies = competencies;
		notifyDataSetChanged();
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
			holder.textView = (TextView)convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		Competency competency = competencies.get(position);
		// Only position 0 gets a top margin, so the spacing appears above the list and not between
		// rows.
		if (position == 0) {
			params.setMargins(fiveDp, fiveDp, fiveDp, 0);
		}else {
			params.setMargins(fiveDp, 0, fiveDp, 0);
		}
		// A copy is needed because the template is rewritten for each row; sharing it would let
		// the next row's margins change earlier rows.
		holder.textView.setLayoutParams(new LinearLayout.LayoutParams(params));
		holder.textView.setText(competency.localizations_Name);
		return convertView;
	}
	
	class Holder{
		TextView textView;
	}
}
