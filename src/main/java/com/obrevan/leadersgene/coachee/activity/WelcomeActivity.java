/*
 * Shows a full-screen launch image, starting with the bundled drawable and passing the stored
 * image id to LoadImage for this view. It opens LoginActivity and finishes either after 3000 ms or
 * on a tap, whichever comes first.
 */
package com.obrevan.leadersgene.coachee.activity;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.task.LoadImage;

/**
 * 自定义欢迎画面
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	
	private Handler handler = new Handler();
	/**
	 * The timer path calls onClick(null), and the isFinishing check skips navigation if the
	 * activity is already closing, for example after a back press.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if(!WelcomeActivity.this.isFinishing())
				WelcomeActivity.this.onClick(null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Guid imageId = UserConfiguration.getLaunchImageId(this);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.launch);
		// The image is sized to the screen's width and height with the FITOUTSIDE scale type.
		new LoadImage(imageView, imageId, null).setImageSize(ImageScaleType.FITOUTSIDE, DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this)).execute();
		setContentView(imageView);
		
		handler.postDelayed(runnable, 3000);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A tap cancels the pending timer, so LoginActivity is started only once; the timer's null
		// view skips this step.
		if(view != null)
			handler.removeCallbacks(runnable);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
}
