/*
 * Lets the coachee pick competencies from two lists, the IDP competencies and the full catalogue,
 * and then opens the questionnaire editor with the picks. onCreate starts both requests at once,
 * and their callbacks share isAnotherQueryCallback so the loading view is hidden only when the
 * second of them answers. On submit, the isChoose flags on the loaded Competency objects are
 * scanned, IDP list first, to build both the id list and the Competency list sent to the editor.
 * When the editor returns RESULT_OK for request 3004, the new feedback's id, name and expiry
 * display go back to this activity's caller and the activity finishes.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencies;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetAllCompetencies;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.FeedbackCompetencyAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

/**
 * Template of competency dimensions for choosing
 */
public class FeedbackCompetencyActivity extends Activity {

	/**
	 * Held so the anonymous listeners and callbacks can use this activity as a Context and check
	 * isFinishing.
	 */
	private Activity activity;
	/**
	 * Join flag for the two parallel queries: the first callback to arrive only sets it to true,
	 * so the second callback, whether a success or a non-cache failure, is the one that hides the
	 * loading view.
	 */
	private boolean isAnotherQueryCallback;
	private View loading;
	private FeedbackCompetencyAdapter adapter;
	/**
	 * Replaced in onCreate by the intent extra and passed on unchanged to the questionnaire
	 * editor.
	 */
	private FeedbackTemplateQuestionTypes feedbackTemplateQuestionTypes = new FeedbackTemplateQuestionTypes();
	private ArrayList<Competency> idpCompetencies = new ArrayList<Competency>(); // first data from CoacheeGetIdpCompetencies
	private ArrayList<Competency> otherCompetencies = new ArrayList<Competency>(); // two data from CompetencyGetAllCompetencies
	/**
	 * FeedbackIDPActivity sends 1002 under the same "Type" key, so the value tells the editor
	 * which chooser started it.
	 */
	private final int FeedbackCompetency = 1001; // "Type" passed to the edit questionnaire activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		feedbackTemplateQuestionTypes = (FeedbackTemplateQuestionTypes) getIntent().getSerializableExtra("feedbackTemplateQuestionTypes");
		activity = this;
		initNavigationBar();
		this.loading = findViewById(R.id.loading);
		this.adapter = new FeedbackCompetencyAdapter(activity);
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);

		// Must run after loading and adapter are assigned, because both queries show the loading
		// view and their callbacks fill the adapter.
		queryTwoKindsOfCompetencies();
	}

	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.add_reflection_competency);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickFinishListener());

		// right button click event
		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.submit);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getChoosedCompetenciesId() != null) {
					// The flag is cleared after the first scan and before the scan at the putExtra
					// below, so it ends true only if that later scan finds at least one chosen
					// competency.
					isHasChoose = false; // Default is false
					Intent intent = new Intent(activity, EditQuestionnaireActivity.class);
					intent.putExtra("Type", FeedbackCompetency);
					intent.putExtra("templateId", (Guid) getIntent().getSerializableExtra("templateId"));
					intent.putExtra("feedbackTemplateQuestionTypes", feedbackTemplateQuestionTypes);
					// IDP entries contribute competencyId but catalogue entries contribute id, in
					// the same order as the Competency list on the next line.
					intent.putExtra("choosedCompetenciesId", getChoosedCompetenciesId());
					intent.putExtra("choosedCompetencies", getChoosedCompetencies());
					// return data by activity result
					if (isHasChoose) {
						// Started for a result under request code 3004 so that onActivityResult
						// can forward the created feedback.
						activity.startActivityForResult(intent, EditQuestionnaireJump);
					} else {
						// With nothing chosen the editor is not opened and an alert is shown
						// instead.
						DialogUtils.showAlertDialog(activity, R.string.feedback_competency_tip);
					}
				} else {
					Toast.makeText(activity, R.string.submit_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// section-1 choosed checked status
	/**
	 * get all choosed competencies id and return
	 * @return list of competency ids
	 */
	private ArrayList<Guid> getChoosedCompetenciesId() {
		// Scans the IDP list and then the catalogue list. For example, one chosen IDP entry and
		// two chosen catalogue entries give three ids, IDP first. It only ever sets isHasChoose to
		// true, so callers must clear it first.
		ArrayList<Guid> choosedCompetenciesId = new ArrayList<Guid>();
		for (Competency competency : idpCompetencies) {
			if (competency.isChoose) {
				isHasChoose = true;
				choosedCompetenciesId.add(competency.competencyId);
			}
		}
		for( Competency competency : otherCompetencies) {
			if (competency.isChoose) {
				isHasChoose = true;
				choosedCompetenciesId.add(competency.id);
			}
		}
		return choosedCompetenciesId;
	}

	private ArrayList<Competency> getChoosedCompetencies() {
		ArrayList<Competency> choosedCompetencies = new ArrayList<Competency>();
		// Puts IDP entries before catalogue entries so the order matches getChoosedCompetenciesId.
		ArrayList<Competency> allCompetencies = new ArrayList<Competency>(idpCompetencies);
		allCompetencies.addAll(otherCompetencies);
		for (Competency competency : allCompetencies) {
			if (competency.isChoose) {
				choosedCompetencies.add(competency);
			}
		}
		return choosedCompetencies;
	}

	// section-2 get (Competency) data from network

	/**
	 * query competencies from both sources (IDP competencies + all competencies)
	 */
	private void queryTwoKindsOfCompetencies() {
		// Reset before both requests start so that the next pair of callbacks is counted from
		// zero.
		this.isAnotherQueryCallback = false;
		queryIdpCompetencies();
		queryAllCompetencies();
	}

	/**
	 * query the coachee's IDP competencies from network (Leader Engine)
	 */
	private void queryIdpCompetencies() {
		loading.setVisibility(View.VISIBLE);
		CoacheeGetIdpCompetencies item = new CoacheeGetIdpCompetencies(UserConfiguration.getUserId(this), LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// The finishing check keeps a late response from touching the views and adapter of
				// a closing activity.
				if (!activity.isFinishing()) {
					if (isAnotherQueryCallback) {
						loading.setVisibility(View.GONE);
					} else {
						isAnotherQueryCallback = true;
					}
					// The field is replaced with the response list, and the submit handler reads
					// chosen entries from this field, not from the adapter.
					idpCompetencies = ((CoacheeGetIdpCompetencies) item).getOutput();
					adapter.setIDPCompetencies(idpCompetencies);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// A cache failure neither counts toward the join flag nor shows a toast.
				if (!activity.isFinishing() && !isCache) {
					if (isAnotherQueryCallback) {
						loading.setVisibility(View.GONE);
					} else {
						isAnotherQueryCallback = true;
					}
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}

	/**
	 * query other competencies data form network (Leader Engine)
	 */
	private void queryAllCompetencies() {
		loading.setVisibility(View.VISIBLE);
		CompetencyGetAllCompetencies item = new CompetencyGetAllCompetencies(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (!activity.isFinishing()) {
					if (isAnotherQueryCallback) {
						loading.setVisibility(View.GONE);
					} else {
						isAnotherQueryCallback = true;
					}
					// Catalogue entries are read by id, not competencyId, when the chosen ids are
					// built.
					otherCompetencies = ((CompetencyGetAllCompetencies) item).getOutput();
					adapter.setOthersCompetencies(otherCompetencies);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (!activity.isFinishing() && !isCache) {
					if (isAnotherQueryCallback) {
						loading.setVisibility(View.GONE);
					} else {
						isAnotherQueryCallback = true;
					}
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}


	/**
	 * return data from edit questionnaire to jump
	 */
	private final int EditQuestionnaireJump = 3004;
	/**
	 * Set by getChoosedCompetenciesId when it finds a chosen entry. The submit handler clears it
	 * before its second scan and reads it afterwards.
	 */
	private boolean isHasChoose;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled editor, leaves this activity open for another
		// choice.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == EditQuestionnaireJump) {
				Intent intent = new Intent(activity, CoacheeQuestionnaireDetailActivity.class);
				intent.putExtra("type", "releaseClick");
				// Copies the three values returned by the editor into a result tagged
				// "releaseClick" for this activity's caller, then finishes so control returns
				// there.
				intent.putExtra("feedbackId", data.getSerializableExtra("feedbackId"));
				intent.putExtra("feedbackName", data.getSerializableExtra("feedbackName"));
				intent.putExtra("expireTimeDisplay", data.getSerializableExtra("expireTimeDisplay"));
				setResult(Activity.RESULT_OK, intent); // return main activity
				finish();
			}
		}
	}


}
