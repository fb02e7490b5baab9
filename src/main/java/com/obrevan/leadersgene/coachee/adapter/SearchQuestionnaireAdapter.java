/*
 * Feeds a list view with feedback questionnaires, each row showing name, a finished marker,
 * submission count, a "shared by" label and the date part of the creation time. setData replaces
 * the backing list, addData appends to it, and getView binds recycled rows through a cached
 * Holder. getShareText builds the "shared by" label in Simplified Chinese or English depending on
 * the app's resource language, coloring only the creator name.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchQuestionnaireAdapter extends BaseAdapter{
	private ArrayList<Feedback> feedbacks;
	private LayoutInflater inflater;
	private Context context;

	public SearchQuestionnaireAdapter(Context context) {
		feedbacks = new ArrayList<Feedback>();
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * Stores the caller's list itself, so addData later appends into that same list.
	 */
	public void setData(ArrayList<Feedback> feedbacks) {
		this.feedbacks = feedbacks;
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Feedback> feedbacks) {
		this.feedbacks.addAll(feedbacks);
		notifyDataSetChanged();
	}
	
	public ArrayList<Feedback> getData(){
		return feedbacks;
	}
	
	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Lookups happen once per new row; recycled rows take their Holder from the tag.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_coachee_feedback, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.state = (TextView)convertView.findViewById(R.id.state);
			holder.submitCount = (TextView)convertView.findViewById(R.id.submitCount);
			holder.creatorName = (TextView)convertView.findViewById(R.id.creatorName);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Feedback feedback = feedbacks.get(position);
		holder.name.setText(feedback.name);
		// A false status means the questionnaire is finished and shows the finished label; true
		// hides it.
		if (!feedback.status) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(R.string.feedback_finished);
		}else {
			holder.state.setVisibility(View.GONE);
		}
		// The count sits between two string resources: a count of 3 reads as question_filled, " 3
		// ", then question_filled1.
		holder.submitCount.setText(context.getString(R.string.question_filled)+" "+feedback.submitCount+" "+ context.getString(R.string.question_filled1));;
		// The label is cleared for unshared items so a recycled row never keeps the previous
		// creator. For an unknown role getShareText returns null, which TextView shows as empty
		// text.
		if (feedback.isShared) {
			holder.creatorName.setText(getShareText(feedback.creatorRole, feedback.creatorName));
		}else {
			holder.creatorName.setText("");
		}
		// Keeps only the text before the first space, so "X Y" shows "X"; a value with no space is
		// shown whole, and null throws.
		holder.time.setText(feedback.createdTimeDisplay.split(" ")[0]);
		return convertView;
	}
	
	/**
	 * Builds the "shared by" text with only the creator name coloured. The span starts after the
	 * prefix and one space and ends after the name. For "Shared by Coach abc" that is 15 + 1 = 16
	 * up to 19. creatorName must be non-null. A role other than the Role constants returns null.
	 */
	private SpannableString getShareText(int role, String creatorName) {
		SpannableString sp = null;
		// Any language other than Simplified Chinese falls to the English branch.
		if (Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(context.getResources()))) {
			if (role == Role.coachee) {
				// In the Chinese strings the name sits between a role prefix and a trailing word;
				// the span starts after prefix plus space, e.g. a two-character prefix gives start
				// 3 and a four-character one gives start 5.
				sp = new SpannableString("学员" + " " + creatorName + " "+ "分享");
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), ("学员" + " ").length(), ("学员" + " ").length() + creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (role == Role.coach) {
				sp = new SpannableString("教练" + " " + creatorName + " "+ "分享");
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), ("教练" + " ").length(), ("教练" + " ").length() + creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (role == Role.manager) {
				sp = new SpannableString("直属经理" + " " + creatorName + " " + "分享");
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), ("直属经理" + " ").length(), ("直属经理" + " ").length() + creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else {
			if (role == Role.coachee) {
				// In English the name ends the string, so the span runs to its end; for the
				// manager prefix, 17 + 1 gives start 18.
				sp = new SpannableString("Shared by Coachee" + " " + creatorName);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "Shared by Coachee".length() + " ".length(), "Shared by Coachee".length() + " ".length() + creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (role == Role.coach) {
				sp = new SpannableString("Shared by Coach" + " " + creatorName);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "Shared by Coach".length() + " ".length(), "Shared by Coach".length() + " ".length() + creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (role == Role.manager) {
				sp = new SpannableString("Shared by Manager" + " " + creatorName);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "Shared by Manager".length() + " ".length(), "Shared by Manager".length() + " ".length() + creatorName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sp;
	}
	
	class Holder{
		TextView name;
		TextView state;
		TextView submitCount;
		TextView creatorName;
		TextView time;
	}
}
