package com.obrevan.leadersgene.coachee.adapter;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.idp.BehaviorActivity;

import java.util.ArrayList;

public class ChooseCompetenciesWithIDPAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Competency> idpCompetencies;
	private ArrayList<Competency> allCompetencies;
	private int padding;
	/**
	 * iDontKnow is a placeholder with id Guid.empty standing for no choice; it is appended to the
	 * IDP section and substituted when the given choice is null or has no id.
	 */
	private Competency choosedCompetency,iDontKnow;
	private Activity context;
	public ChooseCompetenciesWithIDPAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		idpCompetencies = new ArrayList<Competency>();
		allCompetencies = new ArrayList<Competency>();
		padding = DensityUtils.dp2Px(context, 10);
		iDontKnow = new Competency();
		iDontKnow.id = Guid.empty;
		iDontKnow.localizations_Name =context.getString(R.string.add_reflection_competency_default);
	}
	/**
	 * A null choice, or one with a null id, becomes the placeholder, so the equals calls on
	 * choosedCompetency fields never meet a null choice coming from this method.
	 */
	public void setChoosedCompetency(Competency competency) {
		if(competency==null){
			competency=iDontKnow;
		} else if(competency.id==null){
			competency=iDontKnow;
		}
		choosedCompetency = competency;
	}
	public Competency getChoosedCompetency() {
		return choosedCompetency;
	}
	public void setIDPCompetencies(ArrayList<Competency> competencies) {
		// The lists are copied into adapter-owned lists, so the placeholder can be appended and
		// duplicates removed without touching the caller's lists.
		idpCompetencies.clear();
		idpCompetencies.addAll(competencies);
		idpCompetencies.add(iDontKnow);
		clearSameCompetency();
		notifyDataSetChanged();
	}
	public void setOthersCompetencies(ArrayList<Competency> competencies) {
		allCompetencies.clear();
		allCompetencies.addAll(competencies);
		clearSameCompetency();
		notifyDataSetChanged();
	}
	/**
	 * IDP entries point to their underlying competency through competencyId; any other competency
	 * whose own id equals such a competencyId is dropped. Matches are collected first and removed
	 * afterwards, because removing inside the for-each would throw
	 * ConcurrentModificationException. Both setters call this, so the filter holds whichever of
	 * them is called last.
	 */
	public void clearSameCompetency() {
		ArrayList<Competency> needRemove = new ArrayList<Competency>();
		for (Competency otherCompetency : allCompetencies) {
			for (Competency idpCompetency : idpCompetencies) {
				if (otherCompetency.id.equals(idpCompetency.competencyId)) {
					needRemove.add(otherCompetency);
				}
			}
		}
		allCompetencies.removeAll(needRemove);
	}

	@Override
	public int getCount() {
		return idpCompetencies.size() + allCompetencies.size();
	}

	@Override
	public Competency getItem(int i) {
		Competency competency;
		// Example: with 3 IDP rows (2 plus the placeholder) and 5 others, getCount is 8 and
		// position 4 maps to allCompetencies.get(1).
		if (i < idpCompetencies.size()) {
			competency = idpCompetencies.get(i);
		} else {
			int othersIndex = i - idpCompetencies.size();
			competency = allCompetencies.get(othersIndex);
		}
		return competency;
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
			view = inflater.inflate(R.layout.list_item_reflection_competency, null);
			holder.classText = (TextView) view.findViewById(R.id.classText);
			holder.frame = view.findViewById(R.id.frame);
			holder.nameText = (TextView) view.findViewById(R.id.nameText);
			holder.checkImage = (ImageView) view.findViewById(R.id.checkImage);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final Competency competency = getItem(i);
		holder.nameText.setText(competency.localizations_Name);
		holder.nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Competency competency = getItem(i);
				Intent intent = new Intent(view.getContext(), BehaviorActivity.class);
				intent.putExtra("competency", competency);
				view.getContext().startActivity(intent);
			}
		});
		setChecked(holder.checkImage,competency);
		holder.checkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Competency competency = getItem(i);
				// Tapping the current choice does nothing, so the screen stays open.
				if(!competency.id.equals(choosedCompetency.id)){
					choosedCompetency=competency;
					notifyDataSetChanged();
					context.onBackPressed();
				}
			}
		});

		// Example with 3 IDP rows and 5 others: row 0 shows the "my competency" header, row 2 gets
		// the bottom background, row 3 shows the "others" header, and row 7, where i + 1 equals
		// getCount(), gets the bottom background again.
		if (i == 0) {
			holder.classText.setVisibility(View.VISIBLE);
			holder.classText.setText(R.string.reflection_competency_my_competency);
			if (i + 1 == idpCompetencies.size()) {
				holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
			} else {
				holder.frame.setBackgroundResource(R.drawable.list_item_selector);
			}
		} else {
			if (i + 1 == idpCompetencies.size()) {
				holder.classText.setVisibility(View.GONE);
				holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
			} else {
				if (i == idpCompetencies.size()) {
					holder.classText.setVisibility(View.VISIBLE);
					holder.classText.setText(R.string.reflection_competency_others);
					// When the others section has a single row, its header row is also its last
					// row and takes the bottom background.
					holder.frame.setBackgroundResource(i + 1 == getCount() ? R.drawable.list_item_bottom_selector : R.drawable.list_item_selector);
				} else {
					if (i + 1 == idpCompetencies.size() + allCompetencies.size()) {
						holder.classText.setVisibility(View.GONE);
						holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
					} else {
						holder.classText.setVisibility(View.GONE);
						holder.frame.setBackgroundResource(R.drawable.list_item_selector);
					}
				}
			}
		}
		// Applied after the background on each bind, because setting a background can replace a
		// view's padding with the drawable's own padding.
		holder.frame.setPadding(padding, 0, padding, 0);
		return view;
	}
	/**
	 * Matches by underlying competency: the row's key is its competencyId when set, otherwise its
	 * id. The row is checked if that key equals the choice's competencyId (when that is set) or
	 * the choice's id. So an IDP entry with competencyId X shows checked when the chosen
	 * competency has id X and no competencyId.
	 */
	private void setChecked(ImageView checkImage, Competency competency) {
		Guid competencyId=competency.id;
		if(!Guid.isNullOrEmpty(competency.competencyId)){
			competencyId=competency.competencyId;
		}
		if(!Guid.isNullOrEmpty(choosedCompetency.competencyId)&& competencyId.equals(choosedCompetency.competencyId)){
			checkImage.setImageResource(R.drawable.ic_checked);
		} else if (competencyId.equals(choosedCompetency.id)) {
			checkImage.setImageResource(R.drawable.ic_checked);
		}else{
			checkImage.setImageResource(R.drawable.ic_uncheck);
		}
	}

	class Holder {
		TextView classText;
		TextView nameText;
		View frame;
		ImageView checkImage;
	}
}
