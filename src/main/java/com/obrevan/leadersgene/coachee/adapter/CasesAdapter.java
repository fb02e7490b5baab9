/*
 * Shows case summaries as rows with a thumbnail, title, preview and local creation time, and opens
 * a detail screen when a row is tapped. IsVideo is fixed at construction and decides for every row
 * both whether the play badge shows and whether the tap opens VideoCaseActivity or CaseActivity.
 * setData replaces the list, addData appends a further page to it, and getData returns the live
 * list the adapter reads from.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.DateTimeUtility;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.cases.CaseActivity;
import com.obrevan.leadersgene.coachee.task.LoadImage;
import com.obrevan.leadersgene.coachee.video.VideoCaseActivity;

import java.util.ArrayList;

public class CasesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Cases> cases;
	/**
	 * Only the value 1 means video cases; any other value is treated as plain cases.
	 */
	private int IsVideo;
	public CasesAdapter(Context context, int IsVideo) {
		inflater = LayoutInflater.from(context);
		cases = new ArrayList<Cases>();
		this.IsVideo=IsVideo;
	}

	public void setData(ArrayList<Cases> cases) {
		// The caller's list is kept by reference, so a later addData appends into that same list
		// object as well.
		this.cases = cases;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Cases> cases) {
		this.cases.addAll(cases);
		notifyDataSetChanged();
	}

	public ArrayList<Cases> getData() {
		return cases;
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
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.list_item_case, null);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			holder.contentText = (TextView) view.findViewById(R.id.contentText);
			holder.timeText = (TextView) view.findViewById(R.id.timeText);
			holder.videoPlay = (ImageView) view.findViewById(R.id.videoPlay);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final Cases cas = cases.get(i);
		// Cleared first because a recycled row still shows the previous case's picture; a case
		// without images would otherwise keep it, and one with images would show it until the load
		// finishes.
		holder.imageView.setImageDrawable(null);
		if (cas.imageList != null && cas.imageList.size() > 0) {
			// Only the first image is loaded, scaled with FITOUTSIDE against a 100 by 80 dp box; a
			// new LoadImage task is started on each bind.
			new LoadImage(holder.imageView, cas.imageList.get(0), null).setImageSize(ImageScaleType.FITOUTSIDE,DensityUtils.dp2Px(inflater.getContext(), 100),DensityUtils.dp2Px(inflater.getContext(), 80)).execute();;
		}
		holder.titleText.setText(cas.localizations_Title);
		holder.contentText.setText(cas.localizations_Preview);
		// createdTime is held in UTC and is converted to local time before it is formatted.
		holder.timeText.setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(cas.createdTime)));
		if (IsVideo==1) {
			holder.videoPlay.setVisibility(View.VISIBLE);
		} else {
			holder.videoPlay.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind and captures the final cas, so a tap opens the
		// case the row shows now, not the one it was first inflated for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context con = v.getContext();
				Intent intent;
				if (IsVideo==1) {
					intent = new Intent(con, VideoCaseActivity.class);
				} else {
					intent = new Intent(con, CaseActivity.class);
				}
				// The whole Cases object is passed under the key "case", so it must be a type an
				// Intent extra can carry.
				intent.putExtra("case", cas);
				con.startActivity(intent);
			}
		});
		return view;
	}

	class Holder {
		ImageView imageView,videoPlay;
		TextView titleText, contentText, timeText;
	}
}
