/*
 * Lists feedback question types and lets a tap write the chosen type into a list of choices, which
 * is then returned to the hosting Activity before that Activity is closed. Before rows are drawn,
 * the caller must call setData with the options and setChoosedFeedbackQuestionTypes with the
 * current choices, a slot index and a mode. getView reads the choice at that slot to decide which
 * row shows the check mark. In mode "part" a tap replaces only that slot, and in any other mode it
 * replaces every slot. The list goes back under the key "Data" with result code 2002.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

public class FeedbackQuestionTypesAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FeedbackQuestionType> feedbackQuestionTypes;
	private LinearLayout.LayoutParams params;
	private int fiveDp;
	/**
	 * Index into choosedFeedbackQuestionTypes of the slot this screen edits; the value in that
	 * slot decides which row is checked.
	 */
	private int pos;
	/**
	 * Mode string; only the value "part" limits a tap to the single slot at pos.
	 */
	private String type;
	private ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
	private final int FeedbackQuestionResult = 2002;

	public FeedbackQuestionTypesAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fiveDp = DensityUtils.dp2Px(context, 5);
	}

	public ArrayList<FeedbackQuestionType> getChoosedFeedbackQuestionTypes() {
		return choosedFeedbackQuestionTypes;
	}

	public void setChoosedFeedbackQuestionTypes(
			ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes,
			int pos, String type) {
		this.pos = pos;
		this.type = type;
		// Stores the caller's list object, so taps change it in place as well as the copy placed
		// in the returned Intent.
		this.choosedFeedbackQuestionTypes = choosedFeedbackQuestionTypes;
	}

	public void setData(ArrayList<FeedbackQuestionType> feedbackQuestionTypes) {
		this.feedbackQuestionTypes = feedbackQuestionTypes;
		notifyDataSetChanged();
	}

	public ArrayList<FeedbackQuestionType> getData() {
		return feedbackQuestionTypes;
	}

	@Override
	public int getCount() {
		// Before setData the list is null, and the adapter reports zero rows.
		return feedbackQuestionTypes != null ? feedbackQuestionTypes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return feedbackQuestionTypes.get(position);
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
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Copied into a final local so the click listener created below can read it.
		final int itemPosition = position;
		FeedbackQuestionType feedbackQuestionType = feedbackQuestionTypes
				.get(position);
		params.setMargins(fiveDp, 0, fiveDp, 0);
		holder.nameText.setLayoutParams(params);
		holder.nameText.setText(feedbackQuestionType.name);
		// Rows are matched to the stored choice by name, not by object identity.
		if (choosedFeedbackQuestionTypes.get(pos).name.equals(feedbackQuestionType.name)) {
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_checked, 0);
		} else {
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// A fresh listener is set on every bind, so a recycled row always acts on the item it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("part")) {
					choosedFeedbackQuestionTypes.remove(pos);
					choosedFeedbackQuestionTypes.add(pos,
							feedbackQuestionTypes.get(itemPosition));
				}else{
					// Each slot is removed and refilled at the same index, which keeps size and
					// order: three choices [A, B, C] become [X, X, X] after tapping X.
					for (int j=0; j<choosedFeedbackQuestionTypes.size(); j++) {
						choosedFeedbackQuestionTypes.remove(j);
						choosedFeedbackQuestionTypes.add(j,
								feedbackQuestionTypes.get(itemPosition));
					}
				}
				// The context must be an Activity for the casts below; the result is set before
				// finish so it reaches the caller.
				Intent intent = new Intent();
				intent.putExtra("Data", choosedFeedbackQuestionTypes);
				((Activity) context)
						.setResult(FeedbackQuestionResult, intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	class Holder {
		TextView nameText;
	}

}
