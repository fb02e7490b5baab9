/*
 * Lists competencies with a check toggle on each row and opens BehaviorActivity when the rest of
 * the row is tapped. Check state lives in each Competency's isChoose flag. choosedCompetencies, a
 * map keyed by competency id and set through setChoosedData, is kept in step with that flag:
 * selecting puts the entry and unselecting removes it. Unselecting a competency that has actions
 * first asks for confirmation and then clears those actions. isChangeChoose turns true after any
 * toggle so the caller can tell the selection was edited; setChoosedData must be called before any
 * toggle, since the map starts out null.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.Guid;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.idp.BehaviorActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCompetenciesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Competency> competencies;
	private HashMap<Guid, Competency> choosedCompetencies;
	/**
	 * Set to true by the toggles and never reset to false by this adapter.
	 */
	private boolean isChangeChoose = false;

	public ChooseCompetenciesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		competencies = new ArrayList<Competency>();
	}

	public boolean isChangeChoose() {
		return isChangeChoose;
	}

	public void setData(ArrayList<Competency> competencies) {
		this.competencies = competencies;
		notifyDataSetChanged();
	}

	/**
	 * The map is kept by reference, so toggles edit the caller's map directly; no rebind is needed
	 * because rows draw their check state from isChoose, not from the map.
	 */
	public void setChoosedData(HashMap<Guid, Competency> choosedCompetencies) {
		this.choosedCompetencies = choosedCompetencies;
	}

	public HashMap<Guid, Competency> getChoosedData() {
		return choosedCompetencies;
	}

	@Override
	public int getCount() {
		return competencies.size();
	}

	@Override
	public Object getItem(int i) {
		return competencies.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.list_item_competency, null);
			holder.textView = (TextView) view.findViewById(R.id.checkBox);
			holder.isCheck = (ImageView) view.findViewById(R.id.isCheck);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		Competency competency = competencies.get(i);
		holder.textView.setText(competency.localizations_Name);
		setChecked(holder.isCheck, competency.isChoose);
		// Rebuilt on each bind; at click time it looks the competency up again by the captured
		// position i.
		holder.isCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Competency competency = competencies.get(i);
				// Only unselecting a competency that has actions needs confirmation; selecting, or
				// unselecting one without actions, toggles at once.
				if (competency.hasActions() && competency.isChoose) {
					DialogUtils.showAlertDialog(view.getContext(), R.string.sure_delete_competency_has_action, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs from the dialog's button callback; the competency's actions
							// list is emptied along with its selection.
							isChangeChoose = true;
							competencies.get(i).isChoose = false;
							competencies.get(i).actions.clear();
							choosedCompetencies.remove(competencies.get(i).id);
							// Only the clicked ImageView is updated, instead of calling
							// notifyDataSetChanged, so just this row's icon changes.
							setChecked((ImageView) view, false);
						}
					});
				} else {
					isChangeChoose = true;
					competency.isChoose = !competency.isChoose;
					if (competency.isChoose) {
						choosedCompetencies.put(competency.id, competency);
					} else {
						choosedCompetencies.remove(competency.id);
					}
					setChecked((ImageView) view, competency.isChoose);
				}
			}
		});
		// Only the first row gets a different background; every later row, the last one included,
		// gets list_item_selector.
		if (i == 0) {
			view.setBackgroundResource(R.drawable.competentcy_mid_bg);
		} else {
			if (i + 1 == competencies.size()) {
				view.setBackgroundResource(R.drawable.list_item_selector);
			} else {
				view.setBackgroundResource(R.drawable.list_item_selector);
			}
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Competency competency = competencies.get(i);
				Intent intent = new Intent(view.getContext(), BehaviorActivity.class);
				intent.putExtra("competency", competency);
				view.getContext().startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Shared by binding and the click handlers; despite its name, the parameter is the check
	 * ImageView.
	 */
	private void setChecked(ImageView textView, boolean checked) {
		if (checked) {
			textView.setImageResource(R.drawable.ic_checked);
		} else {
			textView.setImageResource(R.drawable.ic_uncheck);
		}
	}

	class Holder {
		ImageView isCheck;
		TextView textView;
	}
}
