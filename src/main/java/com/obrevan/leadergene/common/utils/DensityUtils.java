package com.obrevan.leadergene.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts dp to pixels and reads the screen size, both from the display metrics of the context's
 * resources.
 */
public final class DensityUtils {

	private DensityUtils() {
	}

	/**
	 * Rounds to the nearest pixel, so 35dp at density 1.5 gives 53px. A null context uses the
	 * system's display metrics.
	 */
	public static int dp2Px(Context context, float dp) {
		float density = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/** Screen width in pixels for the current orientation. */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/** Screen height in pixels for the current orientation. */
	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
