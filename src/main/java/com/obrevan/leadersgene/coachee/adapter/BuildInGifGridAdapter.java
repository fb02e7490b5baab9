/*
 * Feeds a GridView of built-in animated emoticons. Each cell inflates gif_item_view once and keeps
 * its PlayGifView in a ViewHolder stored as the view's tag. Each bind points that view at the
 * resource id of the BuildInGif at the cell's position. The array is kept as passed, and its
 * length sets the cell count.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.utils.BuildInGif;
import com.obrevan.leadersgene.coachee.view.PlayGifView;

/**
 * 内置的GridView表情Adapter
 * 
 */
@SuppressLint("InflateParams")
public class BuildInGifGridAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	private BuildInGif[] gifs;

	public BuildInGifGridAdapter(Context context, BuildInGif[] gifs) {
		this.gifs = gifs;
		this._inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return gifs.length;
	}

	@Override
	public BuildInGif getItem(int i) {
		return gifs[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			view = _inflater.inflate(R.layout.gif_item_view, null);
			holder.playGifView = (PlayGifView) view.findViewById(R.id.play_gif_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set on every bind, not only on inflate, because a recycled cell still holds the
		// animation of the position it last showed.
		holder.playGifView.setMovieResource(getItem(i).resourceId);

		return view;
	}

	class ViewHolder {
		PlayGifView playGifView;
	}
}
