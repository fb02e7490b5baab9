/*
 * Backs a list of individual development plans, showing each plan's name with its start and end
 * dates as local calendar days. Rows come from setData, which merges a whole list, or setData1,
 * which adds a single plan. Both skip a plan whose id is already held, then refresh the list, and
 * neither ever removes an entry, so plans build up across calls. getView inflates a row only once,
 * fixes its size and padding, caches its child views in a Holder and rebinds the text on every
 * call.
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

public class FeedbackIDPAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<IDP> idps;
	/**
	 * Pixel sizes for 5dp and 10dp, computed once here and reused as row padding in getView.
	 */
	private int fiveDP, tenDP;

	public FeedbackIDPAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.idps = new ArrayList<IDP>();
		fiveDP = DensityUtils.dp2Px(context, 5);
		tenDP = DensityUtils.dp2Px(context, 10);
	}

	public void setData(ArrayList<IDP> idps) {
		// When plans are already held, an incoming plan is appended only if no held plan has an
		// equal id; when the adapter is empty, the whole incoming list is copied in.
		if ((null != this.idps) && !(this.idps.size()==0)) {
			int idpsSize = idps.size();
			// Read once before the loop, so incoming plans are checked only against the entries
			// present before the call; two new plans with the same id are both added.
			int thisidpsSize = this.idps.size();
			for (int i = 0; i < idpsSize; i++) {
				int j = 0;
				while ((j < thisidpsSize)
						&& !(this.idps.get(j).id).equals(idps.get(i).id))
					j++;
				if (j == thisidpsSize)
					this.idps.add(idps.get(i));
			}
		} else {
			this.idps.addAll(idps);
		}
		notifyDataSetChanged();
	}
	
	public void setData1(IDP idp) {
		int i = 0;

		// Linear search by id: with held ids [a, b] and an incoming id c, i runs to 2, equals the
		// size, and c is appended.
		while (i < idps.size() && !idps.get(i).id.equals(idp.id))
			i++;
		if (i == idps.size())
			idps.add(idp);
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
			
			// One-time row setup at inflation: 60dp height, padding on the name, and a visible
			// date row. Recycled rows keep these settings, so they are not repeated on rebind.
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
		// The begin time is treated as UTC, converted to local time, and shown as the localized
		// start label, two spaces, then yyyy-MM-dd.
		holder.startTime.setText(context.getString(R.string.start) + "  "
				+ DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(idp.beginTime), "yyyy-MM-dd"));
		holder.endTime.setText(context.getString(R.string.end) + "  "
				+ DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(idp.endTime), "yyyy-MM-dd"));
		return convertView;
		
	}

	class Holder {
		TextView textView;
		TextView startTime;
		TextView endTime;
		LinearLayout timeLayout;
		LinearLayout LinearLayout;
	}
}
