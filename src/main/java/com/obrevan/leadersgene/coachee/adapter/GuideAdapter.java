/*
 * Shows a list of guide images identified by Guid, loading each image into its row asynchronously
 * with LoadImage. setDate replaces the list without refreshing, so data must be set before the
 * adapter is attached, or the adapter must be notified afterwards.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.app.Activity;
import android.common.Guid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.util.ArrayList;

public class GuideAdapter extends BaseAdapter {

	public ArrayList<Guid> imageList = new ArrayList<Guid>();
	Activity context;

	class Image {
		RelativeLayout layout;
		ImageView image_btn;
	}

	public GuideAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * A null argument is ignored, and the previous list is kept.
	 */
	public void setDate(ArrayList<Guid> imageList) {
		if (null != imageList) {
			this.imageList = imageList;
		}
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0, so items cannot be looked up through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Image holder;
		if (convertView == null) {
			holder = new Image();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_guide, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			holder.image_btn = (ImageView) convertView
					.findViewById(R.id.image_btn);
			convertView.setTag(holder);
		} else {
			holder = (Image) convertView.getTag();
		}
		// Tags the image view with the Guid it is about to show, then starts a new load on every
		// bind, including for recycled rows.
		holder.image_btn.setTag(imageList.get(position));
		new LoadImage(holder.image_btn, imageList.get(position), null)
				.execute();
		return convertView;
	}
}
