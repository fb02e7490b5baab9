/*
 * Shows one of three drag-sortable lists, chosen by the integer "Type" extra, and returns that
 * list's items to the caller in their current on-screen order when the top-left back button is
 * pressed. onCreate reads the key and the "QuestionData" extra and wires the back button with that
 * key. chooseData then fills the matching list from the "Data" extra. The button handler later
 * reads the list view field that chooseData assigned for the same key. The selected question types
 * and competency lists are kept in static fields, are sent back with the result and can be read
 * through the static getters.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadergene.common.entity.FeedbackItem;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.SortActionAdapter;
import com.obrevan.leadersgene.coachee.adapter.SortCompetencyQuestionsAdapter;
import com.obrevan.leadersgene.coachee.adapter.SortFeedbackItemAdapter;
import com.obrevan.leadersgene.coachee.view.FeedbackActionDragView;
import com.obrevan.leadersgene.coachee.view.FeedbackCompetencyDragView;
import com.obrevan.leadersgene.coachee.view.FeedbackItemDragView;

import java.util.ArrayList;

public class SortActivity extends Activity{
	private View loading;

	/**
	 * Serves both the respondents case and the creation case, which share the same list view.
	 */
	private SortFeedbackItemAdapter adapter;
	/**
	 * Competency Question Data
	 */
	private SortCompetencyQuestionsAdapter competencyAdapter;
	
	/**
	 * Action Data
	 */
	private SortActionAdapter actionAdapter;
	
	/**
	 * The constructor sets these to empty lists, and chooseData replaces them with the
	 * deserialized "Data" extra. Only the list that matches the key ever holds passed data.
	 */
	private ArrayList<FeedbackItem> feedbackItems ;
	private ArrayList<FeedbackCompetencyQuestion> competencyQuestions;
	private ArrayList<Action> actions;
	
	/**
	 * These are request keys. The caller passes one as the "Type" extra, and except for
	 * FeedbackCreation the same value comes back as the result code, so callers tell returned data
	 * apart by result code rather than by RESULT_OK.
	 */
	private final int SelectionOfRespondents=1000;
	private final int FeedbackCompetency=1001;
	private final int FeedbackIDP=1002;
	private final int FeedbackCreation=1003;
	
	private FeedbackItemDragView feedbackItemListView;
	private FeedbackCompetencyDragView competencyListView;
	private FeedbackActionDragView actionListView;
	/**
	 * Being static, these lists are shared by every instance and keep their last value after the
	 * activity finishes. choosedCompetencies is assigned only in the competency case and
	 * idpCompetencies only in the IDP case, so elsewhere they hold whatever was last assigned, or
	 * null if nothing was.
	 */
	public static ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes;
	public static ArrayList<Competency> choosedCompetencies ;
	public static ArrayList<Competency> idpCompetencies;
	
	public SortActivity() {
		feedbackItems = new ArrayList<FeedbackItem>();
		competencyQuestions = new  ArrayList<FeedbackCompetencyQuestion>();
		actions = new ArrayList<Action>();
	}
	private Activity activity;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_navi_list);
		activity = this;
		
		// The extra is cast to Integer and unboxed, so "Type" must be present; if it is missing,
		// an exception is thrown here before any view is set up.
		final int key = (Integer) getIntent().getSerializableExtra("Type");
		// This value is only passed back unchanged with every result.
		choosedFeedbackQuestionTypes  = (ArrayList<FeedbackQuestionType>) getIntent().getSerializableExtra("QuestionData");
		initNavigationBar(key);

		loading = findViewById(R.id.loading);
		chooseData(key);
	}
	
	private void initNavigationBar(final int key) {
		TextView text=((TextView) findViewById(R.id.activity_title));
		text.setText(R.string.sort1);
		
		final ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each case copies the visible list, from position 0 to getCount()-1, into a new
				// list so the caller receives the user's sorted order, and then finishes. A key
				// that matches no case does nothing and leaves the activity open.
				switch (key) {
				case SelectionOfRespondents://调查对象选择 (排序)
					Intent data  = new Intent();
					ArrayList<FeedbackItem> feedbackItemOutput = new ArrayList<FeedbackItem>();
					for(int i=0 ; i< feedbackItemListView.getCount();i++){
						feedbackItemOutput.add((FeedbackItem) feedbackItemListView.getItemAtPosition(i));
					}
					data.putExtra("Data", feedbackItemOutput);
					data.putExtra("QuestionData", choosedFeedbackQuestionTypes);
					// The result code is the request key itself, not RESULT_OK.
					setResult(SelectionOfRespondents, data);
					finish();
					break;
				case FeedbackCompetency:
					ArrayList<FeedbackCompetencyQuestion> feedbackCompetencyInput = new ArrayList<FeedbackCompetencyQuestion>();
					Intent data1 = new Intent();
					for(int i=0 ; i< competencyListView.getCount();i++){
						feedbackCompetencyInput.add((FeedbackCompetencyQuestion) competencyListView.getItemAtPosition(i));
					}
					data1.putExtra("Data", feedbackCompetencyInput);
					// The competencies stored by chooseData go back alongside the sorted
					// questions.
					data1.putExtra("ChoosedCompetencies", choosedCompetencies);
					data1.putExtra("QuestionData", choosedFeedbackQuestionTypes);
					setResult(FeedbackCompetency, data1);
					finish();
					break;
				case FeedbackIDP:
					ArrayList<Action> actionInput = new ArrayList<Action>();
					Intent data2 = new Intent();
					for(int i=0 ; i< actionListView.getCount();i++){
						actionInput.add((Action) actionListView.getItemAtPosition(i));
					}
					data2.putExtra("Data", actionInput);
					data2.putExtra("IdpCompetencies", idpCompetencies);
					data2.putExtra("QuestionData", choosedFeedbackQuestionTypes);
					setResult(FeedbackIDP, data2);
					finish();
					break;
				case FeedbackCreation: //review & publish(3rd page)sort (排序)
					Intent data3  = new Intent();
					ArrayList<FeedbackItem> feedbackItemOutput1 = new ArrayList<FeedbackItem>();
					for(int i=0 ; i< feedbackItemListView.getCount();i++){
						feedbackItemOutput1.add((FeedbackItem) feedbackItemListView.getItemAtPosition(i));
					}
					data3.putExtra("Data", feedbackItemOutput1);
					data3.putExtra("QuestionData", choosedFeedbackQuestionTypes);
					// This case returns the same extras and the SelectionOfRespondents result code
					// as the respondents case.
					setResult(SelectionOfRespondents, data3);
					finish();
					break;
				}
			}
		});
	}

	/**
	 * Makes visible only the list view for the key: listView for respondents and creation,
	 * listView1 for competency questions, listView2 for actions. It binds that view to an adapter
	 * over the "Data" extra, and the competency and IDP cases also store their competency extra in
	 * a static field. Any other key leaves the lists as the layout defines them.
	 */
	private void chooseData(int key){
		switch (key) {
		case SelectionOfRespondents: //调查对象选择 ( 排序 )
			feedbackItemListView = (FeedbackItemDragView) findViewById(R.id.listView); 
			feedbackItemListView.setVisibility(View.VISIBLE);
			
			feedbackItems = (ArrayList<FeedbackItem>) getIntent().getSerializableExtra("Data");
			adapter =new SortFeedbackItemAdapter(activity, feedbackItems);
			feedbackItemListView.setAdapter(adapter);
			break;
		case FeedbackCompetency:
			competencyListView = (FeedbackCompetencyDragView) findViewById(R.id.listView1);
			competencyListView.setVisibility(View.VISIBLE);
			
			competencyQuestions = (ArrayList<FeedbackCompetencyQuestion>) getIntent().getSerializableExtra("Data");
			choosedCompetencies = (ArrayList<Competency>) getIntent().getSerializableExtra("ChoosedCompetencies");
			competencyAdapter = new SortCompetencyQuestionsAdapter(activity, competencyQuestions);
			competencyListView.setAdapter(competencyAdapter);
			break;
		case FeedbackIDP:
			actionListView = (FeedbackActionDragView) findViewById(R.id.listView2);
			actionListView.setVisibility(View.VISIBLE);
			
			actions = (ArrayList<Action>) getIntent().getSerializableExtra("Data");
			idpCompetencies = (ArrayList<Competency>) getIntent().getSerializableExtra("IdpCompetencies");
			actionAdapter = new SortActionAdapter(activity, actions);
			actionListView.setAdapter(actionAdapter);
			break;
		case FeedbackCreation:
			feedbackItemListView = (FeedbackItemDragView) findViewById(R.id.listView);
			feedbackItemListView.setVisibility(View.VISIBLE);
			
			feedbackItems = (ArrayList<FeedbackItem>) getIntent().getSerializableExtra("Data");
			adapter =new SortFeedbackItemAdapter(activity, feedbackItems);
			feedbackItemListView.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
	
	/**
	 * These getters expose the static selections to other classes, and each returns null until
	 * onCreate or chooseData has assigned it.
	 */
	public static ArrayList<FeedbackQuestionType> getChoosedFeedbackQuestionTypes() {
		return choosedFeedbackQuestionTypes;
	}
	public static ArrayList<Competency> getChoosedCompetencies() {
		return choosedCompetencies;
	}
	public static ArrayList<Competency> getIdpCompetencies() {
		return idpCompetencies;
	}
}
