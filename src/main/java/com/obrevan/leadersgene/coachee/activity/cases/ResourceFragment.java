/*
 * Builds the resources tab from fragment_resource, sets its title text and wires two buttons to
 * open other screens: casesBtn opens ReadCasesActivity and VideoDataBtn opens VideoListActivity.
 */
package com.obrevan.leadersgene.coachee.activity.cases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;
import com.obrevan.leadersgene.coachee.video.VideoListActivity;

/**
 * The resources tab: text cases, video cases and e-books.
 */
public class ResourceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout's root params are not applied against a container; the
		// fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_resource, null);

		((TextView) view.findViewById(R.id.activity_title)).setText(R.string.resource);

		view.findViewById(R.id.casesBtn).setOnClickListener(new OnClickStartActivityListener(ReadCasesActivity.class));
		view.findViewById(R.id.VideoDataBtn).setOnClickListener(new OnClickStartActivityListener(VideoListActivity.class));

		return view;
	}
}
