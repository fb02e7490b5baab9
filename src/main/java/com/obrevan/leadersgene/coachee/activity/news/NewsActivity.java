/*
 * Shows a single news item. onCreate builds a header with a back button, reads the news id and
 * corporation id from the launching intent, and labels the header with either the app-wide name or
 * the user's corporation. It then calls queryData, which fetches the item's detail asynchronously
 * and hands it to printNews to fill the title and content views. The loading view is shown before
 * the request and hidden on success or on a non-cached failure.
 */
package com.obrevan.leadersgene.coachee.activity.news;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadergene.common.invokeitems.NewsGetNewsDetail;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

public class NewsActivity extends Activity {
	
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.news);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		// Both ids arrive as serializable Guid extras. A missing extra reads as null and is passed
		// on to the request unchanged.
		Guid newsId = (Guid)getIntent().getSerializableExtra("newsId");
		Guid corporationId = (Guid)getIntent().getSerializableExtra("corporationId");
		// When Guid.isNullOrEmpty reports no corporation, the header shows the generic
		// leaders_gene string instead of the stored corporation display name.
		if(Guid.isNullOrEmpty(corporationId))
			((TextView)findViewById(R.id.corporationName)).setText(R.string.leaders_gene);
		else
			((TextView)findViewById(R.id.corporationName)).setText(UserConfiguration.getCorporationDisplayName(this));
		queryData(corporationId, newsId);
	}
	
	/**
	 * Called only from the success callback. It assumes a non-null News and shows its localized
	 * title and content as they are.
	 */
	private void printNews(News news)
	{
		((TextView) findViewById(R.id.titleText)).setText(news.localizations_Title);
		((TextView) findViewById(R.id.contentText)).setText(news.localizations_Content);
	}

	private void queryData(Guid corporationId, Guid newsId)
	{
		loading.setVisibility(View.VISIBLE);
		// The request carries the device language from LanguageUtils, so the server can return
		// text in that language.
		NewsGetNewsDetail item = new NewsGetNewsDetail(corporationId, newsId, 
				LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback(){
			@Override
			public void handleSuccess(HttpInvokeItem request, boolean isCache) {
				// A response can arrive after the user has closed the screen; returning early
				// avoids updating views of a finishing activity.
				if(isFinishing())
					return;
				loading.setVisibility(View.GONE);
				NewsGetNewsDetail item = (NewsGetNewsDetail)request;
				News news = item.getOutput();
				printNews(news);
			}

			@Override
			public void handleFailure(HttpInvokeItem request, boolean isCache) {
				// Failures flagged as cached are ignored, so only a failed live request hides the
				// spinner and shows the get_data_failed toast.
				if(isCache == false && !isFinishing())
				{
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.get_data_failed);
				}
			}}
		);
	}
}
