/*
 * Lets the user choose between simplified Chinese and English. The current locale from
 * LanguageUtils decides which row gets a check mark. Tapping either row applies that locale
 * through LanguageUtils.changeLanguage, sets RESULT_OK and finishes.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.Locale;

public class LanguageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.activity_title)).setText(R.string.change_language);
		
		TextView chineseItem = (TextView)findViewById(R.id.chineseItem);
		TextView enlishItem = (TextView)findViewById(R.id.englishItem);
		Locale currentLoacle = LanguageUtils.getLanguage(getResources());
		// Only an exact match with Locale.SIMPLIFIED_CHINESE marks the Chinese row. Any other
		// locale, such as zh_TW or fr, marks the English row.
		if(Locale.SIMPLIFIED_CHINESE.equals(currentLoacle)) {
			chineseItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
		}else {
			enlishItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
		}
		
		chineseItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LanguageUtils.changeLanguage(v.getResources(), Locale.SIMPLIFIED_CHINESE);
				// RESULT_OK is set even when the chosen language is already the current one.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		enlishItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LanguageUtils.changeLanguage(v.getResources(), Locale.ENGLISH);
				setResult(RESULT_OK);
				finish();
			}
		});
		
	}

}
