/*
 * Shows a list of recommended apps, each with an icon and a name, and opens the app's URL with an
 * ACTION_VIEW intent when a row is tapped. MoreAppAdapter builds its App entries once from three
 * parallel arrays. getView then binds these entries into recycled row views.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_list);
		
		((TextView)findViewById(R.id.activity_title)).setText(R.string.settings_apps);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);
		
		PullToRefreshListView list = (PullToRefreshListView)findViewById(R.id.listView);
		list.setAdapter(new MoreAppAdapter(this));
	}
	
	/**
	 * Holder for one list entry: its icon resource, its display name and the URL opened on tap.
	 */
	class App{
		int resId;
		String nameString;
		String url;
		public App(int resId, String nameString, String url) {
			super();
			this.resId = resId;
			this.nameString = nameString;
			this.url = url;
		}
		
	}
	 
	class MoreAppAdapter extends BaseAdapter{

		/**
		 * resIds, appNames and url are parallel by index. The constructor loops over
		 * resIds.length, so appNames and url need at least as many entries as resIds.
		 */
		private int[] resIds={R.drawable.recomended_app_0};
		/**
		 * Resolved through the enclosing activity's resources when the adapter is constructed,
		 * which happens in onCreate after setContentView.
		 */
		private String[] appNames = getResources().getStringArray(R.array.recomended_apps);
		private String[] url = {"http://downloads.example/apps/recommended.apk"};
			
		ArrayList<App> apps = new ArrayList<MoreAppsActivity.App>();
		LayoutInflater inflater;
		public MoreAppAdapter(Context context) {
			
			for(int i = 0; i< resIds.length; i++)
			{
				apps.add(new App(resIds[i], appNames[i],url[i]));
			}
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewholder;
			// A row is inflated only when no recycled view is passed in. A recycled view brings
			// back its ViewHolder through its tag, which avoids repeating the findViewById
			// lookups.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.recomended_item, null);
				viewholder = new ViewHolder();
				viewholder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				viewholder.appName = (TextView) convertView.findViewById(R.id.app_name);
				convertView.setTag(viewholder);
			}else {
				viewholder = (ViewHolder)convertView.getTag();
			}
			
			viewholder.icon.setImageResource(apps.get(position).resId);
			viewholder.appName.setText(apps.get(position).nameString);
			
			// A new listener is set on each bind, so a recycled row opens the URL for its current
			// position rather than the one it was first created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).url));
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView icon;
			TextView appName;
		}
		
	}
}
