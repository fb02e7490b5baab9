package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrevan.leadersgene.coachee.activity.feedback.SortActivity;

/**
 * Sorts competency questions (SortCompetencyQuestionsAdapter); each row's question type and
 * chosen competency move with it.
 */
public class FeedbackCompetencyDragView extends DragListView {

	public FeedbackCompetencyDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onItemMoved(int from, int to) {
		moveElement(SortActivity.getChoosedFeedbackQuestionTypes(), from, to);
		moveElement(SortActivity.getChoosedCompetencies(), from, to);
	}
}
