/*
 * Shows one IDP read-only: its name, dates and status from the "idp" extra, and the user's avatar
 * and coach from two lookups. The IDP's finished competencies come from a third lookup. The three
 * requests run independently and each updates only its own view when it returns. The extra must be
 * present, because initStatus and the competency query dereference it without a check.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetCoach;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetFinishedIdpCompetencies;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.GrowthTreeActivity;
import com.obrevan.leadersgene.coachee.activity.settings.PersonalProfileActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.util.ArrayList;

public class IDPActivity extends Activity {
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_idp);

		this.loading = this.findViewById(R.id.loading);
		this.initNavigationBar();
		this.findViewById(R.id.growthTreeBtn).setOnClickListener(new OnClickStartActivityListener(GrowthTreeActivity.class));
		this.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), PersonalProfileActivity.class);
				Bundle bundle = new Bundle();
				// The user id is sent as a string under "UserId".
				bundle.putString("UserId", "" + UserConfiguration.getUserId(view.getContext()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		this.queryUserName(UserConfiguration.getUserId(this), (ImageView) this.findViewById(R.id.avatar));

		this.queryCoach(this.findViewById(R.id.coachInfoFrame));

		IDP idp = (IDP) this.getIntent().getSerializableExtra("idp");
		this.initStatus(idp);
		// Uses the id of the IDP passed in, so the list below always matches the header shown by
		// initStatus.
		this.queryIdpCompetencies(idp.id);
	}

	private void initNavigationBar() {
		TextView title = (TextView) this.findViewById(R.id.activity_title);
		title.setText(R.string.idp_history);

		ImageView leftBtn = (ImageView) this.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
	}

	private void initStatus(IDP idp) {
		((TextView) this.findViewById(R.id.nameText)).setText(idp.name);

		((TextView) this.findViewById(R.id.startTimeText)).setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(idp.beginTime),
				"yyyy-MM-dd"));

		((TextView) this.findViewById(R.id.endTimeText)).setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(idp.endTime),
				"yyyy-MM-dd"));

		((TextView) this.findViewById(R.id.statusText)).setText(idp.getStatusStr());
	}

	private void queryUserName(Guid userId, final ImageView avatar) {
		GetUserDetail item = new GetUserDetail(userId);
		CoacheeApp.getDirectoryEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				if (!IDPActivity.this.isFinishing()) {
					UserEntity user = ((GetUserDetail) item).getOutput();

					// The avatar loads at 100dp square with a corner radius of 50dp, half the
					// side.
					new LoadImage(avatar, user.portraitId, null).setImageSize(ImageScaleType.FITOUTSIDE, DensityUtils.dp2Px(IDPActivity.this, 100.0F),
							DensityUtils.dp2Px(IDPActivity.this, 100.0F)).setConner(DensityUtils.dp2Px(IDPActivity.this, 50.0F)).execute();
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {

			}
		});
	}

	private void queryCoach(final View coachInfoFrame) {
		CoacheeGetCoach item = new CoacheeGetCoach(UserConfiguration.getUserId(this));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				if (!IDPActivity.this.isFinishing()) {
					((CoacheeGetCoach) item).getOutput();

					// The coach frame becomes clickable only after the coach request succeeds;
					// until then, or if it fails, tapping it does nothing.
					coachInfoFrame.setOnClickListener(new OnClickStartActivityListener(CoachCommentActivity.class));
				}

			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {

			}
		});
	}

	private void queryIdpCompetencies(Guid idpId) {
		// The spinner is hidden on success, or on a failure that did not come from the cache.
		loading.setVisibility(View.VISIBLE);
		CoacheeGetFinishedIdpCompetencies item = new CoacheeGetFinishedIdpCompetencies(idpId, LanguageUtils.getLanguage(this.getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				if (!IDPActivity.this.isFinishing()) {
					loading.setVisibility(View.GONE);

					ArrayList<Competency> competencies = ((CoacheeGetFinishedIdpCompetencies) item).getOutput();
					// An empty or null result returns early, so initIDPFrame never runs and
					// IDPFrame is never set visible here.
					if (competencies == null || competencies.size() <= 0)
						return;

					IDPActivity.this.initIDPFrame(competencies);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				// A failure from the cache is ignored silently, leaving the spinner for the
				// network result; only a failure not served from the cache hides it and shows a
				// toast.
				if (!IDPActivity.this.isFinishing() && !fromCache) {
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}

	/**
	 * Shows the frame, then rebuilds the list from scratch so a repeated call does not duplicate
	 * rows.
	 */
	private void initIDPFrame(ArrayList<Competency> competencies) {
		View IDPFrame = this.findViewById(R.id.IDPFrame);
		IDPFrame.setVisibility(View.VISIBLE);

		LinearLayout competencyLayout = (LinearLayout) IDPFrame.findViewById(R.id.competencyLayout);
		competencyLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < competencies.size(); i++) {
			Competency competency = competencies.get(i);
			View viewItem = inflater.inflate(R.layout.linear_item_competency, null);
			TextView positionText = (TextView) viewItem.findViewById(R.id.positionText);
			TextView nameText = (TextView) viewItem.findViewById(R.id.nameText);
			ImageView iconImage = (ImageView) viewItem.findViewById(R.id.iconImage);
			iconImage.setImageResource(R.drawable.ic_into);
			// The list is read-only, so the delete button shared with the edit screen's row layout
			// is hidden.
			viewItem.findViewById(R.id.deleteBtn).setVisibility(View.GONE);

			// Rows are numbered from 1 in the order the server returned them.
			positionText.setText(String.valueOf(i + 1));
			nameText.setText(competency.localizations_Name);

			Intent intent = new Intent(this, CompetencyDetailActivity.class);
			intent.putExtra("competency", competency);
			viewItem.setOnClickListener(new OnClickStartActivityListener(intent));

			competencyLayout.addView(viewItem);
		}
	}
}
