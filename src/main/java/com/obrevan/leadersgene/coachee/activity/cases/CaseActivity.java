/*
 * Shows the detail page for one case. onCreate takes the Cases passed in the "case" extra and
 * starts two independent requests: one asks whether the user has favorited the case, the other
 * fetches the full localized detail. The detail response may replace the cases field before
 * printCases fills in the title, author, relative time, content and first image. The favorite
 * answer goes to changeFavBtnState, which sets the right button's icon and a listener that calls
 * addFavorite or removeFavorite; each of those calls changeFavBtnState again with the flipped
 * state on success. Every callback checks isFinishing, so no view is touched once the activity is
 * closing.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.time.NewsRelativeTimeFormat;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseAddFavoriteCase;
import com.obrevan.leadergene.common.invokeitems.CaseGetCaseDetail;
import com.obrevan.leadergene.common.invokeitems.CaseIsCaseFavoritedByUser;
import com.obrevan.leadergene.common.invokeitems.CaseRemoveFavoriteCase;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.sql.Date;
import java.util.Locale;

public class CaseActivity extends Activity {
	/**
	 * Starts as the object from the intent and is replaced by the fetched detail when that has a
	 * non-empty id. The favorite listeners read it at click time, so they use whichever object is
	 * current.
	 */
	private Cases cases;
	/**
	 * One spinner shared by the detail load and both favorite requests; whichever of them finishes
	 * first hides it.
	 */
	private View loading;
	/**
	 * Shown without a click listener until queryIsFav succeeds; if that request fails, tapping the
	 * button does nothing.
	 */
	private ImageView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);
		((TextView)this.findViewById(R.id.activity_title)).setText(R.string.cases);

		ImageView leftBtn = (ImageView)this.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);

		rightBtn = (ImageView)this.findViewById(R.id.imageRightBtn);
		rightBtn.setVisibility(View.VISIBLE);

		((ImageView)findViewById(R.id.videoPlay)).setVisibility(View.GONE);

		// 获取传入的Cases
		cases = (Cases)this.getIntent().getSerializableExtra("case");

		((TextView)findViewById(R.id.corporationName)).setText(R.string.leaders_gene);

		loading = findViewById(R.id.loading);

		// Both requests read the id and type of the case from the intent, so the activity must be
		// started with a Cases under "case".
		queryIsFav();
		queryData();
	}

	private void printCases() {
		((TextView)findViewById(R.id.titleText)).setText(cases.localizations_Title);
		((TextView)findViewById(R.id.writerText)).setText(cases.author);
		// LCID: 1033 = English (US), 2052 = Simplified Chinese
		int languageCode = 1033;
		// Any language other than Simplified Chinese keeps the English code.
		if (Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(getResources()))) {
			languageCode = 2052;
		}
		// Compares the current moment with the case's creation time, converted from UTC to local
		// time, to produce text relative to now in the chosen language.
		String relativeTime = new NewsRelativeTimeFormat(languageCode).format(new Date(System.currentTimeMillis()),
				DateTimeUtility.convertUtcToLocal(cases.createdTime));
		((TextView)findViewById(R.id.timeText)).setText(relativeTime);
		((TextView)findViewById(R.id.contentText)).setText(cases.localizations_Content);

		ImageView newsImage = (ImageView)findViewById(R.id.newsImage);
		// Only the first image in the list is loaded, and tapping it hands the whole case to
		// ShowImageActivity. A null or empty list hides the image view instead.
		if (cases.imageList != null && cases.imageList.size() > 0) {
			newsImage.setVisibility(View.VISIBLE);
			new LoadImage(newsImage, cases.imageList.get(0), null).setImageSize(ImageScaleType.FITOUTSIDE,
					newsImage.getWidth(), newsImage.getHeight()).execute();
			newsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CaseActivity.this, ShowImageActivity.class);
					intent.putExtra("case", cases);
					CaseActivity.this.startActivity(intent);
				}
			});
		} else {
			newsImage.setVisibility(View.GONE);
		}

	}

	private void queryUserName(Guid userId, final TextView myNameText) {
		GetUserDetail item = new GetUserDetail(userId);
		CoacheeApp.getDirectoryEngine().invokeAsync(item, 0, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						if (!CaseActivity.this.isFinishing()) {
							GetUserDetail queryItem = (GetUserDetail)item;
							UserEntity user = queryItem.getOutput();
							myNameText.setText(user.name);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
					}
				});
	}

	private void queryIsFav() {

		CaseIsCaseFavoritedByUser item = new CaseIsCaseFavoritedByUser(cases.id, cases.type);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				CaseIsCaseFavoritedByUser task = (CaseIsCaseFavoritedByUser)item;
				boolean isFav = task.getOutput();
				if (!CaseActivity.this.isFinishing()) {
					changeFavBtnState(isFav);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {

			}
		});
	}

	private void queryData() {
		loading.setVisibility(View.VISIBLE);
		CaseGetCaseDetail item = new CaseGetCaseDetail(cases, LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						if (!CaseActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CaseGetCaseDetail queryItem = (CaseGetCaseDetail)item;
							Cases detail = queryItem.getOutput();
							// A null detail, or one with an empty id, keeps the case from the
							// intent. printCases still runs in that case, so the screen shows at
							// least what was passed in.
							if (detail != null && !Guid.isNullOrEmpty(detail.id)) {
								cases = queryItem.getOutput();
							}

							printCases();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// Failures flagged as coming from the cache are ignored, so the spinner
						// stays visible for them. Any other failure hides the spinner and shows a
						// toast, and printCases is never called.
						if (!isCache && !CaseActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.get_data_failed);
						}
					}
				});
	}

	/**
	 * When isFav is true, the button shows action_fav and a tap removes the favorite; when false,
	 * it shows action_fav_press and a tap adds it. Each call replaces the previous listener, so a
	 * tap always does the opposite of the state shown.
	 */
	private void changeFavBtnState(boolean isFav) {
		if (isFav) {
			rightBtn.setImageResource(R.drawable.action_fav);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeFavorite(cases.id, cases.type);
				}
			});
		} else {
			rightBtn.setImageResource(R.drawable.action_fav_press);
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					addFavorite(cases.id, cases.type);
				}
			});
		}
	}

	/**
	 * On success the button flips to the favorited state without asking the server again. On
	 * failure the button and its listener stay as they were.
	 */
	private void addFavorite(final Guid caseId, int caseType) {

		loading.setVisibility(View.VISIBLE);
		CaseAddFavoriteCase item = new CaseAddFavoriteCase(caseId, caseType);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						if (!CaseActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.cases_fav_success);
							changeFavBtnState(true);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						if (!CaseActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.cases_fav_failed);
						}
					}
				});
	}

	/**
	 * Mirrors addFavorite: success flips the button back to the unfavorited state, and failure
	 * leaves it unchanged.
	 */
	private void removeFavorite(Guid caseId, int caseType) {
		loading.setVisibility(View.VISIBLE);
		CaseRemoveFavoriteCase item = new CaseRemoveFavoriteCase(caseId);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						if (!CaseActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.favorities_remove_success);
							changeFavBtnState(false);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						if (!CaseActivity.this.isFinishing()) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.favorities_remove_failed);
						}
					}
				});
	}

}
