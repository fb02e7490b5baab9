/*
 * Shows a list of actions through ArrayAdapter, labelling each row with its action text, or with
 * its mixture text when action is null. getList hands back the same list given to the constructor,
 * which the superclass also uses for its items.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadersgene.coachee.R;

import java.util.ArrayList;

public class SortActionAdapter extends ArrayAdapter<Action> {
	
	private ArrayList<Action> actions;

	public SortActionAdapter(Context context, ArrayList<Action> objects) {
		super(context, 0, objects);
		// The reference is kept so getList returns the list the superclass is working on.
		actions = objects;
	}

	public ArrayList<Action> getList() {
		return actions;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no view is reused.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sort, null);
		TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
		// Rows without an action fall back to the mixture text.
		if (getItem(position).action == null) {
			nameText.setText(getItem(position).mixture);
		}else {
			nameText.setText(getItem(position).action);
		}
		
		return convertView;
	}
}
