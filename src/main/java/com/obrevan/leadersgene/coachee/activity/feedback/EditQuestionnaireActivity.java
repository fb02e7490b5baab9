/*
 * Screen where a coachee builds a feedback questionnaire in one of four modes, chosen by the
 * integer "Type" extra: editing an existing feedback's items, asking about chosen competencies,
 * asking about the actions of an IDP, or starting from one blank item. chooseData picks the mode,
 * creates the adapter and starts the matching asynchronous queries. Their callbacks fill the
 * adapter with question rows plus a parallel list holding one chosen question type per row.
 * Buttons add blank rows, reorder rows through SortActivity, and change question types through
 * FeedbackQuestionTypes; both of those return through onActivityResult, which hands the adapter
 * replacement lists. Preview and submit both run CreateSubmitData, which turns the rows into a
 * FeedbackCreateInfo and rejects an empty questionnaire or a row lacking text or type. It then
 * either opens the preview or posts the feedback and returns its id to the caller.
 */
package com.obrevan.leadersgene.coachee.activity.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.CreateFeedbackResult;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadergene.common.entity.FeedbackCreateInfo;
import com.obrevan.leadergene.common.entity.FeedbackCreateItem;
import com.obrevan.leadergene.common.entity.FeedbackItem;
import com.obrevan.leadergene.common.entity.FeedbackItems;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetFinishedIdpCompetencies;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencyActions;
import com.obrevan.leadergene.common.invokeitems.FeedbackCreateFeedback;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetCompetencyQuestions;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetFeedbackItems;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetTemplateQuestionTypes;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.EditQuestionnaireAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// 编辑问卷
public class EditQuestionnaireActivity extends Activity {
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy, so the
	 * static startFeedbackQuestionTypeActivity can launch the picker without being handed a
	 * Context; it is null when no instance is alive.
	 */
	private static Activity activity;

	/**
	 * Progress view shown when a query starts and hidden again in that query's callbacks.
	 */
	private View loading;

	/**
	 * Template with its question types; arrives through the intent and, in the respondent and
	 * creation modes, is replaced by the fetched entry whose templateId matches. The competency
	 * and IDP modes use the first of its question types as the default type of every row, so there
	 * it must be present with at least one type.
	 */
	private FeedbackTemplateQuestionTypes feedbackTemplateQuestionTypes;

	/**
	 * Questions fetched for the competency mode, one list row per entry.
	 */
	private ArrayList<FeedbackCompetencyQuestion> competencyQuestions = new ArrayList<FeedbackCompetencyQuestion>();

	/**
	 * Every template with its question types, as fetched by queryTemplateQuestionTypes; searched
	 * by templateId to find the template of the loaded or new feedback.
	 */
	private ArrayList<FeedbackTemplateQuestionTypes> feedbackTemplateQuestionTypeArray = new ArrayList<FeedbackTemplateQuestionTypes>();

	/**
	 * One question type per row, kept index-aligned with the row list the adapter holds;
	 * CreateSubmitData reads it by the same index as the rows, so it must never be shorter than
	 * them.
	 */
	private ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();

	/**
	 * Competency of each IDP action row, index-aligned with the actions and used to build the
	 * competencies summary on submit.
	 */
	private ArrayList<Competency> idpCompetencies = new ArrayList<Competency>();
	/**
	 * Chosen competency objects from the intent; after a sort, replaced by the reordered list
	 * SortActivity returns.
	 */
	private ArrayList<Competency> choosedCompetencies;
	/**
	 * Ids of the chosen competencies, read from the intent and sent as the query for competency
	 * questions.
	 */
	private ArrayList<Guid> choosedCompetenciesId;

	/**
	 * Items of the feedback being edited; in creation mode it starts with the template's id and
	 * one blank item.
	 */
	private FeedbackItems feedbackItems = new FeedbackItems();

	/**
	 * Template id from the intent, copied unchanged into the submitted base info in every mode.
	 */
	private Guid templateId;
	private EditQuestionnaireAdapter adapter;
	private PullToRefreshListView listView;
	private Feedback feedback;
	private IDP choosedIdp;
	/**
	 * Request code for the question type picker; it is static because the static launcher below
	 * passes it too, so both the change button's "all" launch and the per-row "part" launch answer
	 * with it.
	 */
	private static final int FeedbackQuestionRequest = 2001;
	/**
	 * The first four values are the mode keys read from "Type"; SortActivity answers with one of
	 * them as its result code, which onActivityResult uses to tell which lists came back.
	 * SortRequest and FeedbackQuestionResult are the request and result codes of the sort and
	 * type-picker round trips.
	 */
	private final int SelectionOfRespondents = 1000, FeedbackCompetency = 1001,
			FeedbackIDP = 1002, FeedbackCreation = 1003, SortRequest = 2000,
			FeedbackQuestionResult = 2002;
	/**
	 * Set during CreateSubmitData when any row has a blank title or text, or no question type id.
	 */
	private boolean questionIsNull;
	/**
	 * Set during CreateSubmitData when the mode's row list is null or empty; checked before
	 * questionIsNull so an empty questionnaire gets its own message.
	 */
	private boolean questionnairIsNull;
	/**
	 * Visibility flags sent with the feedback; the defaults match the initial checks {true,false}
	 * of the permission dialog, which rewrites both on confirm.
	 */
	private boolean openToCoach = true, openToManager = false;
	private String[] choice;

	int key; // 入口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_questionnaire_navi_list);
		feedbackTemplateQuestionTypes = (FeedbackTemplateQuestionTypes) getIntent()
				.getSerializableExtra("feedbackTemplateQuestionTypes");
		templateId = (Guid) getIntent().getSerializableExtra("templateId");
		// The "Type" extra must be present, because the cast result is unboxed into an int.
		key = (Integer) getIntent().getSerializableExtra("Type");
		// Set before chooseData and the click listeners, which pass it as their Context.
		activity = this;
		initNavigationBar();
		loading = findViewById(R.id.loading);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pull-to-refresh is switched off; the widget serves as a plain list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// chooseData creates the adapter, so it has to run before setAdapter; its queries are
		// asynchronous and fill the adapter later.
		chooseData();
		listView.setAdapter(adapter);

		// 新建
		findViewById(R.id.newBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Appends a blank row to every list the mode keeps parallel, so each row index
				// still has a matching question type, and in the competency and IDP modes a
				// matching competency too.
				if (key == SelectionOfRespondents) {
					adapter.getData().add(new FeedbackItem());
					adapter.getChoosedFeedbackQuestionTypes().add(
							new FeedbackQuestionType());
					adapter.notifyDataSetChanged();

				} else if (key == FeedbackCompetency) {
					adapter.getCompetencyQuestions().add(
							new FeedbackCompetencyQuestion());
					adapter.getChoosedCompetencies().add(new Competency());
					adapter.getChoosedFeedbackQuestionTypes().add(
							new FeedbackQuestionType());
					adapter.notifyDataSetChanged();
				} else if (key == FeedbackIDP) {
					adapter.getActions().add(new com.obrevan.leadergene.common.entity.Action());
					adapter.getIdpCompetencies().add(new Competency());
					adapter.getChoosedFeedbackQuestionTypes().add(
							new FeedbackQuestionType());
					adapter.notifyDataSetChanged();
				} else if (key == FeedbackCreation) {
					adapter.getData().add(new FeedbackItem());
					adapter.getChoosedFeedbackQuestionTypes().add(
							new FeedbackQuestionType());
					adapter.notifyDataSetChanged();
				}
				// Then scrolls toward the end so the new row comes into view.
				listView.getRefreshableView().setSelection(listView.getBottom());
			}
		});

		// 预览
		findViewById(R.id.previewBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Argument 1 means preview: the same checks as submit run, but a passing
				// questionnaire opens FeedbackPreviewActivity instead of being posted.
				CreateSubmitData(1);
			}
		});

		// 类型切换
		findViewById(R.id.changeTopicBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker needs the template's question types; without them there is
						// nothing to offer, so a failure toast is shown instead.
						if (feedbackTemplateQuestionTypes != null) {
							Intent intent = new Intent(activity,
									FeedbackQuestionTypes.class);
							// In "all" mode the whole chosen-type list goes out; the picker's
							// answer replaces it in onActivityResult.
							intent.putExtra("type", "all");
							intent.putExtra("choosedFeedbackQuestionTypes",
									adapter.getChoosedFeedbackQuestionTypes());
							intent.putExtra(
									"feedbackQuestionTypes",
									feedbackTemplateQuestionTypes.feedbackQuestionTypes);
							startActivityForResult(intent,
									FeedbackQuestionRequest);
						} else {
							Toast.makeText(activity, R.string.submit_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// 排序
		findViewById(R.id.sortBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sort();
			}
		});
	}

	private void chooseData() { // 选择数据源加载到页面
		switch (key) {
		case SelectionOfRespondents: // 答卷人
			// Respondent mode loads the template types first and only then the feedback's items,
			// because matching the items to their types needs the templates.
			feedback = (Feedback) getIntent().getSerializableExtra("feedback");
			adapter = new EditQuestionnaireAdapter(activity, key);
			queryTemplateQuestionTypes();
			break;
		case FeedbackCompetency: // 胜任力
			choosedCompetenciesId = (ArrayList<Guid>) getIntent()
					.getSerializableExtra("choosedCompetenciesId");
			choosedCompetencies = (ArrayList<Competency>) getIntent()
					.getSerializableExtra("choosedCompetencies");
			adapter = new EditQuestionnaireAdapter(activity, key);
			// The competency questions are looked up by the chosen ids; each returned question
			// becomes one row.
			queryCompetencyQuestions(choosedCompetenciesId);
			break;
		case FeedbackIDP: // IDP
			choosedIdp = (IDP) getIntent().getSerializableExtra("choosedIdp");
			adapter = new EditQuestionnaireAdapter(activity, key);
			// choosedIdp must be in the intent; its id starts the two-step IDP load of
			// competencies and then their actions.
			queryIdpCompetencies(choosedIdp.id);
			break;
		case FeedbackCreation: // 新建问卷
			// Creation mode needs the template types from the intent and starts with one blank
			// item, which queryTemplateQuestionTypes later pairs with one blank question type.
			feedbackItems.templateId = feedbackTemplateQuestionTypes.templateId;
			adapter = new EditQuestionnaireAdapter(activity, key);
			feedbackItems.feedbackItems.add(new FeedbackItem());
			queryTemplateQuestionTypes();
			break;
		default:
			break;
		}
	}

	// 排序
	private void sort() {
		// Sends the mode and the current row list with its aligned lists; SortActivity answers
		// with the mode as result code and the reordered lists, which onActivityResult puts back
		// into the adapter.
		Intent intent = new Intent(activity, SortActivity.class);
		switch (key) {
		case SelectionOfRespondents:
			intent.putExtra("Type", SelectionOfRespondents);
			intent.putExtra("Data", adapter.getData());
			intent.putExtra("QuestionData",
					adapter.getChoosedFeedbackQuestionTypes());
			break;
		case FeedbackCompetency:
			intent.putExtra("Type", FeedbackCompetency);
			intent.putExtra("ChoosedCompetencies", adapter.getChoosedCompetencies());
			intent.putExtra("Data", adapter.getCompetencyQuestions());
			intent.putExtra("QuestionData",
					adapter.getChoosedFeedbackQuestionTypes());
			break;
		case FeedbackIDP:
			intent.putExtra("Type", FeedbackIDP);
			intent.putExtra("IdpCompetencies", adapter.getIdpCompetencies());
			intent.putExtra("Data", adapter.getActions());
			intent.putExtra("QuestionData",
					adapter.getChoosedFeedbackQuestionTypes());
			break;
		case FeedbackCreation:
			intent.putExtra("Type", FeedbackCreation);
			intent.putExtra("Data", adapter.getData());
			intent.putExtra("QuestionData",
					adapter.getChoosedFeedbackQuestionTypes());
			break;
		default:
			break;
		}
		startActivityForResult(intent, SortRequest);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.feedback_create);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setVisibility(View.VISIBLE);
		// The back arrow goes through onBackPressed, so leaving always asks for confirmation.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.submit);
		// Submit first asks who may see the feedback; the dialog's confirm button then runs the
		// submission.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击提交
				showMultiChoiceItems();
			}
		});
	}

	// 查询某个问卷的完全信息
	public void queryFeedbackItems() {
		// Called from queryTemplateQuestionTypes once the template array has arrived, because the
		// response is matched against it.
		FeedbackGetFeedbackItems item = new FeedbackGetFeedbackItems(
				feedback.feedbackId);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 0,
				true, new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing()) {
							return;
						}
						loading.setVisibility(View.GONE);
						feedbackItems = ((FeedbackGetFeedbackItems) item)
								.getOutput();
						// Finds the template whose templateId equals the feedback's, then, for
						// each item in order, adds every type of that template whose questionKind
						// equals the item's. Example: items of kinds 2 and 5 against a template
						// whose types have kinds 2, 5 and 7 give two types, in item order. When no
						// template matches, the adapter is left untouched.
						for (int i = 0; i < feedbackTemplateQuestionTypeArray
								.size(); i++) {
							if (feedbackItems.templateId
									.equals(feedbackTemplateQuestionTypeArray
											.get(i).templateId)) { // 比较templateId来获取相应的QuestionTypes
								choosedFeedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
								for (FeedbackItem feedbackItem : feedbackItems.feedbackItems) {
									for (FeedbackQuestionType questionType : feedbackTemplateQuestionTypeArray
											.get(i).feedbackQuestionTypes) {
										if (feedbackItem.questionKind == questionType.questionKind) {
											choosedFeedbackQuestionTypes
													.add(questionType);
										}
									}
								}
							} else {
								continue;
							}
							// Only reached for the matching template; it and the aligned rows go
							// to the adapter before the loop stops.
							feedbackTemplateQuestionTypes = feedbackTemplateQuestionTypeArray
									.get(i);
							adapter.setFeedbackTemplateQuestionTypes(feedbackTemplateQuestionTypeArray
									.get(i));
							adapter.setData(feedbackItems.feedbackItems,
									choosedFeedbackQuestionTypes);
							break;
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCacheData) {
						// A failure of cached data returns without hiding the loading view; only a
						// live failure is reported.
						if (isFinishing() || isCacheData) {
							return;
						}
						loading.setVisibility(View.GONE);
						CoacheeApp.showToast(R.string.get_data_failed);
					}
				});
	}

	// 获得反馈模板对应的题目类型
	public void queryTemplateQuestionTypes() {
		loading.setVisibility(View.VISIBLE);
		FeedbackGetTemplateQuestionTypes item = new FeedbackGetTemplateQuestionTypes(
				LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 0,
				true, new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing()) {
							return;
						}
						feedbackTemplateQuestionTypeArray = ((FeedbackGetTemplateQuestionTypes) item)
								.getOutput();
						// Respondent mode chains into the item query, which takes over the loading
						// view; creation mode finishes here.
						if (key == SelectionOfRespondents) {
							queryFeedbackItems();
						} else if (key == FeedbackCreation) {
							loading.setVisibility(View.GONE);
							for (int i = 0; i < feedbackTemplateQuestionTypeArray
									.size(); i++) {
								// The list is reset for every template; on the match it gets a
								// single blank question type, aligned with the single blank item
								// chooseData added.
								choosedFeedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
								if (feedbackItems.templateId
										.equals(feedbackTemplateQuestionTypeArray
												.get(i).templateId)) { // 比较templateId来获取相应的QuestionTypes
									choosedFeedbackQuestionTypes
											.add(new FeedbackQuestionType());
								} else {
									continue;
								}
								feedbackTemplateQuestionTypes = feedbackTemplateQuestionTypeArray
										.get(i);
								adapter.setData(feedbackItems.feedbackItems,
										choosedFeedbackQuestionTypes);
								adapter.setFeedbackTemplateQuestionTypes(feedbackTemplateQuestionTypeArray
										.get(i));
								break;
							}
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing() || isCacheData) {
							return;
						}
						loading.setVisibility(View.GONE);
						CoacheeApp.showToast(R.string.get_data_failed);
					}
				});
	}

	// 通过选择的胜任力Id列表查询胜任力问卷列表
	private void queryCompetencyQuestions(ArrayList<Guid> choosedCompetenciesId) {
		loading.setVisibility(View.VISIBLE);
		FeedbackGetCompetencyQuestions item = new FeedbackGetCompetencyQuestions(
				choosedCompetenciesId, LanguageUtils.getLanguage(getResources()));
		// The JSON content type is set on the shared feedback engine before the call;
		// createFeedback does the same.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		CoacheeApp.getFeedbackEngine().setHeaders(headers);
		CoacheeApp.getFeedbackEngine().invokeAsync(item, 0,
				true, new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCacheData) {
						if (isFinishing()) {
							return;
						}
						loading.setVisibility(View.GONE);
						competencyQuestions = ((FeedbackGetCompetencyQuestions) item).getOutput();
						// Each fetched question is given the template's first question type, so
						// the type list grows by one per question. A null or empty result hides
						// the layout view instead.
						if(competencyQuestions!=null && competencyQuestions.size()>0){
							for(int i=0;i<competencyQuestions.size();i++){
								choosedFeedbackQuestionTypes.add(feedbackTemplateQuestionTypes.feedbackQuestionTypes.get(0));
							}
							adapter.setCompetencyQuestions(competencyQuestions,choosedFeedbackQuestionTypes,choosedCompetencies);
							adapter.setFeedbackTemplateQuestionTypes(feedbackTemplateQuestionTypes);
							adapter.notifyDataSetChanged();
						}else{
							findViewById(R.id.layout).setVisibility(View.GONE);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCacheData) {
						if (isFinishing() || isCacheData) 
							return;
						loading.setVisibility(View.GONE);
						CoacheeApp.showToast(R.string.get_data_failed);
					}
				});
	}

	// 查询用户已经确认的IDP的胜任特质
	private void queryIdpCompetencies(Guid idpId) {
		loading.setVisibility(View.VISIBLE);
		CoacheeGetFinishedIdpCompetencies item = new CoacheeGetFinishedIdpCompetencies(
				idpId, LanguageUtils.getLanguage(getResources()));
		// Uses the leader engine rather than the feedback engine used by the other queries.
		CoacheeApp.getLeaderEngine().invokeAsync(item,
				3,
				true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing()) {
							return;
						}
						loading.setVisibility(View.GONE);
						ArrayList<Competency> competencies = ((CoacheeGetFinishedIdpCompetencies) item)
								.getOutput();
						// A non-empty competency list starts the action queries; an empty one only
						// hides the loading view.
						if (competencies != null && competencies.size() > 0) {
							queryActionDatas(competencies);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCacheData) {
						// Unlike most handlers here, this one also reports failures of cached
						// data.
						if (isFinishing()) {
							return;
						}
						loading.setVisibility(View.GONE);
						CoacheeApp.showToast(R.string.get_data_failed);
					}

				});
	}

	// 查询已经确认的IDP行动项
	private void queryActionDatas(ArrayList<Competency> competencies) {
		// One actions request per competency, each for the current user.
		for (Competency competency : competencies) {
			queryActionData(competency.id, competency);
		}
	}

	/**
	 * competency is final so the callback can pair it with every returned action.
	 */
	private void queryActionData(Guid competencyId,final Competency competency) {
		loading.setVisibility(View.VISIBLE);
		CoacheeGetIdpCompetencyActions item = new CoacheeGetIdpCompetencyActions(
				UserConfiguration.getUserId(this), competencyId);
		CoacheeApp.getLeaderEngine().invokeAsync(item,
				0, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing()) {
							return;
						}
						loading.setVisibility(View.GONE);
						ArrayList<com.obrevan.leadergene.common.entity.Action> actions = ((CoacheeGetIdpCompetencyActions) item)
								.getOutput();
						if (actions != null && actions.size() > 0) {
							// The type and competency lists are cleared, then get one entry per
							// action: the template's first question type and this competency, so
							// all three lists reach the adapter at the same length.
							choosedFeedbackQuestionTypes.clear();
							idpCompetencies.clear();
							for (int i = 0; i < actions.size(); i++) {
								choosedFeedbackQuestionTypes.add(feedbackTemplateQuestionTypes.feedbackQuestionTypes
										.get(0));
								idpCompetencies.add(competency);
							}
							adapter.setFeedbackTemplateQuestionTypes(feedbackTemplateQuestionTypes);
							adapter.setActions(actions, choosedFeedbackQuestionTypes, idpCompetencies,0);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing() || isCacheData) {
							return;
						}
						loading.setVisibility(View.GONE);
						CoacheeApp.showToast(R.string.get_data_failed);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sort results are told apart by the result code SortActivity sets to the mode; the
		// reordered rows and their aligned question types come back together, so the index pairing
		// holds. Any other code pair, such as a cancelled return, matches no branch, so a null
		// data is never read.
		if (requestCode == SortRequest && resultCode == SelectionOfRespondents) {
			ArrayList<FeedbackItem> data2 = (ArrayList<FeedbackItem>) data
					.getSerializableExtra("Data");
			ArrayList<FeedbackQuestionType> feedbackQuestionTypes = (ArrayList<FeedbackQuestionType>) data
					.getSerializableExtra("QuestionData");
			adapter.setData(data2, feedbackQuestionTypes);
			adapter.notifyDataSetChanged();
		} else if (requestCode == SortRequest
				&& resultCode == FeedbackCompetency) {
			ArrayList<FeedbackCompetencyQuestion> competencyQuestions = (ArrayList<FeedbackCompetencyQuestion>) data
					.getSerializableExtra("Data");
			ArrayList<FeedbackQuestionType> feedbackQuestionTypes = (ArrayList<FeedbackQuestionType>) data
					.getSerializableExtra("QuestionData");
			// In the competency and IDP modes the third aligned list returns as well and also
			// replaces the field.
			choosedCompetencies = (ArrayList<Competency>) data.getSerializableExtra("ChoosedCompetencies");
			adapter.setCompetencyQuestions(competencyQuestions, feedbackQuestionTypes,choosedCompetencies);
			adapter.notifyDataSetChanged();
		} else if (requestCode == SortRequest
				&& resultCode == FeedbackIDP) {
			ArrayList<com.obrevan.leadergene.common.entity.Action> actions = (ArrayList<com.obrevan.leadergene.common.entity.Action>) data
					.getSerializableExtra("Data");
			ArrayList<FeedbackQuestionType> feedbackQuestionTypes = (ArrayList<FeedbackQuestionType>) data
					.getSerializableExtra("QuestionData");
			idpCompetencies = (ArrayList<Competency>) data.getSerializableExtra("IdpCompetencies");
			adapter.setActions(actions, feedbackQuestionTypes,idpCompetencies,1);
			adapter.notifyDataSetChanged();
		}else if (requestCode == FeedbackQuestionRequest
				&& resultCode == FeedbackQuestionResult) {
			// The picker answers with the full list of chosen types, which replaces the adapter's
			// list whole, for both the "all" and the per-row launch.
			ArrayList<FeedbackQuestionType> feedbackQuestionType = (ArrayList<FeedbackQuestionType>) data
					.getSerializableExtra("Data");
			adapter.setChoosedFeedbackQuestionTypes(feedbackQuestionType);
			adapter.notifyDataSetChanged();
		}
	}

	// 新建反馈
	public void createFeedback(FeedbackCreateInfo feedbackCreateInfo) {
		// Posts the assembled info; the content type header is set on the shared engine first.
		loading.setVisibility(View.VISIBLE);
		FeedbackCreateFeedback item = new FeedbackCreateFeedback(
				feedbackCreateInfo);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		CoacheeApp.getFeedbackEngine().setHeaders(headers);
		CoacheeApp.getFeedbackEngine().invokeAsync(item,
				3,
				true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCacheData) {
						if (isFinishing()) {
							return;
						}
						CreateFeedbackResult output = ((FeedbackCreateFeedback) item)
								.getOutput();
						// Only a statusCode of 1 counts as created. The new feedback's id, name
						// and expiry display are then handed back to the caller with RESULT_OK.
						// Any other code hides the loading view and shows a failure message.
						if (output.statusCode == 1) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.submit_succeed);
							Intent intent = new Intent();
							intent.putExtra("feedbackId", output.feedbackId);
							intent.putExtra("feedbackName", output.feedbackName);
							intent.putExtra("expireTimeDisplay",
									output.expireTimeDisplay);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.submit_failed);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCacheData) {
						// Any failure, cached or not, shows the network-failure message.
						if (isFinishing()) {
							return;
						}
						loading.setVisibility(View.GONE);
						CoacheeApp
								.showToast(R.string.add_reflection_failed_because_net);
					}

				});
	
	}

	private void showMultiChoiceItems() {
		// The dialog always opens with coach checked and manager unchecked, whatever was chosen
		// before.
		choice = new String[] { getString(R.string.open_to_coach),
				getString(R.string.open_to_manager) };

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.open_permission))
				.setMultiChoiceItems(choice, new boolean[]{true,false},
						new DialogInterface.OnMultiChoiceClickListener() {

							// Nothing happens per click; the checked states are read from the list
							// view on confirm.
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								
							}
						})
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads the checked state of row 0 (coach) and row 1 (manager)
								// from lv, then submits with type 0.
								if (lv.getCheckedItemPositions().get(0)) {
									openToCoach = true;
								} else {
									openToCoach = false;
								}
								if (lv.getCheckedItemPositions().get(1)) {
									openToManager = true;
								} else {
									openToManager = false;
								}
								CreateSubmitData(0);
							}
						})
				.setNegativeButton(getString(R.string.cancel), null)
				.create();
		// lv is taken after create and before show; the confirm listener reads it, so it is set
		// before any click can happen.
		lv = alertDialog.getListView();
		alertDialog.show();
	}

	private ListView lv;

	// 点击提交或预览
	public void CreateSubmitData(int type) {
		// Both flags are reset on each call so an earlier failed attempt cannot block this one.
		questionIsNull = false;
		questionnairIsNull = false;
		FeedbackCreateInfo feedbackCreateInfo = new FeedbackCreateInfo();
		feedbackCreateInfo.feedbackBaseInfo.creatorId = UserConfiguration
				.getUserId(activity);
		feedbackCreateInfo.feedbackBaseInfo.creatorRole = Role.coachee;
		feedbackCreateInfo.feedbackBaseInfo.openToCoach = openToCoach;
		feedbackCreateInfo.feedbackBaseInfo.openToManager = openToManager;
		// questionCount is the size of the mode's row list.
		if (key == SelectionOfRespondents) {
			feedbackCreateInfo.feedbackBaseInfo.questionCount = adapter.getData()
					.size();
		} else if (key == FeedbackCompetency) {
			feedbackCreateInfo.feedbackBaseInfo.questionCount = adapter
					.getCompetencyQuestions().size();
		} else if (key == FeedbackIDP) {
			feedbackCreateInfo.feedbackBaseInfo.questionCount = adapter
					.getActions().size();
		} else if (key == FeedbackCreation) {
			feedbackCreateInfo.feedbackBaseInfo.questionCount = adapter.getData()
					.size();
		}
		// The creator is also recorded as the respondent, with id and name from the stored user
		// configuration.
		feedbackCreateInfo.feedbackBaseInfo.respondentId = UserConfiguration
				.getUserId(activity);
		feedbackCreateInfo.feedbackBaseInfo.respondentName = UserConfiguration
				.getUserName(activity);
		feedbackCreateInfo.feedbackBaseInfo.templateId = templateId;

		// Joins the rows' competency names with commas, skipping null names. Example: names
		// Listening, null, Coaching give "Listening,Coaching,", and the trailing comma is cut to
		// "Listening,Coaching"; with no names the result is an empty string.
		if (key == FeedbackCompetency) {
			String competencies = "";
			for (Competency competency : adapter.getChoosedCompetencies()) {
				if (competency.localizations_Name != null){
					competencies += competency.localizations_Name + ",";
				}
			}
			feedbackCreateInfo.feedbackBaseInfo.competencies = competencies.isEmpty() ? ""
					: competencies.substring(0, competencies.length() - 1);
		} else if (key == FeedbackIDP) {
			String competencies = "";
			// IDP mode joins names the same way, one name per action row, so a competency appears
			// once for each of its actions.
			for (Competency competency : adapter.getIdpCompetencies()) {
				if (competency.localizations_Name != null)
					competencies += competency.localizations_Name + ",";
			}
			feedbackCreateInfo.feedbackBaseInfo.competencies = competencies.isEmpty() ? ""
					: competencies.substring(0, competencies.length() - 1);
		}else{
			feedbackCreateInfo.feedbackBaseInfo.competencies = "";
		}

		if (key == SelectionOfRespondents) {
			int i = 0;
			if (adapter.getData() == null || adapter.getData().size() == 0) {
				questionnairIsNull = true;
			} else {
				// Respondent rows keep their own position. Type id and kind come from the chosen
				// type at the same index, so that list must be at least as long as the rows.
				for (FeedbackItem item : adapter.getData()) {
					FeedbackCreateItem feedbackCreateItem = new FeedbackCreateItem();
					feedbackCreateItem.position = item.position;
					feedbackCreateItem.title = item.title;
					feedbackCreateItem.questionTypeId = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionTypeId;
					feedbackCreateItem.questionKind = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionKind;
					feedbackCreateInfo.feedbackCreateItem.add(feedbackCreateItem);
					i++;
					if (item.title == null || item.title.trim().equals("")) {
						questionIsNull = true;
					}
					if(feedbackCreateItem.questionTypeId==null ||feedbackCreateItem.questionTypeId.isEmpty()){
						questionIsNull = true;
					}
				}
			}
			// The row count is saved to preferences whether or not validation passes.
			setQuestionCount(activity, adapter.getData().size());
		} else if (key == FeedbackCompetency) {
			int i = 0;
			if (adapter.getCompetencyQuestions() == null || adapter.getCompetencyQuestions().size() == 0) {
				questionnairIsNull = true;
			} else {
				for (FeedbackCompetencyQuestion item : adapter
						.getCompetencyQuestions()) {
					FeedbackCreateItem feedbackCreateItem = new FeedbackCreateItem();
					// Competency and IDP rows use their zero-based index as position, so the third
					// question gets 2.
					feedbackCreateItem.position = i;
					feedbackCreateItem.title = item.mixture;
					feedbackCreateItem.questionTypeId = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionTypeId;
					feedbackCreateItem.questionKind = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionKind;
					feedbackCreateInfo.feedbackCreateItem.add(feedbackCreateItem);
					i++;
					if (item.mixture == null || item.mixture.trim().equals("")) {
						questionIsNull = true;
					}
					if(feedbackCreateItem.questionTypeId==null ||feedbackCreateItem.questionTypeId.isEmpty()){
						questionIsNull = true;
					}
				}
			}
			setQuestionCount(activity, adapter.getCompetencyQuestions().size());
		} else if (key == FeedbackIDP) {
			int i = 0;
			if (adapter.getActions() == null || adapter.getActions().size() == 0) {
				questionnairIsNull = true;
			} else {
				for (com.obrevan.leadergene.common.entity.Action item : adapter.getActions()) {
					FeedbackCreateItem feedbackCreateItem = new FeedbackCreateItem();
					feedbackCreateItem.position = i;
					feedbackCreateItem.title = item.mixture;
					feedbackCreateItem.questionTypeId = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionTypeId;
					feedbackCreateItem.questionKind = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionKind;
					feedbackCreateInfo.feedbackCreateItem.add(feedbackCreateItem);
					if (item.mixture == null || item.mixture.trim().equals("")) {
						questionIsNull = true;
					}
					if (feedbackCreateItem.questionTypeId == null
							|| feedbackCreateItem.questionTypeId.isEmpty()){
						questionIsNull = true;
					}
					i++;
				}
			}
			setQuestionCount(activity, adapter.getActions().size());
		} else if (key == FeedbackCreation) {
			int i = 0;
			if (adapter.getData() == null || adapter.getData().size() == 0) {
				questionnairIsNull = true;
			} else {
				for (FeedbackItem item : adapter.getData()) {
					FeedbackCreateItem feedbackCreateItem = new FeedbackCreateItem();
					// Creation rows, like respondent rows, keep the position stored on each item.
					feedbackCreateItem.position = item.position;
					feedbackCreateItem.title = item.title;
					feedbackCreateItem.questionTypeId = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionTypeId;
					feedbackCreateItem.questionKind = adapter
							.getChoosedFeedbackQuestionTypes().get(i).questionKind;
					feedbackCreateInfo.feedbackCreateItem.add(feedbackCreateItem);
					if (item.title == null || item.title.trim().equals("")) {
						questionIsNull = true;
					}
					if (feedbackCreateItem.questionTypeId == null
							|| feedbackCreateItem.questionTypeId.isEmpty()){
						questionIsNull = true;
					}
					i++;
				}
			}
			setQuestionCount(activity, adapter.getData().size());
		}

		// Type 0 submits and any other value previews; both report an empty questionnaire before a
		// blank question.
		if (type == 0) {
			if (questionnairIsNull) {
				DialogUtils.showAlertDialog(this,
						R.string.questionnair_isnull_tip);
			} else if (questionIsNull) {
				DialogUtils.showAlertDialog(this, R.string.has_null_tip);
			} else {
				createFeedback(feedbackCreateInfo);
			}
		} else {
			if (questionnairIsNull) {
				DialogUtils.showAlertDialog(this,
						R.string.questionnair_isnull_tip);
			} else if (questionIsNull) {
				DialogUtils.showAlertDialog(this, R.string.has_null_tip);
			} else {
				Intent intent = new Intent(activity,
						FeedbackPreviewActivity.class);
				intent.putExtra("Type", "SubmitBefor");
				intent.putExtra("feedbackCreateInfo", feedbackCreateInfo);
				startActivity(intent);
			}

		}
	}

	/**
	 * Opens the picker in "part" mode for the row at pos; the answer comes back to the live
	 * instance's onActivityResult. Returns without doing anything when no instance is alive.
	 */
	public static void startFeedbackQuestionTypeActivity(int pos,
			ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes,
			ArrayList<FeedbackQuestionType> feedbackQuestionTypes) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, FeedbackQuestionTypes.class);
		intent.putExtra("type", "part");
		intent.putExtra("position", pos);
		intent.putExtra("choosedFeedbackQuestionTypes",
				choosedFeedbackQuestionTypes);
		intent.putExtra("feedbackQuestionTypes", feedbackQuestionTypes);
		activity.startActivityForResult(intent, FeedbackQuestionRequest);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so a newer instance created before
		// this one is destroyed keeps its reference.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The screen closes only after the user confirms the dialog.
		DialogUtils.showAlertDialog(this, R.string.add_reflection_back_msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	// 获取题目数量
	public static int getQuestionCount(Context context) {
		// Reads the count last saved by setQuestionCount from the private "questionCount"
		// preferences; 0 when nothing was saved.
		SharedPreferences pref = context.getSharedPreferences("questionCount",
				Context.MODE_PRIVATE);
		return pref.getInt("count", 0);
	}

	// 保存题目数量
	public static void setQuestionCount(Context context, int count) {
		SharedPreferences setting = context.getSharedPreferences(
				"questionCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("count", count);
		// commit writes synchronously, so a read right after returns the new count.
		editor.commit();
	}

	private String getBracket(int side) {
		// Side 0 gives the opening bracket and any other value the closing one: the 【 】 pair when
		// the language is simplified Chinese, square brackets otherwise.
		if (Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils
				.getLanguage(getResources()))) {
			return side == 0 ? "【" : "】";
		} else {
			return side == 0 ? "[" : "]";
		}
	}
}
