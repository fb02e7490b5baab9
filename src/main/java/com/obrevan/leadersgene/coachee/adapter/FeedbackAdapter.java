/*
 * Shows a fixed five rows of list_item_coachee_feedback with no data behind them. getItem returns
 * null and every id is 0. getView inflates or reuses a row and caches three child views in a
 * Holder, but sets no content, so every row shows the layout's defaults.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadersgene.coachee.R;

public class FeedbackAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public FeedbackAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is always 5, whatever data exists elsewhere.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_coachee_feedback, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.questionnaireNum = (TextView) convertView.findViewById(R.id.questionnaireNum);
			convertView.setTag(holder);
		} else {
			// A reused row keeps whatever it already displayed, since nothing is rebound here.
			holder = (Holder) convertView.getTag();
		}
		return convertView;
	}

	class Holder {
		ImageView avatar;
		TextView nameText;
		TextView questionnaireNum;
	}

}
