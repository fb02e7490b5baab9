/*
 * Shows the details of one video case. onCreate sets up the title bar, reads the Cases passed in
 * the "case" intent extra and calls queryData, which requests the full details asynchronously. On
 * success the returned Cases replaces the field and printCases fills the text views and the
 * preview image. printCases runs only from that success callback, so it always renders the detail
 * response, never the object from the extra.
 */
package com.obrevan.leadersgene.coachee.video;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.time.NewsRelativeTimeFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CasesVideoDetail;
import com.obrevan.leadergene.common.utils.ImageScaleType;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.sql.Date;
import java.util.Locale;

public class VideoCaseActivity extends Activity {

	private Cases cases;

	private View loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		((TextView)findViewById(R.id.activity_title)).setText(R.string.Video_data);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		cases = (Cases)getIntent().getSerializableExtra("case");
		TextView corporationName = ((TextView)findViewById(R.id.corporationName));
		corporationName.setText(R.string.leaders_gene);
		loading = findViewById(R.id.loading);
		queryData();
	}

	private void printCases() {
		((TextView)findViewById(R.id.titleText)).setText(cases.localizations_Title);
		((TextView)findViewById(R.id.writerText)).setText(cases.author);
		int languageCode=(Locale.SIMPLIFIED_CHINESE.equals(LanguageUtils.getLanguage(getResources()))?2052:1033);
		((TextView)findViewById(R.id.timeText)).setText(new NewsRelativeTimeFormat(languageCode).format(new Date(System.currentTimeMillis()),DateTimeUtility.convertUtcToLocal(cases.createdTime)));
		((TextView)findViewById(R.id.contentText)).setText(cases.localizations_Content);
		final ImageView newsImage = (ImageView)findViewById(R.id.newsImage);
		// The preview image appears only when the case has at least one image. With a null or
		// empty list the view is hidden, so there is nothing to tap to play the video.
		if(cases.imageList != null && cases.imageList.size() >0){
			newsImage.setVisibility(View.VISIBLE);
			new LoadImage(newsImage,cases.imageList.get(0),null).setImageSize(ImageScaleType.FITOUTSIDE, newsImage.getWidth(), newsImage.getHeight()).execute();
			
			// Tapping the preview hands the case's video URL to an external player.
			newsImage.setOnClickListener(new OnClickPlayVideoListener(cases.videoUrl));
		}else{
			newsImage.setVisibility(View.GONE);
		}
	}

	private void queryData() {
		loading.setVisibility(View.VISIBLE);
		CasesVideoDetail item = new CasesVideoDetail(cases,LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item,0,true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item,boolean hasCallback) {
				// isFinishing stops a late response from updating views or the field after the
				// user has left.
				if(!isFinishing()){
					loading.setVisibility(View.GONE);
					cases = ((CasesVideoDetail)item).getOutput();
					printCases();
				}
			}
			@Override
			public void handleFailure(HttpInvokeItem item,boolean hasCallback) {
				// A failure is reported only when hasCallback is false and the activity is still
				// open. Otherwise the loading view is left unchanged.
				if(!hasCallback && !isFinishing()){
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}
		});
	}

}
