/*
 * Splits the Emoji set into ViewPager pages of 28. Each page is a GridView whose EmojiGridAdapter
 * holds that page's slice. Taps on a grid go to the OnEmojiSelected listener, and the last cell of
 * a page is reported as a delete.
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
import com.obrevan.leadersgene.coachee.utils.Emoji;
import com.obrevan.leadersgene.coachee.utils.OnEmojiSelected;

public class EmojiAdapter extends PagerAdapter {

	/**
	 * Number of emoji cells taken from Emoji for each page.
	 */
	private static final int ONE_PAGE_COUNT = 28;

	private LayoutInflater _inflater;
	private OnEmojiSelected _onEmojiSelected;
	private Context _context;

	public EmojiAdapter(Context context, OnEmojiSelected onEmojiSelected) {
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._onEmojiSelected = onEmojiSelected;
	}

	@Override
	public int getCount() {
		// This is the ceiling of (size - 1) / 28. With 57 emojis, (56 + 27) / 28 gives 2 pages;
		// with 29, it gives 1.
		return (Emoji.size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager pViewPager = ((ViewPager) container);
		// Clamps the last page to the end of the set. With 57 emojis, page 1 covers indexes 28 to
		// 55.
		int maxIndex = Math.min((position + 1) * ONE_PAGE_COUNT, Emoji.size());
		Emoji[] grid = new Emoji[maxIndex - position * ONE_PAGE_COUNT];

		if (Emoji.size() > position * ONE_PAGE_COUNT) {
			int emojiIndex = 0;
			for (int i = position * ONE_PAGE_COUNT; i < maxIndex; i++) {
				grid[emojiIndex] = Emoji.getEmoji(i);
				emojiIndex++;
			}
		}
		View view = _inflater.inflate(R.layout.emoji_grid, null);
		GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);
		gridView.setAdapter(new EmojiGridAdapter(_context, grid));
		// The page view is added to the pager and returned as the key. isViewFromObject compares
		// it by identity, and destroyItem removes that same view.
		pViewPager.addView(view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is taken from the tapped grid, so one listener code path serves
				// every page and its own slice.
				EmojiGridAdapter adapter = (EmojiGridAdapter) parent.getAdapter();
				// the last cell of each page is the delete key
				if (position == adapter.getCount() - 1) {
					_onEmojiSelected.onEmojiDeleted();
				} else {
					_onEmojiSelected.onEmojiSelected(adapter.getItem(position));
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
}
