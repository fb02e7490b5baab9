// Stand-in for com.polites.android.GestureImageView (a pinch-zoom ImageView library that no package
// registry serves): a plain ImageView with the members ImageDetailActivity calls; no zoom or pan.
package com.polites.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the whole image, centred and scaled to fit; a tap reaches the click listener.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
