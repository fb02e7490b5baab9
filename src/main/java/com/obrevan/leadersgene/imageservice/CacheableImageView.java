/*
 * Builds a frame holding an ImageView that fills the parent, then a custom loading image and a
 * progress bar at wrap-content size. Each constructor runs init, so the children exist however the
 * view is created. The two setters only reach the first child, which ImageLoader fills through its
 * static helpers.
 */
package com.obrevan.leadersgene.imageservice;

import android.common.Guid;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Frame that stacks the loaded image under two loading indicators; ImageLoader fills it.
 */
public class CacheableImageView extends RelativeLayout {

	ImageView image = null;
	ImageView customLoadingView = null;
	ProgressBar standardLaodingView = null;

	Guid imageId;

	public CacheableImageView(Context context) {
		super(context);
		init();
	}

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CacheableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Children are added in this order, and a RelativeLayout draws later children over earlier
	 * ones, so both indicators sit above the image.
	 */
	private void init() {
		image = new ImageView(getContext());
		customLoadingView = new ImageView(getContext());
		standardLaodingView = new ProgressBar(getContext());
		LayoutParams imagelayout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LayoutParams customLoadingLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams standardLoadingLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(imagelayout);
		customLoadingView.setLayoutParams(customLoadingLayoutParams);
		standardLaodingView.setLayoutParams(standardLoadingLayoutParams);

		addView(image);
		addView(customLoadingView);
		addView(standardLaodingView);
	}

	/**
	 * ImageLoader calls this directly on a memory-cache hit, or later from a BitmapDisplayer
	 * posted through its Handler.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	public void setImageResource(int id) {
		image.setImageResource(id);
	}

}
