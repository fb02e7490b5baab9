/*
 * Feeds a list view with reflection rows showing subject, content, relative creation time, unread
 * count, and either a coach portrait or the participants' names. setData replaces the backing list
 * and addData appends to it, and both notify the view. getView binds recycled rows through a
 * cached Holder. For type 0 rows it starts an async request whose callback fills the user label
 * later. The reflection id stored as that label's tag lets the callback skip rows that have since
 * been rebound to another reflection.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.invokeitems.ReflectionParticipationReflection;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.RelativeTimeFormat;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.util.ArrayList;
import java.util.Date;

public class ReflectionsAdapter extends BaseAdapter {
	private ArrayList<Reflection> reflections;
	private LayoutInflater inflater;
	private int width;
	private int height;
	private int corner;
	
	/**
	 * One formatter instance is shared by every row's time label.
	 */
	private RelativeTimeFormat _timeFormat = new RelativeTimeFormat(2052);	
	
	public ReflectionsAdapter(Context context) {
		reflections = new ArrayList<Reflection>();
		// The portrait is requested as a square of 100 dp converted to pixels, with a corner
		// radius of half its side.
		width = DensityUtils.dp2Px(context, 100);
		height = width;
		corner = height/2;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the passed list itself rather than a copy, so later addData calls append into the
	 * caller's list; passing null makes getCount throw.
	 */
	public void setData(ArrayList<Reflection> reflections) {
		this.reflections = reflections;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to whatever list setData last stored, so that list must accept additions.
	 */
	public void addData(ArrayList<Reflection> reflections) {
		this.reflections.addAll(reflections);
		notifyDataSetChanged();
	}
	
	public ArrayList<Reflection> getData() {
		return reflections;
	}
	
	@Override
	public int getCount() {
		return reflections.size();
	}

	@Override
	public Object getItem(int position) {
		return reflections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever items are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflation and view lookups happen only for a new row; recycled rows reuse the Holder
		// kept in the view's tag.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_reflection, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
			holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
			holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
			holder.unreadCountText = (TextView)convertView.findViewById(R.id.unreadCountText);
			holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			holder.avatar_bg = (ImageView)convertView.findViewById(R.id.avatar_bg);
			holder.userText = (TextView) convertView.findViewById(R.id.userText);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();		
		}
		
		Reflection ref = reflections.get(position);		
		holder.titleText.setText(ref.subject);
		holder.contentText.setText(ref.content);	
		
		// Index 0 is read unconditionally, so participants must hold at least one entry; names
		// "A", "B", "C" join to "A B C", which is shown only for non-zero types.
		String username = ref.participants.get(0).name;
		for (int i = 1; i < ref.participants.size(); i++) {
			username = username + " " + ref.participants.get(i).name;
		}
		// A recycled row may still show the previous reflection, so the tags are updated and the
		// old name and bitmap are cleared before any async result arrives.
		holder.userText.setTag(ref.id);
		holder.userText.setText("");
		holder.avatar.setImageBitmap(null);
		holder.avatar.setTag(ref.id);
		// Type 0 loads the portrait of the first participant with Role.coach. If there is none, the
		// avatar stays empty over the default background. Any other type hides the avatar and
		// shows the joined names instead.
		if (ref.type == 0) {
			// The label stays empty until the request succeeds.
			getParticipation(holder.userText, ref.id);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar_bg.setBackgroundResource(R.drawable.avatar_defaut);
			for (int i = 0; i < ref.participants.size(); i++) {
				if (ref.participants.get(i).role == Role.coach) {
					new LoadImage(holder.avatar, ref.participants.get(i).portraitId, null)
					.setImageSize(ImageScaleType.FITOUTSIDE, width, height).setConner(corner).execute();
					break;
				}
			}
		}else {
			holder.avatar.setVisibility(View.GONE);
			holder.avatar_bg.setBackgroundResource(R.drawable.reflection_group_avatar);
			holder.userText.setText(username);
		}
		
		Date localNow = new Date();		
		// createdTime is UTC and is converted to local time so it compares correctly with the
		// local now.
		Date createdDate = DateTimeUtility.convertUtcToLocal(ref.createdTime);	
		String createdDateString = _timeFormat.format(localNow, createdDate);
		holder.timeText.setText(createdDateString);
		// A count of zero or less hides the badge; any positive count is shown as a plain number.
		if(ref.unreadMsgCount > 0){			
			holder.unreadCountText.setVisibility(View.VISIBLE);
			holder.unreadCountText.setText(String.valueOf(ref.unreadMsgCount));
		}else{
			holder.unreadCountText.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Requests the participation text for one reflection through the app's engine. Success writes
	 * it into userText only while the tag still matches id. Failure is ignored, which leaves the
	 * label blank as getView set it.
	 */
	private void getParticipation(final TextView userText, final Guid id) {
		ReflectionParticipationReflection item = new ReflectionParticipationReflection(id);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true,
				new HttpEngineCallback() {
					
					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						// Only apply the result if the view still shows this reflection
						if (userText.getTag().equals(id)) {
							String name = ((ReflectionParticipationReflection)item).getOutput();
							userText.setText(name);
						}
					}
					
					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
					}
				});
	}

	/**
	 * Caches one row's view lookups so recycled rows skip findViewById.
	 */
	class Holder{
		TextView titleText;
		TextView contentText;
		TextView timeText;
		TextView unreadCountText;
		ImageView avatar;
		ImageView avatar_bg;
		TextView userText;
	}
}
