package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrevan.leadersgene.coachee.activity.feedback.SortActivity;

/**
 * Sorts questionnaire items (SortFeedbackItemAdapter); each row's question type moves with it.
 */
public class FeedbackItemDragView extends DragListView {

	public FeedbackItemDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemMoved(int from, int to) {
		moveElement(SortActivity.getChoosedFeedbackQuestionTypes(), from, to);
	}
}
