package com.obrevan.leadersgene.coachee.adapter;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.news.NewsActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * News rows: title, content and time. A tap opens the news in NewsActivity.
 */
public class NewsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<News> newses;
	/**
	 * The corporation the listed news belong to, Guid.empty for the platform's own news.
	 */
	private Guid corporationId = Guid.empty;

	public NewsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		newses = new ArrayList<News>();
	}

	public void setCorporationId(Guid corporationId) {
		this.corporationId = corporationId;
	}

	public void setData(ArrayList<News> newses) {
		this.newses = newses;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<News> newses) {
		this.newses.addAll(newses);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newses.size();
	}

	@Override
	public Object getItem(int i) {
		return newses.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.list_item_news, null);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			holder.contentText = (TextView) view.findViewById(R.id.contentText);
			holder.timeText = (TextView) view.findViewById(R.id.timeText);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final News news = newses.get(i);
		holder.titleText.setText(news.localizations_Title);
		holder.contentText.setText(news.localizations_Content);
		// createdTime is the server's UTC text; it is shown in local time, or as it came when it
		// cannot be read.
		Date createdTime = DateTimeUtility.covertStringToDate(news.createdTime);
		if (createdTime == null) {
			holder.timeText.setText(news.createdTime);
		} else {
			holder.timeText.setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(createdTime)));
		}
		// Set on every bind, so a reused row opens its current news.
		final Guid newsCorporationId = corporationId;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), NewsActivity.class);
				intent.putExtra("newsId", news.id);
				intent.putExtra("corporationId", newsCorporationId);
				v.getContext().startActivity(intent);
			}
		});
		return view;
	}

	class Holder {
		TextView titleText, contentText, timeText;
	}
}
