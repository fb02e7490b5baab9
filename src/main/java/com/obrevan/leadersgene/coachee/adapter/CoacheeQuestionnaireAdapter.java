/*
 * Shows a list of Feedback questionnaires. setData swaps in the caller's list and addData appends
 * to the list currently held; both trigger a redraw. getView builds a new row for each position
 * and fills in the name, the finished state, the submit count, an optional "shared by" line and
 * the date. The "shared by" line comes from getShareText, which picks Chinese or English wording
 * from the resource language. getData returns the list the adapter holds, so changes made through
 * it show up here.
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

public class CoacheeQuestionnaireAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts empty so addData works before any setData. After setData it is the caller's own list,
	 * so later addData calls append into that list.
	 */
	private ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();

	public CoacheeQuestionnaireAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(ArrayList<Feedback> feedbacks) {
		this.feedbacks = feedbacks;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Feedback> feedbacks) {
		this.feedbacks.addAll(feedbacks);
		notifyDataSetChanged();
	}

	public ArrayList<Feedback> getData() {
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

		// convertView is ignored and a new row is inflated on every call. A reused row could
		// otherwise keep an INVISIBLE state label or a "shared by" text left over from another
		// item.
		Holder holder = new Holder();
		View view = inflater.inflate(R.layout.list_item_coachee_feedback, null);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.state = (TextView) view.findViewById(R.id.state);
		holder.submitCount = (TextView) view.findViewById(R.id.submitCount);
		holder.creatorName = (TextView) view.findViewById(R.id.creatorName);
		holder.time = (TextView) view.findViewById(R.id.time);
		view.setTag(holder);
		Feedback f = feedbacks.get(position);
		holder.name.setText(f.name);
		// A false status means the questionnaire is finished and shows the label. A true status
		// hides the label with INVISIBLE, which keeps its space in the layout.
		if (!f.status) {
			holder.state.setText(R.string.feedback_finished);
		} else {
			holder.state.setVisibility(View.INVISIBLE);
		}
		// The count sits between two strings, each separated by a space; a count of 3 gives
		// "<question_filled> 3 <question_filled1>".
		holder.submitCount.setText(context.getString(R.string.question_filled) + " " + f.submitCount + " "
				+ context.getString(R.string.question_filled1));
		// Rows that are not shared leave creatorName at the layout's default text.
		if (f.isShared) {
			holder.creatorName.setText(getShareText(f.creatorRole, f.creatorName));
		}

		// Only the part before the first space is shown, so "A B" shows "A". A value with no space
		// is shown whole.
		holder.time.setText(f.createdTimeDisplay.split(" ")[0]);

		return view;
	}

	/**
	 * The holder is set as the tag but never read back, because rows are not reused.
	 */
	class Holder {
		TextView name;
		TextView state;
		TextView submitCount;
		TextView creatorName;
		TextView time;
	}

	/**
	 * Builds the "shared by" line, with only the sharer's name coloured. The Role constants have
	 * texts; any other role returns null. The span starts right after the prefix and covers the
	 * name. For example, "Shared by Coach " is 16 characters, so a 3-letter name is coloured from
	 * 16 to 19.
	 */
	private SpannableString getShareText(int role, String name) {
		SpannableString color_sp = null;
		// The Chinese texts put the name between the role word and a trailing suffix, so the span
		// stops before that suffix.
		if (Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(context.getResources()))) {
			if (role == Role.coachee) {
				color_sp = new SpannableString("学员 " + name + " 分享");
				// "学员 " has length 3, so a 2-character name is coloured from 3 to 5 and the suffix
				// after it keeps the default colour.
				color_sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "学员 ".length(), "学员 "
						.length() + name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (role == Role.coach) {
				color_sp = new SpannableString("教练 " + name + " 分享");
				color_sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "教练 ".length(), "教练 "
						.length() + name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (role == Role.manager) {
				color_sp = new SpannableString("直属经理 " + name + " 分享");
				color_sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "直属经理 ".length(), "直属经理 "
						.length() + name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			if (role == Role.coachee) {
				color_sp = new SpannableString("Shared by Coachee " + name);
				color_sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "Shared by Coachee ".length(),
						"Shared by Coachee ".length() + name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (role == Role.coach) {
				color_sp = new SpannableString("Shared by Coach " + name);
				color_sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "Shared by Coach ".length(),
						"Shared by Coach ".length() + name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (role == Role.manager) {
				color_sp = new SpannableString("Shared by Manager " + name);
				color_sp.setSpan(new ForegroundColorSpan(Color.parseColor("#0b374a")), "Shared by Manager ".length(),
						"Shared by Manager ".length() + name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// This is null when the role matches none of the three constants.
		return color_sp;
	}
}
