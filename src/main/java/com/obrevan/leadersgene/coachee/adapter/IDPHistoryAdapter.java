/*
 * Shows a history list of development plans with each plan's name and its start and end dates.
 * setData swaps in the caller's list wholesale and refreshes, keeping none of the earlier entries.
 * getView inflates and sizes a row only once, caches its views in a Holder and rebinds the text on
 * every call, converting the UTC begin and end times to local dates.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.DateTimeUtility;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

public class IDPHistoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<IDP> idps;
	private int fiveDP, tenDP;

	public IDPHistoryAdapter(Context context) {
		fiveDP = DensityUtils.dp2Px(context, 5);
		tenDP = DensityUtils.dp2Px(context, 10);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.idps = new ArrayList<IDP>();
	}

	public void setData(ArrayList<IDP> idps) {
		// Keeps a reference to the caller's list, so later changes the caller makes reach getCount
		// and getView directly.
		this.idps = idps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return idps.size();
	}

	@Override
	public Object getItem(int position) {
		return idps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_idp_history, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.startTime);
			holder.endTime = (TextView) convertView.findViewById(R.id.endTime);
			holder.timeLayout = (LinearLayout) convertView
					.findViewById(R.id.time_layout);
			holder.LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.LinearLayout);
			
			// One-time row setup at inflation: 60dp height, 10dp side and 5dp top padding on the
			// name, and a visible date row. Recycled rows keep these settings, so rebinding skips
			// them.
			ViewGroup.LayoutParams para;
			para = holder.LinearLayout.getLayoutParams();
			para.height = DensityUtils.dp2Px(context, 60);
			
			holder.textView.setPadding(tenDP, fiveDP, tenDP, 0);
			holder.timeLayout.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		IDP idp = idps.get(position);
		holder.textView.setText(idp.name);
		// Begin and end times are converted from UTC to local time before being formatted as
		// yyyy-MM-dd, so near midnight the shown day can differ from the UTC day.
		holder.startTime.setText(context.getString(R.string.start) + "  "
				+ DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(idp.beginTime), "yyyy-MM-dd"));
		holder.endTime.setText(context.getString(R.string.end) + "  "
				+ DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(idp.endTime), "yyyy-MM-dd"));
		return convertView;
	}

	/**
	 * Child views are found once at inflation and stored as the row's tag, so rebinding avoids
	 * repeated findViewById calls.
	 */
	class Holder {
		TextView textView;
		TextView startTime;
		TextView endTime;
		LinearLayout timeLayout;
		LinearLayout LinearLayout;
	}
}
