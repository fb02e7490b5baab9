/*
 * Pages the built-in GIFs for a ViewPager, 21 per page, with each page a grid backed by
 * BuildInGifGridAdapter. instantiateItem copies the page's slice of BuildInGif into an array,
 * inflates the grid, adds it to the pager and returns that view as the page key, which
 * isViewFromObject and destroyItem rely on. Tapping a cell passes that cell's GIF to the
 * OnBuildInGifSelected callback.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.utils.BuildInGif;
import com.obrevan.leadersgene.coachee.utils.OnBuildInGifSelected;

public class GifAdapter extends PagerAdapter {

	private Context _context;
	private LayoutInflater _inflater;
	private OnBuildInGifSelected _onBuildInGifSelected;
	public static final int ONE_PAGE_COUNT = 21;

	public GifAdapter(Context context,
			OnBuildInGifSelected onBuildInGifSelected) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_onBuildInGifSelected = onBuildInGifSelected;
	}

	@Override
	public int getCount() {
		// Integer division that adds a page at exact multiples: 20 GIFs give 1 page, 22 give 2,
		// and 21 give 2 with an empty second slice.
		return (BuildInGif.size() + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		ViewPager pViewPager = ((ViewPager) collection);
		// The slice end is capped at the total, so with 30 GIFs page 1 covers indices 21 to 29 in
		// a 9-element array.
		int max = Math.min((position + 1) * ONE_PAGE_COUNT,
				BuildInGif.size());
		BuildInGif[] grid = new BuildInGif[max - position * ONE_PAGE_COUNT];
		if (BuildInGif.size() > position * ONE_PAGE_COUNT) {
			int i = 0;
			for (int j = position * ONE_PAGE_COUNT; j < max; j++) {
				grid[i] = BuildInGif.getBuildInGif(j);
				i++;
			}
		}
		View view = _inflater.inflate(R.layout.emoji_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
		gridView.setAdapter(new BuildInGifGridAdapter(_context, grid));
		// Each page index picks its own background, so gridBackgroundResourceId needs an entry for
		// every page.
		gridView.setBackgroundResource(BuildInGif.gridBackgroundResourceId[position]);
		pViewPager.addView(view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the cell index within this page's grid, not the page index it
				// shadows.
				_onBuildInGifSelected
						.onBuildInGifSelected(((BuildInGifGridAdapter) parent
								.getAdapter()).getItem(position));
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
}
