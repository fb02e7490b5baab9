package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.utils.Emoji;

/**
 * One page of the emoji grid: one cell per element of the array, the last being the delete key.
 */
public class EmojiGridAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	private Emoji[] emojis;

	public EmojiGridAdapter(Context context, Emoji[] emojis) {
		this._inflater = LayoutInflater.from(context);
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.length;
	}

	@Override
	public Emoji getItem(int i) {
		return emojis[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ImageView image;
		if (view == null) {
			view = _inflater.inflate(R.layout.emoji_item_view, null);
			image = (ImageView) view.findViewById(R.id.emoji_item);
			view.setTag(image);
		} else {
			image = (ImageView) view.getTag();
		}
		// Unused slots have resource id 0 and stay blank.
		Emoji emoji = emojis[i];
		if (emoji != null && emoji.resourceId != 0) {
			image.setImageResource(emoji.resourceId);
		} else {
			image.setImageDrawable(null);
		}
		return view;
	}
}
