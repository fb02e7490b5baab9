package com.obrevan.leadersgene.coachee.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

/**
 * Shows one help image, given as the drawable id in the "resId" extra, over the whole screen. A
 * tap or back closes it. HelpPageManager has already marked the page as shown.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The help images are drawn for the whole screen, so they are stretched to it.
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(getIntent().getIntExtra("resId", 0));
		image.setOnClickListener(new OnClickFinishListener());
		setContentView(image);
	}
}
