/*
 * Backs a list of editable questionnaire rows whose source list is picked by a mode key fixed at
 * construction: feedback items in two modes, competency questions in a third, and plan actions in
 * a fourth. Each row is tied to the FeedbackQuestionType at the same index in
 * choosedFeedbackQuestionTypes, and the competency and plan modes also keep a Competency list at
 * matching indices, so every insert, copy and removal changes all of these lists at the same
 * index. getView builds each row and writes EditText edits back into the backing objects. It
 * starts FeedbackQuestionTypes for a result to change a row's answer type, and its "more" icon
 * opens doPickAction to delete, copy or insert rows. Callers load data through the setters and
 * read the edited lists back through the getters.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadergene.common.entity.FeedbackItem;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackQuestionTypes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Index alignment is the core rule here: for a given position, the row entry, its answer type and
 * (in the competency or plan mode) its competency must sit at the same index in their lists, or
 * getView and doPickAction read mismatched data or go out of bounds.
 */
public class EditQuestionnaireAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	//自我评价问题列表
	private ArrayList<FeedbackItem> feedbackItems = new ArrayList<FeedbackItem>();
	//我的竞争力问题列表
	private ArrayList<FeedbackCompetencyQuestion> competencyQuestions = new ArrayList<FeedbackCompetencyQuestion>();
	/**
	 * Supplies the full set of answer types that the picker activity offers; only its
	 * feedbackQuestionTypes field is read, when a row's type area is tapped.
	 */
	private FeedbackTemplateQuestionTypes feedbackTemplateQuestionTypes = new FeedbackTemplateQuestionTypes();
	//回答类型
	private ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes = new ArrayList<FeedbackQuestionType>();
	//选中的竞争力列表
	private ArrayList<Competency> choosedCompetencies =  new ArrayList<Competency>();
	//改善提高问题列表
	private ArrayList<Action> actions = new ArrayList<Action>();
	private ArrayList<Competency> idpCompetencies = new ArrayList<Competency>();
	
	/**
	 * Holds one of the four mode constants below; any other value makes getCount return 0 and
	 * getItem return null, so the list shows nothing.
	 */
	private int key = 0;
	/**
	 * These are final ints with constant initializers, which lets them serve as case labels in the
	 * switch statements in getView and the text watcher.
	 */
	private final int SelectionOfRespondents = 1000;
	//选择竞争力
	private final int FeedbackCompetency = 1001;
	//创建计划
	private final int FeedbackIDP = 1002;
	
	private final int FeedbackCreation = 1003;
	/**
	 * Request code for the answer-type picker; the hosting Activity receives the result and must
	 * apply it at the position extra that was sent.
	 */
	private static final int FeedbackQuestionRequest = 2001;
	
	/**
	 * The context doubles as the host for startActivityForResult, so it must be an Activity or the
	 * cast in the type-area listener fails.
	 */
	public EditQuestionnaireAdapter(Context context, int key){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.key = key;
	}
	
	//自我评价问题列表
	public void setData(ArrayList<FeedbackItem> feedbackItems, 
			ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes){
		
		// Both lists are stored by reference, so edits made through the rows change the caller's
		// own FeedbackItem objects and lists.
		this.feedbackItems = feedbackItems;
		this.choosedFeedbackQuestionTypes = choosedFeedbackQuestionTypes;
		
		notifyDataSetChanged();
	}
	
	public ArrayList<FeedbackItem> getData(){
		return feedbackItems;
	}
	
	public ArrayList<FeedbackCompetencyQuestion> getCompetencyQuestions(){ 
		return competencyQuestions;
	}
	
	/**
	 * Unlike setData, this does not call notifyDataSetChanged, so the caller must refresh the list
	 * itself; all three lists must be the same length and index-aligned.
	 */
	public void setCompetencyQuestions(ArrayList<FeedbackCompetencyQuestion> competencyQuestions, ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes, ArrayList<Competency> choosedCompetencies){
		this.competencyQuestions = competencyQuestions;
		this.choosedCompetencies = choosedCompetencies; 
		this.choosedFeedbackQuestionTypes = choosedFeedbackQuestionTypes;
	}
	
	public ArrayList<Action> getActions(){
		return actions;
	}
	

	/**
	 * Type 0 merges by action id and Type 1 replaces all three lists; any other Type only
	 * refreshes. Example merge: held ids [A, B], incoming [A, C] with competencies [c1, c2] and
	 * types [t1, t2]; A matches and is skipped, C is not found, so C, c2 and t2 are appended,
	 * giving [A, B, C].
	 */
	public void setActions(ArrayList<Action> actions, ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes, ArrayList<Competency> idpCompetencies, int Type){
		if(Type == 0){
			// The actions field starts as an empty list, so the first merge copies the incoming
			// lists in whole through addAll.
			if(this.actions == null || this.actions.size() == 0){
				this.actions.addAll(actions);
				this.idpCompetencies.addAll(idpCompetencies);
				this.choosedFeedbackQuestionTypes.addAll(choosedFeedbackQuestionTypes);
			}else{
				// m is read once before the loop, so entries appended during this call are not
				// compared against later incoming ones; two incoming actions with the same new id
				// are both added.
				for(int i = 0, j = 0, m = this.actions.size(), n = actions.size(); i < n; i ++){
					for(j = 0; j < m; j ++){
						// Calls equals on each held action's id, so every held action needs a
						// non-null id when a merge runs.
						if(this.actions.get(j).id.equals(actions.get(i).id)){
							break;
						}
					}
					
					// j reaches m only when the inner loop ran through all held actions without a
					// break, meaning no held action has this id.
					if(j == m){
						this.actions.add(actions.get(i));
						this.idpCompetencies.add(idpCompetencies.get(i));
						this.choosedFeedbackQuestionTypes.add(choosedFeedbackQuestionTypes.get(i));
					}
				}
			}
		}else if(Type == 1){
			// The previously held list is emptied before the swap, so anyone who kept it from an
			// earlier getActions call now sees it empty.
			this.actions.clear();
			
			this.actions = actions;
			this.idpCompetencies = idpCompetencies;
			this.choosedFeedbackQuestionTypes = choosedFeedbackQuestionTypes;
		}
		
		notifyDataSetChanged();
	}
	
	public FeedbackTemplateQuestionTypes getFeedbackTemplateQuestionTypes(){
		return feedbackTemplateQuestionTypes; 
	}
	
	public void setFeedbackTemplateQuestionTypes(FeedbackTemplateQuestionTypes feedbackTemplateQuestionTypes){
		this.feedbackTemplateQuestionTypes = feedbackTemplateQuestionTypes;
	}
	
	public ArrayList<FeedbackQuestionType> getChoosedFeedbackQuestionTypes(){
		return choosedFeedbackQuestionTypes;
	}
	
	/**
	 * Empties the old list object before swapping in the new one, and does not refresh the view.
	 */
	public void setChoosedFeedbackQuestionTypes(ArrayList<FeedbackQuestionType> choosedFeedbackQuestionTypes){
		this.choosedFeedbackQuestionTypes.clear();
		this.choosedFeedbackQuestionTypes = choosedFeedbackQuestionTypes;
	}
	
	public ArrayList<Competency> getChoosedCompetencies(){
		return choosedCompetencies;
	}
	
	public ArrayList<Competency> getIdpCompetencies(){
		return idpCompetencies;
	}
	
	 
	@Override
	public int getCount() { 
		// Both feedback-item modes count the same list; the competency and plan modes count their
		// own lists.
		if(key == SelectionOfRespondents){
			return feedbackItems.size();
		}else if(key == FeedbackCompetency){
			return competencyQuestions.size();
		}else if(key == FeedbackIDP){
			return actions.size();
		}else if(key == FeedbackCreation){
			return feedbackItems.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(key == SelectionOfRespondents){
			return feedbackItems.get(position);
		}else if(key == FeedbackCompetency){
			return competencyQuestions.get(position);
		}else if(key == FeedbackIDP){
			return actions.get(position);
		}else if(key == FeedbackCreation){
			return feedbackItems.get(position);
		}else{
			return null;
		}
		
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id does not stay with its entry after an insert or delete
		// shifts the rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each EditText gets
		// exactly one TextWatcher bound to its own position; reusing views would stack watchers
		// that write into other rows.
		Holder holder = new Holder();
		 
		convertView = inflater.inflate(R.layout.list_item_edit_qestionnaire, null);
		 
        holder.titleIndex = (TextView)convertView.findViewById(R.id.titleIndex);
        holder.title = (EditText)convertView.findViewById(R.id.title);
        holder.typelayout = (LinearLayout)convertView.findViewById(R.id.typelayout);
        holder.type = (TextView)convertView.findViewById(R.id.type);
        holder.more = (ImageView)convertView.findViewById(R.id.more);
         
        convertView.setTag(holder);
         
		switch (key) {
		case SelectionOfRespondents:
			{	
				FeedbackItem feedbackItem = feedbackItems.get(position);
				holder.title.setText(feedbackItem.title);
				// Reads the answer type at the same index, so choosedFeedbackQuestionTypes must be
				// at least as long as feedbackItems.
				holder.type.setText(choosedFeedbackQuestionTypes.get(position).name);
			}
			
			break;
		case FeedbackCompetency:
			{	
				FeedbackCompetencyQuestion competencyQuestion = competencyQuestions.get(position);
				if(competencyQuestion.mixture != null || (competencyQuestion.name != null && competencyQuestion.name.length() != 0)){
					if(competencyQuestion.mixture == null){
						competencyQuestion.mixture = new StringBuilder(getBracket(0))
								.append(choosedCompetencies.get(position).localizations_Name)
								.append(getBracket(1))
								.append(competencyQuestion.name)
								.toString();
						
						holder.title.setText(competencyQuestion.mixture);
					}else{
						holder.title.setText(competencyQuestion.mixture);
					}
				}else{
					holder.title.setText("");
				}
				
				holder.type.setText(choosedFeedbackQuestionTypes.get(position).name);
			}
			 
			break;
		case FeedbackIDP:
			{	
				Action action = actions.get(position);
				// Builds four labeled lines (competency, action, when, description), each label
				// taken from string resources and wrapped in brackets; a null action, when or
				// comment leaves that line's value empty. For example, competency "Delegation"
				// with action "Weekly sync" and no when gives "[label]Delegation\n[label]Weekly
				// sync\n[label]\n[label]..." with the comment last.
				if(action.mixture != null || (action.action != null || action.comment != null || action.when != null)){
					if(action.mixture == null){
						action.mixture = new StringBuilder(getBracket(0))
								.append(context.getString(R.string.competency))
								.append(getBracket(1))
								.append(idpCompetencies.get(position).localizations_Name)
								.append("\n")
								
								.append(getBracket(0))
								.append(context.getString(R.string.add_action_name))
								.append(getBracket(1))
								.append(action.action != null ? action.action : "")
								.append("\n")
								
								.append(getBracket(0))
								.append(context.getString(R.string.add_action_when))
								.append(getBracket(1))
								.append(action.when != null ? action.when : "")
								.append("\n")
								
								.append(getBracket(0))
								.append(context.getString(R.string.add_action_description))
								.append(getBracket(1))
								.append(action.comment != null ? action.comment : "")
								.toString();
						
						holder.title.setText(action.mixture);
					}else{
						holder.title.setText(action.mixture);
					}
				}else{
					holder.title.setText("");
				}
				
				holder.type.setText(choosedFeedbackQuestionTypes.get(position).name);
			}
			
			break;
		case FeedbackCreation:
			{		 
				FeedbackItem feedbackItem = feedbackItems.get(position);
				holder.title.setText(feedbackItem.title);
				holder.type.setText(choosedFeedbackQuestionTypes.get(position).name);
			}
			
			break;
		default:
			break;
		}
		
		// The click and text listeners below capture pos, so each row's callbacks act on the index
		// it had when it was built; any later insert or delete needs notifyDataSetChanged to
		// rebuild rows with fresh indices.
		final int pos = position;
		  
		// Numbering is 1-based: position 0 shows "No.1", or 第1题 in simplified Chinese.
		holder.titleIndex.setText(getIndex(position + 1));
		holder.typelayout.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				// The picker gets the row position plus both the current per-row types and the
				// full type list; it works in "part" mode, and its result returns to the host
				// Activity under FeedbackQuestionRequest.
				Intent intent = new Intent(context, FeedbackQuestionTypes.class);
				 
				intent.putExtra("type", "part");
				intent.putExtra("position", pos);
				intent.putExtra("choosedFeedbackQuestionTypes", choosedFeedbackQuestionTypes);
				intent.putExtra("feedbackQuestionTypes", feedbackTemplateQuestionTypes.feedbackQuestionTypes);
				((Activity)context).startActivityForResult(intent, FeedbackQuestionRequest);
			}
		});
		
		holder.more.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				doPickAction(pos);
			} 
		});
		
		// The watcher is attached after setText above has filled the field, so filling the row
		// does not trigger a write-back; only user edits do.
		holder.title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				switch (key) {
				case SelectionOfRespondents:
					feedbackItems.get(pos).title = s.toString();
				 
					break;
				case FeedbackCompetency: 
					// In the competency and plan modes, edits go only into mixture, so name,
					// action, when and comment keep their earlier values.
					competencyQuestions.get(pos).mixture = s.toString();
					
					break;
				case FeedbackIDP:  
					actions.get(pos).mixture = s.toString();
					
					break;
				case FeedbackCreation:
					feedbackItems.get(pos).title = s.toString();
					
					break;
				default:
					break;
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Stored as the row's tag but never read back, since getView inflates a fresh row each time.
	 */
	class Holder{
		TextView titleIndex;
		EditText title;
		LinearLayout typelayout;
		TextView type;
		ImageView more;
	}

	/**
	 * 弹出操作界面 (刪除-复制-添加)
	 */
	public void doPickAction(final int pos) {
 
		// The dialog is built in a light-themed wrapper of the adapter's context.
		final Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		
		String close = context.getString(R.string.question_close);
		String copy = context.getString(R.string.question_copy);
		String add = context.getString(R.string.question_add);
		String cancel = context.getString(R.string.cancel);
		
		// The order of this array decides the which values handled below: 0 deletes, 1 copies, 2
		// inserts and 3 cancels.
		String[] choices = { close, copy, add, cancel};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.operation);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before the list changes, whatever choice was made.
				dialog.dismiss();
				
				switch (which) {
				case 0: 
					//删除操作
					if(key == SelectionOfRespondents){
						feedbackItems.remove(pos);
						choosedFeedbackQuestionTypes.remove(pos);
						notifyDataSetChanged();
					}else if(key == FeedbackCompetency){
						competencyQuestions.remove(pos);
						choosedCompetencies.remove(pos);
						choosedFeedbackQuestionTypes.remove(pos);
						notifyDataSetChanged();
					}else if(key == FeedbackIDP){
						actions.remove(pos);
						idpCompetencies.remove(pos);
						choosedFeedbackQuestionTypes.remove(pos);
						notifyDataSetChanged();
					}else if(key == FeedbackCreation){
						feedbackItems.remove(pos);
						choosedFeedbackQuestionTypes.remove(pos);
						notifyDataSetChanged();
					}
					break;

				case 1:
					//复制操作
					if(key == SelectionOfRespondents){
						// A copy builds a new item from the source's fields and inserts it just
						// after the source; only the copy's position is set to the source's plus
						// one, and later entries keep their position values.
						FeedbackItem feedbackItem = new FeedbackItem();
						feedbackItem.feedbackId = feedbackItems.get(pos).feedbackId;
						feedbackItem.position = feedbackItems.get(pos).position + 1;
						feedbackItem.questionKind = feedbackItems.get(pos).questionKind;
						feedbackItem.title = feedbackItems.get(pos).title;
						
						FeedbackQuestionType feedbackQuestionType = new FeedbackQuestionType();
						feedbackQuestionType.questionTypeId = choosedFeedbackQuestionTypes.get(pos).questionTypeId;
						feedbackQuestionType.name = choosedFeedbackQuestionTypes.get(pos).name;
						feedbackQuestionType.position = choosedFeedbackQuestionTypes.get(pos).position;
						feedbackQuestionType.isDefault = choosedFeedbackQuestionTypes.get(pos).isDefault;
						feedbackQuestionType.questionKind = choosedFeedbackQuestionTypes.get(pos).questionKind;
						
						feedbackItems.add(pos + 1, feedbackItem);
						choosedFeedbackQuestionTypes.add(pos + 1, feedbackQuestionType);
						notifyDataSetChanged();
					}else if(key == FeedbackCompetency){
						FeedbackCompetencyQuestion competencyQuestion = new FeedbackCompetencyQuestion();
						competencyQuestion.competencyId = competencyQuestions.get(pos).competencyId;
						competencyQuestion.competencyQuestionId = competencyQuestions.get(pos).competencyQuestionId;
						competencyQuestion.name = competencyQuestions.get(pos).name;
						// The cached mixture is copied as well, so the duplicate row shows exactly
						// the source's current text, including any user edits.
						competencyQuestion.mixture = competencyQuestions.get(pos).mixture;
						competencyQuestion.description = competencyQuestions.get(pos).description;
						competencyQuestion.position = competencyQuestions.get(pos).position + 1;
						
						Competency competency = new Competency();
						competency.id = choosedCompetencies.get(pos).id;
						// The actions reference is shared, so the copied Competency and its source
						// point to the same actions object.
						competency.actions = choosedCompetencies.get(pos).actions;
						competency.coacheeIdpId = choosedCompetencies.get(pos).coacheeIdpId;
						competency.competencyId = choosedCompetencies.get(pos).competencyId;
						competency.score = choosedCompetencies.get(pos).score;
						competency.localizations_Id = choosedCompetencies.get(pos).localizations_Id;
						competency.localizations_LanguageId = choosedCompetencies.get(pos).localizations_LanguageId;
						competency.localizations_Name = choosedCompetencies.get(pos).localizations_Name;
						competency.localizations_Description = choosedCompetencies.get(pos).localizations_Description;
						competency.position = choosedCompetencies.get(pos).position + 1;
						competency.isChoose = choosedCompetencies.get(pos).isChoose;
						
						FeedbackQuestionType feedbackQuestionType = new FeedbackQuestionType();
						feedbackQuestionType.questionTypeId = choosedFeedbackQuestionTypes.get(pos).questionTypeId;
						feedbackQuestionType.name = choosedFeedbackQuestionTypes.get(pos).name;
						feedbackQuestionType.position = choosedFeedbackQuestionTypes.get(pos).position;
						feedbackQuestionType.isDefault = choosedFeedbackQuestionTypes.get(pos).isDefault;
						feedbackQuestionType.questionKind = choosedFeedbackQuestionTypes.get(pos).questionKind;
						
						competencyQuestions.add(pos + 1, competencyQuestion);
						choosedCompetencies.add(pos + 1, competency);
						choosedFeedbackQuestionTypes.add(pos + 1, feedbackQuestionType);
						notifyDataSetChanged();
					}else if(key == FeedbackIDP){
						Action action = new Action();
						action.id = actions.get(pos).id;
						action.competencyId = actions.get(pos).competencyId;
						action.action = actions.get(pos).action;
						action.when = actions.get(pos).when;
						action.comment = actions.get(pos).comment;
						action.mixture = actions.get(pos).mixture;
						
						Competency competency = new Competency();
						competency.id = idpCompetencies.get(pos).id;
						competency.actions = idpCompetencies.get(pos).actions;
						competency.coacheeIdpId = idpCompetencies.get(pos).coacheeIdpId;
						competency.competencyId = idpCompetencies.get(pos).competencyId;
						competency.score = idpCompetencies.get(pos).score;
						competency.localizations_Id = idpCompetencies.get(pos).localizations_Id;
						competency.localizations_LanguageId = idpCompetencies.get(pos).localizations_LanguageId;
						competency.localizations_Name = idpCompetencies.get(pos).localizations_Name;
						competency.localizations_Description = idpCompetencies.get(pos).localizations_Description;
						competency.position = idpCompetencies.get(pos).position + 1;
						competency.isChoose = idpCompetencies.get(pos).isChoose;
						  
						actions.add(pos + 1, action);
						idpCompetencies.add(pos + 1, competency);
						// Unlike the other modes, this inserts the same FeedbackQuestionType
						// object at both pos and pos + 1, so changing a field on one also changes
						// the other row's type.
						choosedFeedbackQuestionTypes.add(pos + 1, choosedFeedbackQuestionTypes.get(pos));
						
						notifyDataSetChanged();
					}else if(key == FeedbackCreation){
						FeedbackItem feedbackItem = new FeedbackItem();
						feedbackItem.feedbackId = feedbackItems.get(pos).feedbackId;
						feedbackItem.position = feedbackItems.get(pos).position + 1;
						feedbackItem.questionKind = feedbackItems.get(pos).questionKind;
						feedbackItem.title = feedbackItems.get(pos).title;
						
						FeedbackQuestionType feedbackQuestionType = new FeedbackQuestionType();
						feedbackQuestionType.questionTypeId = choosedFeedbackQuestionTypes.get(pos).questionTypeId;
						feedbackQuestionType.name = choosedFeedbackQuestionTypes.get(pos).name;
						feedbackQuestionType.position = choosedFeedbackQuestionTypes.get(pos).position;
						feedbackQuestionType.isDefault = choosedFeedbackQuestionTypes.get(pos).isDefault;
						feedbackQuestionType.questionKind = choosedFeedbackQuestionTypes.get(pos).questionKind;
						
						feedbackItems.add(pos + 1, feedbackItem);
						choosedFeedbackQuestionTypes.add(pos + 1, feedbackQuestionType);
						notifyDataSetChanged();
					}
					break;
				case 2:
					//添加操作
					if(key == SelectionOfRespondents){
						// Insert puts a blank entry at pos, so the new row appears above the
						// tapped row and pushes it down one place.
						feedbackItems.add(pos, new FeedbackItem());
						choosedFeedbackQuestionTypes.add(pos, new FeedbackQuestionType());
						notifyDataSetChanged();
					}else if(key == FeedbackCompetency){
						FeedbackCompetencyQuestion competencyQuestion = new FeedbackCompetencyQuestion();
						// Only the competency mode stamps pos into the position field of the new
						// question, type and competency.
						competencyQuestion.position = pos;
						competencyQuestions.add(pos, competencyQuestion);
						
						FeedbackQuestionType feedbackQuestionType = new FeedbackQuestionType();
						feedbackQuestionType.position = pos;
						choosedFeedbackQuestionTypes.add(pos, feedbackQuestionType);
						
						Competency competency = new Competency();
						competency.position = pos;
						choosedCompetencies.add(pos, competency);
						notifyDataSetChanged();
					}else if(key == FeedbackIDP){
						actions.add(pos, new Action());
						idpCompetencies.add(pos, new Competency());
						choosedFeedbackQuestionTypes.add(pos, new FeedbackQuestionType());
						
						notifyDataSetChanged();
					}else if(key == FeedbackCreation){
						feedbackItems.add(pos, new FeedbackItem());
						choosedFeedbackQuestionTypes.add(pos, new FeedbackQuestionType());
						notifyDataSetChanged();
					}
					break;
				// Cancel does nothing beyond the dismiss above.
				case 3:
					break;
				}
			}
		});

		final AlertDialog alert = builder.create();
		// Tapping outside the dialog closes it with no change, the same as choosing cancel.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * side 0 gives the opening bracket and any other value the closing one. Full-width brackets
	 * are used only when the language is simplified Chinese.
	 */
	private String getBracket(int side){
		if(Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(context.getResources()))){
			return side == 0 ? "【" : "】";
		}else{
			return side == 0 ? "[" : "]";
		}
	}
	
	/**
	 * Index 3 gives 第3题 in simplified Chinese and "No.3" otherwise.
	 */
	private String getIndex(int index){
		if(Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(context.getResources()))){
			return new StringBuilder("第").append(index).append("题").toString();
		}else{
			return new StringBuilder("No.").append(index).toString();
		}
	}
 
}
