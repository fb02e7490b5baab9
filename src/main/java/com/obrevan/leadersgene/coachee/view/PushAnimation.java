/*
 * An Animation that changes a view's layout height linearly from one value to another over 500 ms.
 * Each frame it writes the height into the view's layout params and requests layout.
 */
package com.obrevan.leadersgene.coachee.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PushAnimation extends Animation {

	// ======Fields=======
	private float _fromHeight;
	private float _toHeight;
	private View _view;

	// ======Constructor=======
	public PushAnimation(View view, float fromHeight, float toHeight) {
		_view = view;
		_fromHeight = fromHeight;
		_toHeight = toHeight;
		setDuration(500);
	}

	// ======Protected Methods=======
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Going from 0 to 200, a quarter of the way in gives 50, and the int cast drops any
		// fraction.
		float height = _fromHeight + (_toHeight - _fromHeight)
				* interpolatedTime;
		// The view must already have layout params, since the height is written straight into
		// them.
		ViewGroup.LayoutParams p = _view.getLayoutParams();
		p.height = (int) height;
		_view.requestLayout();
	}
}
