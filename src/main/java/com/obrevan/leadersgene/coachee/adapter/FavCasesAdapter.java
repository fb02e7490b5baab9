/*
 * Lists favourite Cases, each row with a delete button. Pressing delete calls removeFavorite,
 * which shows the loading view, sends a CaseRemoveFavoriteCase through the app's engine
 * asynchronously, and on success drops the case from the list and redraws. Toasts report success
 * or failure. Every step that touches views first checks that the activity is not finishing.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.invokeitems.CaseRemoveFavoriteCase;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import java.util.ArrayList;

public class FavCasesAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<Cases> cases;
	private Activity activity;
	/**
	 * This is a view owned by the caller. The adapter only toggles its visibility around a removal
	 * request.
	 */
	private View loading;

	public FavCasesAdapter(Activity context, View loading) {
		this.activity = context;
		inflater = LayoutInflater.from(context);
		cases = new ArrayList<Cases>();
		this.loading = loading;
	}

	public void setData(ArrayList<Cases> items) {
		this.cases = items;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Cases> items) {
		this.cases.addAll(items);
		notifyDataSetChanged();
	}

	public ArrayList<Cases> getData() {
		return this.cases;
	}

	@Override
	public int getCount() {
		return cases.size();
	}

	@Override
	public Object getItem(int position) {
		return cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_fav_case, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.delBtn = convertView.findViewById(R.id.delBtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Cases cas = cases.get(position);

		holder.titleText.setText(cas.localizations_Title);

		// The listener is replaced on every bind, so a reused row's button removes the case it
		// shows now, not the one the row was first built for.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				removeFavorite(cas);
			}
		});
		return convertView;
	}

	class Holder {
		TextView titleText;
		View delBtn;
	}

	/**
	 * The loading view is shown only while the activity is alive, and each callback checks again
	 * before hiding it.
	 */
	private void removeFavorite(final Cases cas) {
		if (!activity.isFinishing())
			loading.setVisibility(View.VISIBLE);

		CaseRemoveFavoriteCase item = new CaseRemoveFavoriteCase(cas.id);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (!activity.isFinishing()) {
					loading.setVisibility(View.GONE);
					// The case is removed by object rather than by position, so the right entry
					// goes even if the list changed while the request was in flight.
					cases.remove(cas);
					notifyDataSetChanged();
					CoacheeApp.showToast(R.string.favorities_remove_success);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				// On failure the list is left unchanged and only the loading view and a toast are
				// updated.
				if (!activity.isFinishing()) {
					loading.setVisibility(View.GONE);
					CoacheeApp.showToast(R.string.favorities_remove_failed);
				}
			}
		});

	}

}
