/*
 * Shows a row of five faces as a tappable rating. The first rating faces use the good bitmap and
 * the rest use the bad one. Touches are mapped to a count of faces, which goes through setRating;
 * that caps the value and redraws. The face size comes from the good bitmap, decoded once in init.
 */
package com.obrevan.leadergene.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrevan.leadersgene.common.R;

public class RatingView extends View {
	private Paint paint = new Paint();
	/**
	 * Number of faces; both drawing and touch mapping divide the width into COUNT + 1 gaps.
	 */
	private int COUNT = 5;
	/**
	 * the rating id. 0 = not selected.
	 */
	private int rating = 0;
	
	private Bitmap goodBm,badBm;
	private int itemWidth,halfItemHeight;

	public RatingView(Context context) {
		super(context);
		init();
	}
	
	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Decodes both bitmaps and takes the item width and half height from the good one, so the two
	 * images are expected to be the same size.
	 */
	public void init(){
		goodBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_comment_good);
		badBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_comment_bad);
		
		itemWidth = goodBm.getWidth();
		halfItemHeight = goodBm.getHeight()/2;
		
		this.setOnTouchListener(new OnTouchListener() {
			int pos = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shifting by one item width makes touches on a face count toward it. For example,
				// with width 600 the step is 100, and a touch at x 145 becomes 205, which passes
				// 100 twice, giving rating 2.
				float x = event.getX() + itemWidth;
				int spacing = v.getWidth() / (COUNT + 1);
				
				int result = 0;
				
				while (x > spacing) {
					result ++;
					x -= spacing;
				}
				
				//change only when the user touched another position.
				if (pos != result)
					setRating(result);
				
				pos = result;
				
				return true;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas){

		int top = this.getHeight() / 2  - halfItemHeight;
		// Spreads the leftover width evenly, e.g. width 600 with 60-pixel faces gives (600 - 300)
		// / 6 = 50, so face i sits at x = 110 * i + 50.
		int spacing = (this.getWidth() - COUNT * itemWidth) / (COUNT + 1);

		int i = 0;
		while (i < COUNT) {
			// draw good faces;

			while (i < rating && i < COUNT) {
				// Draws faces below rating with the good bitmap; the outer loop then draws a bad
				// face at the first index past rating and at every later one.
				canvas.drawBitmap(goodBm, (itemWidth + spacing) * i + spacing, top, paint);
				
				i++;
			}
			// draw bad face.
			if (i < COUNT) {
				canvas.drawBitmap(badBm, (itemWidth + spacing) * i + spacing, top, paint);
			}
			
			i++;
		}
		
	}
	
	public void setRating(int i) {
		// Values above COUNT are capped to COUNT; zero or negative values make onDraw draw only
		// bad faces.
		rating = i > this.COUNT ? this.COUNT : i;
		invalidate();
	}
	
	public int getRating(){
		return rating;
	}
}
