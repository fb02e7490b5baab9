/*
 * A play/stop button that draws a progress arc over its background. startPlay and goOnPlay set a
 * per-tick step and post a runnable that adds the step to the sweep and redraws every 50 ms.
 * stopPlay removes the runnable, resets the sweep and restores the play background. The arc starts
 * at the top and grows clockwise.
 */
package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obrevan.leadersgene.coachee.R;

public class PlayRecordView extends ImageView {

	// ========Fields==========
	private Paint _paint;
	private boolean _useCenter;
	private RectF _oval;

	// ========Constructors==========
	public PlayRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PlayRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayRecordView(Context context) {
		super(context);
		init();
	}

	// ========public method==========
	public void refresh() {
		invalidate();
	}

	public void init() {
		setClickable(true);
		setBackgroundResource(R.drawable.play_btn_selector);
		_paint = new Paint();
		_paint.setColor(0xAA4CADFF);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(8);
		_useCenter = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawArcs(canvas, _useCenter, _paint);
	}

	private void drawArcs(Canvas canvas, boolean useCenter, Paint paint) {
		// The oval is inset by 4, half the 8 pixel stroke width, so the stroke stays inside the
		// view's bounds.
		_oval = new RectF(4, 4, getWidth() - 4, getHeight() - 4);
		// A start angle of 270 degrees is the top, and the sweep keeps growing with each tick
		// until stopPlay resets it.
		canvas.drawArc(_oval, 270, mSweep, useCenter, paint);
	}

	private float mSweep = 0;

	/**
	 * The handler is bound to the looper of the thread that constructs the view, and that thread
	 * runs the updates.
	 */
	Handler handler = new Handler();
	boolean playing = false;
	private Runnable mUpdate = new Runnable() {
		public void run() {
			mSweep += _sweepInc;
			refresh();
			// The runnable reposts itself, so the loop runs until removeCallbacks is called in
			// stopPlay or goOnPlay.
			handler.postDelayed(this, 50);
		}
	};
	/**
	 * Per instance, so each view keeps its own step.
	 */
	private float _sweepInc;

	public void stopPlay() {
		setBackgroundResource(R.drawable.play_btn_selector);
		mSweep = 0;
		_sweepInc = 0;
		playing = false;
		handler.removeCallbacks(mUpdate);
	}

	public void startPlay(float duration) {
		mSweep = 0;
		// One full turn spans duration/50 ticks, so 10000 ms gives 200 ticks of 1.8 degrees each.
		// Duration must be above zero.
		_sweepInc = 360.0f / (duration / 50);
		Log.d("-->>", _sweepInc + "_sweepInc ");
		playing = true;
		handler.post(mUpdate);
		setBackgroundResource(R.drawable.stop_btn_selector);
	}

	public void goOnPlay(float duration, float position) {
		// Playback resumes part way round, so position 2500 of duration 10000 gives 90 degrees.
		mSweep = (1.0f * position / duration) * 360f;
		_sweepInc = 360.0f / (duration / 50);
		Log.d("-->>", _sweepInc + "_sweepInc " + "mSweep " + mSweep);
		playing = true;
		// Removing first keeps a single loop running; two loops would each add the step and double
		// the speed.
		handler.removeCallbacks(mUpdate);
		handler.post(mUpdate);
		setBackgroundResource(R.drawable.stop_btn_selector);
	}
}
