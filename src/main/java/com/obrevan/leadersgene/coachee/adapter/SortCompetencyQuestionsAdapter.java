package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

/**
 * Rows of the sort screen for competency questions. The adapter's own order is the sorted order.
 */
public class SortCompetencyQuestionsAdapter extends ArrayAdapter<FeedbackCompetencyQuestion> {

	public SortCompetencyQuestionsAdapter(Context context, ArrayList<FeedbackCompetencyQuestion> objects) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sort, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
		// The edit screen's "[competency]question" label when it was built, otherwise the
		// question name.
		FeedbackCompetencyQuestion question = getItem(position);
		if (question.mixture == null) {
			nameText.setText(question.name);
		} else {
			nameText.setText(question.mixture);
		}
		return convertView;
	}
}
