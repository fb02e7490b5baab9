/*
 * Shows the images of the case passed in the "case" extra as swipeable pages. onCreate reads the
 * case and then sets up a ViewPager whose adapter builds one ImageView for each imageList entry up
 * front and starts a LoadImage task for each. The views stay in a list for the adapter's lifetime
 * and are only attached to or detached from the pager by position.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.view.MyGallery;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.GuideAdapter;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity {

	private Cases cases;
	GuideAdapter adapter;
	MyGallery ga;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_image);

		// Must come before initViewPage, because the pager adapter's constructor reads
		// cases.imageList.
		cases = (Cases) getIntent().getSerializableExtra("case");

		initViewPage();
	}

	@SuppressWarnings("unused")
	private void initGellery() {
		// gallery
		GuideAdapter adapter = new GuideAdapter(this);
		MyGallery ga = (MyGallery) findViewById(R.id.gallery);
		adapter.setDate(cases.imageList);
		ga.setAdapter(adapter);
	}

	private void initViewPage() {

		ViewPager page = (ViewPager) findViewById(R.id.viewpager);
		page.setAdapter(new MyViewPagerAdapter());
	}

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		/**
		 * Builds every page eagerly, tagging each view with its image entry and starting its load
		 * at once, so the page count equals the image count.
		 */
		public MyViewPagerAdapter() {
			mListViews = new ArrayList<View>();
			for (int i = 0; i < cases.imageList.size(); i++) {
				ImageView view = new ImageView(ShowImageActivity.this);
				view.setTag(cases.imageList.get(i));

				new LoadImage(view, cases.imageList.get(i), null).execute();
				mListViews.add(view);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in mListViews, so instantiateItem can add the same
			// view again later.
			container.removeView(mListViews.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which isViewFromObject matches by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
