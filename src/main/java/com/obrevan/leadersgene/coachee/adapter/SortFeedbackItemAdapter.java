package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.FeedbackItem;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

/**
 * Rows of the sort screen for questionnaire items. The adapter's own order is the sorted order.
 */
public class SortFeedbackItemAdapter extends ArrayAdapter<FeedbackItem> {

	public SortFeedbackItemAdapter(Context context, ArrayList<FeedbackItem> objects) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sort, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
		nameText.setText(getItem(position).title);
		return convertView;
	}
}
