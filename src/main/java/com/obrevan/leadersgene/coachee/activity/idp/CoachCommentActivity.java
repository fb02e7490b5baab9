/*
 * Lets the coachee rate the coach and add a comment, sending both in one CoacheeScoreCoach request
 * when Submit is tapped. The submit button stays disabled while the request is pending. On success
 * a UserPoint request is also sent and the screen closes; on failure the form is re-enabled for
 * another try.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.invokeitems.CoacheeScoreCoach;
import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadergene.common.utils.EditTextUtils;
import com.obrevan.leadergene.common.view.RatingView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class CoachCommentActivity extends Activity {
	private RatingView ratingBar;
	private EditText editText;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_comment);
		((TextView) findViewById(R.id.activity_title)).setText(R.string.coach);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		ratingBar = (RatingView) findViewById(R.id.ratingBar);
		editText = (EditText) findViewById(R.id.editText);
		loading = findViewById(R.id.loading);
		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setText(R.string.submit);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				String comment = EditTextUtils.getClearedText(editText);
				// Disabling the tapped button blocks a second submit while the request is in
				// flight.
				view.setEnabled(false);
				loading.setVisibility(View.VISIBLE);
				HttpInvokeItem item = new CoacheeScoreCoach(ratingBar.getRating(), comment);
				CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						// The toast is shown even if the activity is already finishing; only the
						// view updates and the follow-up request are guarded.
						CoacheeApp.showToast(R.string.comment_success);
						if (!isFinishing()) {
							HttpInvokeItem pointItem = new UserPoint(UserConfiguration.getUserId(getApplicationContext()), 3, 0);
							// Sent with a null callback, so its outcome is not observed and does
							// not hold up closing the screen.
							CoacheeApp.getLeaderEngine().invokeAsync(pointItem, 3, false, null);
							loading.setVisibility(View.GONE);
							view.setEnabled(true);
							finish();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// As on success, the toast is not guarded, while re-enabling the button
						// happens only if the activity is still alive.
						CoacheeApp.showToast(R.string.comment_failed);
						if (!isFinishing()) {
							loading.setVisibility(View.GONE);
							view.setEnabled(true);
						}
					}
				});
			}
		});
	}
}
