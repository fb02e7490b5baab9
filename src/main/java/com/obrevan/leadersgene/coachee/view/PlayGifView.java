/*
 * An ImageView that plays an animated Movie on top of its normal drawing. The movie is decoded
 * from a raw resource or from a caller's stream. Each onDraw picks the frame for the time elapsed
 * since the first draw, then invalidates again, so frames keep coming while a movie is set.
 */
package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class PlayGifView extends ImageView {

	private long movieStart;
	private Movie _movie;
	private Context _context;

	// ========Constructors==========
	public PlayGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	public PlayGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public PlayGifView(Context context) {
		super(context);
		_context = context;
	}

	// ========public method==========
	public void setMovieResource(int resourceId) {
		// The resource stream is opened and closed here, and the close runs even if decoding
		// throws.
		InputStream is = _context.getResources().openRawResource(resourceId);
		try {
			_movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing more to do once the movie is decoded
			}
		}
	}

	/**
	 * The caller keeps ownership of the stream, and this method does not close it.
	 */
	public void setMovieStream(InputStream inputStream) {
		_movie = Movie.decodeStream(inputStream);
	}

	public void clearMovie() {
		_movie = null;
	}

	public int getMovieHeight() {
		return _movie != null ? _movie.height() : 0;
	}

	/**
	 * 获取实际宽度
	 * 
	 * @return
	 */
	public int getMovieWidth() {
		return _movie != null ? _movie.width() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		// The clock starts at the first draw, and later set or clear calls do not reset it.
		if (movieStart == 0) {
			/** 第一次的处理. */
			movieStart = now;
		}
		if (_movie != null) {
			int duration = _movie.duration();
			// A zero duration would make the modulo below throw, so 1000 ms is used in its place.
			if (duration == 0) {
				duration = 1000;
			}

			// Elapsed time wraps over the duration, so 2500 ms into a 1000 ms movie shows the
			// frame at 500 ms.
			int realTime = (int) ((now - movieStart) % duration);
			_movie.setTime(realTime);
			// The frame is drawn at the top left at its own size, not scaled to the view.
			_movie.draw(canvas, 0, 0);
			this.invalidate();
		}

	}

}
