/*
 * Lists the available feedback templates, starts the matching questionnaire flow when one is
 * tapped, and moves on to the questionnaire detail screen once that flow reports success. onCreate
 * fires two independent asynchronous requests. One returns the templates and builds a row for
 * each; the other fills feedbackTemplateQuestionTypes, which each row's click handler searches by
 * templateId at click time. Both requests share one loading view, so whichever callback arrives
 * first hides it. On RESULT_OK from any of the three flows, the returned feedback id, name and
 * expiry display are forwarded to the detail screen and this activity finishes.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.FeedbackTemplate;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetTemplateQuestionTypes;
import com.obrevan.leadergene.common.invokeitems.FeedbackTemplates;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class TemplateQuestionnaireActivity extends Activity{

	private Activity activity;
	private View loading;
	/**
	 * The list starts empty, so a tap that comes before the question-type request succeeds finds
	 * no match and starts the flow without the "feedbackTemplateQuestionTypes" extra.
	 */
	private ArrayList<FeedbackTemplateQuestionTypes > feedbackTemplateQuestionTypes = new ArrayList<FeedbackTemplateQuestionTypes >();
	
	/**
	 * This has the same value as SortActivity's FeedbackCreation key and is sent as the "Type"
	 * extra to the edit screen. The other three constants are request codes checked in
	 * onActivityResult.
	 */
	private final int FeedbackCreation=1003;
	private final int ToFeedbackCompetency=3001;
	private final int ToFeedbackIDP=3002;
	private final int ToEditQuestionnaire=3003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_quetionnaire);
		activity = this;

		initNavigationBar();
		loading = findViewById(R.id.loading);

		queryTemplates();
		queryTemplateQuestionTypes();
	}

	private void initNavigationBar() {
		TextView text = ((TextView) findViewById(R.id.activity_title));
		text.setText(getTitleText(UserConfiguration.getUserName(activity)));

		final ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);

		leftBtn.setOnClickListener(new OnClickFinishListener());
	}

	public void queryTemplates(){
		loading.setVisibility(View.VISIBLE);
		FeedbackTemplates item = new FeedbackTemplates(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// Returns early when the activity is closing so that views are not updated after
				// finish.
				if (isFinishing()) {
					return;
				}
				loading.setVisibility(View.GONE);
				FeedbackTemplates castItem = (FeedbackTemplates) item;
				ArrayList<FeedbackTemplate> feedbackTemplates = castItem.getOutput();
				initNewQuestionnaireFrame(feedbackTemplates);
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// Failures flagged isCache are ignored. Only a failed non-cache attempt hides the
				// loading view and shows the error toast.
				if (isFinishing() || isCache) {
					return;
				}
				loading.setVisibility(View.GONE);
				CoacheeApp.showToast(R.string.get_data_failed);
			}
		});
	}


	public void  queryTemplateQuestionTypes(){
		loading.setVisibility(View.VISIBLE);
		FeedbackGetTemplateQuestionTypes item = new FeedbackGetTemplateQuestionTypes(LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (isFinishing()) {
					return;
				}
				loading.setVisibility(View.GONE);
				FeedbackGetTemplateQuestionTypes castItem = (FeedbackGetTemplateQuestionTypes) item;
				// Replaces the list as a whole. Rows built earlier read this field when tapped, so
				// they see the new data without being rebuilt.
				feedbackTemplateQuestionTypes = castItem.getOutput();
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (isFinishing() || isCache) {
					return;
				}
				loading.setVisibility(View.GONE);
				CoacheeApp.showToast(R.string.get_data_failed);
			}
		});
	}
	private String getTitleText(String userName) {
		// Chooses a Chinese title when the resource language equals Locale.SIMPLIFIED_CHINESE;
		// otherwise the title is "Feedback for " followed by the user name.
		return Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(getResources())) ? "针对 " + userName + " 的问卷" : "Feedback for " + userName;
	}

	private void initNewQuestionnaireFrame(ArrayList<FeedbackTemplate> feedbackTemplates) {
		LinearLayout newLayout =(LinearLayout) findViewById(R.id.layout);
		// Clears earlier rows so that a later call replaces the list instead of appending to it.
		newLayout.removeAllViews();
		View viewItem;
		LayoutInflater inflater = LayoutInflater.from(activity);
		for(int i=0 ;i < feedbackTemplates.size();i++){
			// Declared final so the click listener below can capture this iteration's template.
			final FeedbackTemplate feedbackTemplate = feedbackTemplates.get(i);
			viewItem = inflater.inflate(R.layout.linear_item_text, null);
			TextView text =(TextView) viewItem.findViewById(R.id.text);
			text.setText(feedbackTemplate.name) ;

			// What a row does depends only on its position. The first template opens the
			// competency flow, the second the IDP flow and the third the edit screen; rows from
			// the fourth onward are shown but get no click listener.
			switch (i) {
			case 0:
				viewItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity, FeedbackCompetencyActivity.class);
						intent.putExtra("templateId", feedbackTemplate.templateId);
						// A linear search by templateId runs at click time. The first match is
						// attached and any later duplicate is ignored; with no match, the extra is
						// left out.
						for(int j=0;j < feedbackTemplateQuestionTypes.size(); j++){
							if(feedbackTemplate.templateId.equals(feedbackTemplateQuestionTypes.get(j).templateId)) {
								intent.putExtra("feedbackTemplateQuestionTypes", (Serializable)feedbackTemplateQuestionTypes.get(j));
								break;
							}
						}	
						startActivityForResult(intent,ToFeedbackCompetency);
					}
				});
				break;
			case 1:
				viewItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity, FeedbackIDPActivity.class);
						intent.putExtra("templateId", feedbackTemplate.templateId);
						for(int j=0;j < feedbackTemplateQuestionTypes.size(); j++){
							if(feedbackTemplate.templateId.equals(feedbackTemplateQuestionTypes.get(j).templateId)) {
								intent.putExtra("feedbackTemplateQuestionTypes", (Serializable)feedbackTemplateQuestionTypes.get(j));
								break;
							}
						}		
						startActivityForResult(intent,ToFeedbackIDP);
					}
				});
				break;
			case 2:
				viewItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity, EditQuestionnaireActivity.class);
						// Only the edit flow also receives the FeedbackCreation key as "Type".
						intent.putExtra("Type", FeedbackCreation);
						intent.putExtra("templateId", feedbackTemplate.templateId);
						for(int j=0;j < feedbackTemplateQuestionTypes.size(); j++){
							if(feedbackTemplate.templateId.equals(feedbackTemplateQuestionTypes.get(j).templateId)) {
								intent.putExtra("feedbackTemplateQuestionTypes", (Serializable)feedbackTemplateQuestionTypes.get(j));
								break;
							}
						}	
						startActivityForResult(intent,ToEditQuestionnaire);
					}
				});
				break;
			}
			newLayout.addView(viewItem);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled flow, leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ToFeedbackCompetency:
			case ToFeedbackIDP:
			// All three flows are handled alike. data must be non-null here because its extras are
			// read directly.
			case ToEditQuestionnaire:
				Intent intent = new Intent(activity, CoacheeQuestionnaireDetailActivity.class);
				// The three values are copied through as Serializable without being inspected.
				intent.putExtra("type", "releaseClick");
				intent.putExtra("feedbackId",data.getSerializableExtra("feedbackId"));
				intent.putExtra("feedbackName",data.getSerializableExtra("feedbackName"));
				intent.putExtra("expireTimeDisplay",data.getSerializableExtra("expireTimeDisplay"));
				startActivity(intent);
				// Finishing removes the template list, so pressing back from the detail screen
				// does not return here.
				finish();
				break;
			}
		}
	}
}
