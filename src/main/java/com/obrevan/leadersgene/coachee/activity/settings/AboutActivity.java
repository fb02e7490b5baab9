/*
 * Shows a static about screen. It sets the title, turns the left header image into a back button,
 * and writes the app's installed version name into the version text with a V in front.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(R.string.settings_about);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
		// The package looked up is this app's own. A NameNotFoundException is swallowed, which
		// leaves the version text as the layout set it.
		try {
			TextView version = (TextView)findViewById(R.id.versionText);
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText("V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

}
