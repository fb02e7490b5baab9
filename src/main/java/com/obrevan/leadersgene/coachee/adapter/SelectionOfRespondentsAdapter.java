/*
 * Feeds a list view with feedback members, each row showing the user's name and an asynchronously
 * loaded portrait. setData replaces the backing list and getData exposes that same list. getView
 * reuses rows through a cached Holder. Before starting a LoadImage for the member's portrait, it
 * clears the old bitmap and tags the avatar with the member's user id.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.FeedbackMember;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.util.ArrayList;

public class SelectionOfRespondentsAdapter extends BaseAdapter {
	private ArrayList<FeedbackMember> feedbackMembers;
	private LayoutInflater inflater;
	private int width;
	private int height;
	private int corner;
	
	public SelectionOfRespondentsAdapter(Context context) {
		feedbackMembers = new ArrayList<FeedbackMember>();
		// Portraits are requested as squares of 100 dp in pixels, with corner radius half the
		// side.
		width = DensityUtils.dp2Px(context, 100);
		height = width;
		corner = height/2;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list is stored without copying, so getData returns the very list the caller passed in.
	 */
	public void setData(ArrayList<FeedbackMember> feedbackMembers) {
		this.feedbackMembers = feedbackMembers;
		notifyDataSetChanged();
	}
	
	public ArrayList<FeedbackMember> getData() {
		return feedbackMembers;
	}

	@Override
	public int getCount() {
		return feedbackMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbackMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_respond_selector, null);
			holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		FeedbackMember member = feedbackMembers.get(position);
		holder.nameText.setText(member.userName);
		// Clearing first stops a recycled row from briefly showing the previous member's portrait.
		holder.avatar.setImageBitmap(null);
		holder.avatar.setTag(member.userId);
		// A new load starts on every getView call, including rebinding of recycled rows.
		new LoadImage(holder.avatar, member.portraitId, null).setImageSize(ImageScaleType.FITOUTSIDE, width, height).setConner(corner).execute();
		return convertView;
	}
	
	class Holder{
		ImageView avatar;
		TextView nameText;
		CheckBox checkBox;
	}
}
