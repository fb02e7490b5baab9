/*
 * Lists completed Reflection entries in reused rows, showing the title, content, local creation
 * time and an avatar. Reflections of type 0 load the first participant's portrait into a round
 * image through LoadImage. Other types hide the avatar and show a group background instead.
 * setData replaces the list, addData appends to it, and both redraw.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.DateTimeUtility;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.view.LoadImage;

import java.util.ArrayList;

public class CompletedReflectionsAdapter extends BaseAdapter {
	private ArrayList<Reflection> reflections = new ArrayList<Reflection>();
	private LayoutInflater inflater;
	private int width, height, corner;

	public CompletedReflectionsAdapter(Context context) {
		// The avatar is 100 dp square, converted to pixels. The corner radius is half the side,
		// which gives a circle: if 100 dp is 300 px, the corner is 150.
		width = DensityUtils.dp2Px(context, 100);
		height = width;
		corner = height / 2;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<Reflection> reflections) {
		this.reflections = reflections;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Reflection> reflections) {
		this.reflections.addAll(reflections);
		notifyDataSetChanged();
	}

	public ArrayList<Reflection> getData() {
		return this.reflections;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_reflection_completed, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.avatar_bg = (ImageView) convertView.findViewById(R.id.avatar_bg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Reflection ref = reflections.get(position);

		holder.titleText.setText(ref.subject);
		holder.contentText.setText(ref.content);
		// createdTime is converted from UTC to local time before it is formatted.
		holder.timeText.setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(ref.createdTime)));
		// Clearing the bitmap first stops a reused row from showing the previous reflection's
		// portrait while the new one loads.
		holder.avatar.setImageBitmap(null);
		holder.avatar.setTag(ref.id);
		// Type 0 reads participants.get(0), so such a reflection needs at least one participant.
		if (ref.type == 0) {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar_bg.setBackgroundResource(R.drawable.avatar_defaut);
			new LoadImage(holder.avatar, ref.participants.get(0).portraitId, null).setImageSize(ImageScaleType.FITOUTSIDE, width, height).setConner(corner).execute();
		} else {
			// GONE removes the avatar from the layout, so only the group background is shown.
			holder.avatar.setVisibility(View.GONE);
			holder.avatar_bg.setBackgroundResource(R.drawable.reflection_group_avatar);
		}

		return convertView;
	}

	class Holder {
		TextView titleText, contentText, timeText;
		ImageView avatar, avatar_bg;
	}
}
