/*
 * Draws the shared animated bubbles from Bubble as copies of one bitmap. Each view draws only the
 * bubbles whose front flag matches its own, so a front view and a back view can split the set
 * between them. Each draw first advances every matching bubble's radius one step and then paints
 * the bitmap into that bubble's square.
 */
package com.obrevan.leadergene.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class BubbleView extends ImageView {

	private Bitmap bubbleImage;
	private Rect bubbleImageRect;

	private Paint paint = new Paint();

	private ArrayList<Bubble> bubbles;
	private boolean isFront = false;

	private boolean countSetCompleted;

	public BubbleView(Context context) {
		super(context);
	}

	public BubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFront(boolean isFront) {
		this.isFront = isFront;
	}

	/**
	 * Must be called before anything is drawn; until then onDraw paints nothing. It keeps a
	 * reference to Bubble's shared list, so a later setBubbleCount changes what this view draws.
	 */
	public void initialize(int bubbleImageId) {
		bubbleImage = BitmapFactory.decodeResource(getResources(), bubbleImageId);
		bubbleImageRect = new Rect(0, 0, bubbleImage.getWidth(), bubbleImage.getHeight());
		bubbles = Bubble.getBubbles();

		countSetCompleted = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (countSetCompleted) {
			for (Bubble bubble : bubbles) {
				// Only matching bubbles are stepped here, so a bubble animates only through the
				// view whose flag equals its own.
				if (bubble.isFront == isFront) {
					bubble.resetRadius();
					canvas.drawBitmap(bubbleImage, bubbleImageRect, bubble.rect, paint);
					canvas.save();

				}

			}
			super.onDraw(canvas);

		}
	}
}
