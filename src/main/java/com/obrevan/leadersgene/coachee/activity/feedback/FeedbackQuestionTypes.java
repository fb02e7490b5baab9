/*
 * Lists the question types passed in the intent in a list with pull-to-refresh switched off. The
 * adapter also receives the already chosen types, the "type" extra and, for type "part", the
 * "position" extra, so it can mark selections. The back button finishes the screen.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.FeedbackQuestionTypesAdapter;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class FeedbackQuestionTypes extends Activity {
	private Activity activity;
	private ArrayList<FeedbackQuestionType> feedbackQuestionTypes;
	private FeedbackQuestionTypesAdapter adapter;
	private View loading;
	private String type;
	/**
	 * Read only when type is "part"; otherwise it stays 0 but is still passed to the adapter.
	 */
	private int pos;
	/**
	 * onCreate overwrites this with the intent extra, so the list ends up as whatever the intent
	 * carries, null included.
	 */
	private ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		feedbackQuestionTypes = (ArrayList<FeedbackQuestionType>) getIntent().getSerializableExtra("feedbackQuestionTypes");
		choosedFeedbackQuestionTypes = (ArrayList<FeedbackQuestionType>) getIntent().getSerializableExtra("choosedFeedbackQuestionTypes");
		type = (String) getIntent().getSerializableExtra("type");
		// type must be present in the intent, since equals is called on it directly.
		if (type.equals("part")) {
			pos = (Integer) getIntent().getSerializableExtra("position");
		}
		activity = this;
		adapter = new FeedbackQuestionTypesAdapter(activity);
		initNavigationBar();
		loading = findViewById(R.id.loading);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);		
		// Pull-to-refresh is switched off because the whole list comes from the intent.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter.setData(feedbackQuestionTypes);
		adapter.setChoosedFeedbackQuestionTypes(choosedFeedbackQuestionTypes, pos, type);
		listView.setAdapter(adapter);
	}
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title)).setText(R.string.question_types_choice);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
	}
}
