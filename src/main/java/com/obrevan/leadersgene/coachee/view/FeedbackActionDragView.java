package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrevan.leadersgene.coachee.activity.feedback.SortActivity;

/**
 * Sorts IDP actions (SortActionAdapter); each row's question type and IDP competency move with
 * it.
 */
public class FeedbackActionDragView extends DragListView {

	public FeedbackActionDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemMoved(int from, int to) {
		moveElement(SortActivity.getChoosedFeedbackQuestionTypes(), from, to);
		moveElement(SortActivity.getIdpCompetencies(), from, to);
	}
}
