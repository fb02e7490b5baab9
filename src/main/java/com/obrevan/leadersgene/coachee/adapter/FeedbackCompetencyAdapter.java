package com.obrevan.leadersgene.coachee.adapter;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.idp.BehaviorActivity;

import java.util.ArrayList;

public class FeedbackCompetencyAdapter extends BaseAdapter {

	private Competency choosedCompetency;
	private ArrayList<Competency> idpCompetencies;
	private ArrayList<Competency> allCompetencies;
	/**
	 * The placeholder has an empty Guid as its id. clearSameCompetency recognises it by its
	 * localized name, not by id.
	 */
	private Competency iDontKnow;
	private LayoutInflater inflater;
	private int padding;

	public FeedbackCompetencyAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
		idpCompetencies = new ArrayList<Competency>();
		allCompetencies = new ArrayList<Competency>();
		padding = DensityUtils.dp2Px(context, 10);
		iDontKnow = new Competency();
		iDontKnow.id = Guid.empty;
		iDontKnow.localizations_Name = context.getString(R.string.add_reflection_competency_default);
	}

	/**
	 * A null competency and one with a null id both become the placeholder, so after any call
	 * getChoosedCompetency is never null.
	 */
	public void setChoosedCompetency(Competency competency) {
		if (competency == null)
			competency = iDontKnow;
		else if (competency.id == null) {
			competency = iDontKnow;
		}
		choosedCompetency = competency;
	}

	public Competency getChoosedCompetency() {
		return this.choosedCompetency;
	}

	public void setIDPCompetencies(ArrayList<Competency> competencies) {
		idpCompetencies.clear();
		idpCompetencies.addAll(competencies);
		// The placeholder is added last, so when it survives it is the final row of the IDP
		// section.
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
	 * Others whose id equals an IDP entry's competencyId are dropped. An IDP entry named like the
	 * placeholder is dropped whenever it is compared with an other that does not match it. With an
	 * empty others list nothing is compared, so the placeholder stays; it only survives alongside
	 * others if all of them match its competencyId. Each setter clears only its own list before
	 * this runs, so the order of the two calls matters.
	 */
	public void clearSameCompetency() {
		ArrayList<Competency> needRemove = new ArrayList<Competency>();
		ArrayList<Competency> needRemove1 = new ArrayList<Competency>();
		for (Competency c : allCompetencies) {
			for (Competency c1 : idpCompetencies) {
				// An other's id is compared with the IDP entry's competencyId, not with its id.
				if (c.id.equals(c1.competencyId)) {
					needRemove.add(c);
				} else if (c1.localizations_Name.equals(iDontKnow.localizations_Name)) {
					needRemove1.add(c1);
				}
			}
		}
		// Removals are collected first and applied after the loops, because removing from a list
		// while iterating over it with for-each would throw.
		allCompetencies.removeAll(needRemove);
		idpCompetencies.removeAll(needRemove1);
	}

	@Override
	public int getCount() {
		return idpCompetencies.size() + allCompetencies.size();
	}

	@Override
	public Competency getItem(int position) {
		Competency competency;
		if (position < idpCompetencies.size()) {
			competency = idpCompetencies.get(position);
		} else {
			int allPosition = position - idpCompetencies.size();
			competency = allCompetencies.get(allPosition);
		}
		return competency;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated each time, so no listener or header state carries over from
		// another position.
		Holder holder = new Holder();
		View itemView = inflater.inflate(R.layout.list_item_feedback_competency, null);
		holder.classText = (TextView) itemView.findViewById(R.id.classText);
		holder.frame = itemView.findViewById(R.id.frame);
		holder.nameText = (TextView) itemView.findViewById(R.id.nameText);
		holder.checkImage = (CheckBox) itemView.findViewById(R.id.checkImage);
		itemView.setTag(holder);
		final Competency competency = getItem(position);

		holder.nameText.setText(competency.localizations_Name);

		holder.nameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The item is looked up again by position when tapped, not taken from the value
				// captured at bind time.
				Competency competency = getItem(position);
				Intent intent = new Intent(arg0.getContext(), BehaviorActivity.class);
				// putExtra only compiles here if Competency is Serializable or Parcelable.
				intent.putExtra("competency", competency);
				arg0.getContext().startActivity(intent);
			}
		});

		holder.checkImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tick is stored on the Competency itself, so it survives the row being
				// rebuilt.
				competency.isChoose = isChecked;
			}
		});
		
		// The listener is attached before setChecked, so this call writes the same value back into
		// isChoose.
		holder.checkImage.setChecked(competency.isChoose);

		// With IDP entries the first row gets the coachee header, the last IDP row and the last row
		// overall get the bottom background, and the first others row gets the others header.
		if (idpCompetencies.size() > 0) {
			if (position == 0) {
				holder.classText.setVisibility(View.VISIBLE);
				holder.classText.setText(R.string.reflection_competency_coachee_competency);
				// With a single IDP entry, row 0 is both the first and the last in its section and
				// gets the header and the bottom background.
				if (position + 1 == idpCompetencies.size()) {
					holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
				} else {
					holder.frame.setBackgroundResource(R.drawable.list_item_selector);
				}
			} else if (position + 1 == idpCompetencies.size()) {
				// 能力素质列表结束位置
				holder.classText.setVisibility(View.GONE);
				holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
			} else if (position == idpCompetencies.size()) {
				// 能力素质列表结束后的第一项
				holder.classText.setVisibility(View.VISIBLE);
				holder.classText.setText(R.string.reflection_competency_others);
				// With 2 IDP and 1 other, position 2 is the others header and also the last row,
				// so it takes the bottom background.
				holder.frame.setBackgroundResource(position + 1 == getCount() ? R.drawable.list_item_bottom_selector : R.drawable.list_item_selector);
			} else if (position + 1 == idpCompetencies.size() + allCompetencies.size()) {
				// 其他能力素质列表结束位置
				holder.classText.setVisibility(View.GONE);
				holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
			} else {
				holder.classText.setVisibility(View.GONE);
				holder.frame.setBackgroundResource(R.drawable.list_item_selector);
			}
		} else {
			// Without IDP entries, row 0 carries the others header and the same first and last
			// rules apply to the others list alone.
			if (position == 0) {
				holder.classText.setVisibility(View.VISIBLE);
				holder.classText.setText(R.string.reflection_competency_others);
				if (position + 1 == allCompetencies.size()) {
					holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
				} else {
					holder.frame.setBackgroundResource(R.drawable.list_item_selector);
				}
			} else if (position + 1 == allCompetencies.size()) {
				holder.classText.setVisibility(View.GONE);
				holder.frame.setBackgroundResource(R.drawable.list_item_bottom_selector);
			} else {
				holder.classText.setVisibility(View.GONE);
				holder.frame.setBackgroundResource(R.drawable.list_item_selector);
			}
		}
		// Padding is set again after the background, because setBackgroundResource can replace the
		// padding with the drawable's own.
		holder.frame.setPadding(padding, 0, padding, 0);
		return itemView;
	}

	class Holder {
		TextView classText, nameText;
		CheckBox checkImage;
		View frame;
	}
}
