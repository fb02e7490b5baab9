/*
 * Lists the behaviors of the competency passed as the "competency" extra, fetched from the server
 * in the language taken from the resources. onCreate sets the competency name as the title and
 * starts the request. The success callback either fills behaviorFrame through printBehaviors or
 * hides the whole layout when the list is null or empty.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Behavior;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetBehaviors;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class BehaviorActivity extends Activity {

	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_behavior);
	
		loading = findViewById(R.id.loading);
		
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
		Competency competency = (Competency) getIntent().getSerializableExtra("competency");
		((TextView) findViewById(R.id.activity_title)).setText(competency.localizations_Name);
		
		// Uses competencyId when it is set, and falls back to the competency's own id when it is
		// null or empty.
		if (Guid.isNullOrEmpty(competency.competencyId)) {
			queryBehaviors(competency.id);
		} else {
			queryBehaviors(competency.competencyId);
		}
	}

	/**
	 * Clears the frame first, so each call replaces the rows instead of appending to them.
	 */
	private void printBehaviors(ArrayList<Behavior> behaviors) {
		LinearLayout behaviorFrame = (LinearLayout) findViewById(R.id.behaviorFrame);
		behaviorFrame.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Behavior behavior : behaviors) {
			View behaviorLayout = inflater.inflate(R.layout.linear_item_action_detail, null);
			// Reuses the action detail row layout, hiding its image and recoloring the text so the
			// row shows only the behavior name.
			behaviorLayout.findViewById(R.id.imageview).setVisibility(View.GONE);
			TextView behaviorNameText = (TextView) behaviorLayout.findViewById(R.id.actionText);
			behaviorNameText.setTextColor(getResources().getColor(R.color.text_blue_dark));
			behaviorNameText.setText(behavior.localizations_Name);
			behaviorFrame.addView(behaviorLayout);
		}
	}

	private void queryBehaviors(Guid competencyId) {
		// Either callback hides this again, unless the activity is finishing.
		loading.setVisibility(View.VISIBLE);
		
		CompetencyGetBehaviors item = new CompetencyGetBehaviors(competencyId, LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// The isFinishing check keeps a late reply from updating a closing screen.
				if (!isFinishing()) {
					loading.setVisibility(View.GONE);
					ArrayList<Behavior> behaviors = ((CompetencyGetBehaviors) item).getOutput();
					if (behaviors != null && behaviors.size() > 0) {
						printBehaviors(behaviors);
					} else {
						findViewById(R.id.layout).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// Only a non-cache failure hides the spinner and shows the toast; a failure with
				// isCache set changes nothing here.
				if (!isFinishing() && !isCache) {
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}
}
