/*
 * Shows the coachee's current development plan, or a prompt to create one when there is none.
 * onCreateView wires the navigation bar and fires one-off requests for the user's name and avatar
 * and for the coach; onResume calls queryIdpCompetencies each time the fragment comes back into
 * view. A fresh, non-empty competency list builds the plan view, which then requests the plan
 * header; the header's status decides whether the top-right slot shows a close button, an edit
 * icon or nothing. The competencies field is shared between the list request and the edit button,
 * and closing a plan re-runs the list request so the screen reflects the new state.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeCloseIdp;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetCoach;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencies;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpInfo;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.GrowthTreeActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.AddReflectionActivity;
import com.obrevan.leadersgene.coachee.activity.settings.PersonalProfileActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.HelpPageManager;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;
import com.obrevan.leadersgene.coachee.task.LoadImage;

import java.util.ArrayList;

public class MyIDPFragment extends Fragment {
	private View loading;
	private View IDPFrame;
	private View noIDPFrame;
	private View closeIDPBtn;
	/**
	 * The close text button and this edit icon share the top-right slot; at most one is made
	 * visible, and which one is decided by queryIdpInfo.
	 */
	private ImageView imageRightBtn;

	private Activity activity;
	/**
	 * Last list returned by queryIdpCompetencies, possibly null or from cache; the edit button
	 * reads it at click time rather than when it was wired.
	 */
	private ArrayList<Competency> competencies;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_idp, null);
		HelpPageManager.check(getActivity(), R.drawable.help_coachee_idp1);

		loading = view.findViewById(R.id.loading);
		IDPFrame = view.findViewById(R.id.IDPFrame);
		noIDPFrame = view.findViewById(R.id.noIDPFrame);

		initNavigationBar(view);
		view.findViewById(R.id.growthTreeBtn).setOnClickListener(
				new OnClickStartActivityListener(GrowthTreeActivity.class));
		view.findViewById(R.id.avatar).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								PersonalProfileActivity.class);
						Bundle bundle = new Bundle();
						// Concatenating with "" turns the Guid into its string form for the extra.
						bundle.putString("UserId", ""
								+ UserConfiguration.getUserId(v.getContext()));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		queryUserName(UserConfiguration.getUserId(activity),
				(TextView) view.findViewById(R.id.myNameText),
				(ImageView) view.findViewById(R.id.avatar));
		queryCoach(view.findViewById(R.id.coachInfoFrame));
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, not only the first, so returning from the add, edit or detail
		// screens reloads the plan.
		queryIdpCompetencies();
		super.onResume();
	}

	private void queryUserName(Guid userId, final TextView myNameText,
			final ImageView avatar) {
		GetUserDetail item = new GetUserDetail(userId);
		CoacheeApp.getDirectoryEngine().invokeAsync(item,
				0, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						// The response can arrive after the fragment is detached; without this
						// check getActivity() would be null for the size calculations below.
						if (isAdded()) {
							UserEntity user = ((GetUserDetail) item).getOutput();
							myNameText.setText(user.name);
							// The corner radius is half the 100dp side, e.g. 50dp on a 100dp
							// square, which makes the avatar's corners meet in a circle.
							new LoadImage(avatar, user.portraitId, null)
									.setImageSize(
											3,
											DensityUtils.dp2Px(getActivity(), 100f),
											DensityUtils.dp2Px(getActivity(), 100f))
									.setConner(
											DensityUtils.dp2Px(getActivity(),
													50f)).execute();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
					}
				});
	}

	private void initNavigationBar(View view) {
		((TextView) view.findViewById(R.id.activity_title))
				.setText(R.string.my_idp);
		ImageView leftBtn = (ImageView) view.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_history);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickStartActivityListener(
				IDPHistoryActivity.class));
		// Stored in a View field; only its visibility and click listener are used later.
		closeIDPBtn = (TextView) view.findViewById(R.id.closeIDPBtn);
		imageRightBtn = (ImageView) view.findViewById(R.id.imageRightBtn);
		// Both right-hand buttons stay hidden until a fresh plan status arrives.
		hideRightBtn();
		closeIDPBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle(getString(R.string.notice));
				b.setMessage(getString(R.string.coachee_close_idp));
				b.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				b.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								close();
							}
						});
				b.show();
			}
		});
		// Only the icon is set here; visibility and the click target are set by initRightBtnAsEdit
		// once the plan is known.
		imageRightBtn.setImageResource(R.drawable.action_edit);
	}

	/**
	 * Shows the loading overlay for the call; success hides it and reloads the list, while failure
	 * only hides it and leaves the screen as it was.
	 */
	private void close() {
		loading.setVisibility(View.VISIBLE);
		CoacheeApp.getLeaderEngine().invokeAsync(new CoacheeCloseIdp(),
				3, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						if (isAdded()) {
							loading.setVisibility(View.GONE);
							// Reloading lets the list request pick the frame and buttons that
							// match the plan after closing.
							queryIdpCompetencies();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
						if (isAdded()) {
							loading.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * The header request is fired first, so its fields fill in asynchronously after the rows below
	 * are already built.
	 */
	private void initIDPFrame(ArrayList<Competency> competencies) {
		queryIdpInfo();
		IDPFrame.setVisibility(View.VISIBLE);
		noIDPFrame.setVisibility(View.GONE);
		LinearLayout competencyLayout = (LinearLayout) IDPFrame
				.findViewById(R.id.competencyLayout);
		// Clearing first keeps repeated resumes from stacking a second copy of every row.
		competencyLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < competencies.size(); i++) {
			Competency competency = competencies.get(i);
			View viewItem = inflater.inflate(R.layout.linear_item_competency,
					null);
			TextView positionText = (TextView) viewItem
					.findViewById(R.id.positionText);
			TextView nameText = (TextView) viewItem.findViewById(R.id.nameText);
			ImageView iconImage = (ImageView) viewItem.findViewById(R.id.iconImage);
			iconImage.setImageResource(R.drawable.ic_into);
			viewItem.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
			// Positions are 1-based: the competency at index 0 shows "1", index 2 shows "3".
			positionText.setText((i + 1) + "");
			nameText.setText(competency.localizations_Name);
			Intent intent = new Intent(activity, CompetencyDetailActivity.class);
			intent.putExtra("competency", competency);
			// Each row opens the detail screen for its own competency, since a fresh Intent is
			// built per iteration.
			viewItem.setOnClickListener(new OnClickStartActivityListener(intent));
			competencyLayout.addView(viewItem);
		}
	}

	/**
	 * With no plan there is nothing to close or edit, so the right-hand slot is cleared; the
	 * listeners are reassigned on each call, replacing the previous ones.
	 */
	private void initNoIDPFrame() {
		hideRightBtn();
		IDPFrame.setVisibility(View.GONE);
		noIDPFrame.setVisibility(View.VISIBLE);
		noIDPFrame.findViewById(R.id.createIDPBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								AddIDPActivity.class);
						startActivity(intent);
					}
				});
		noIDPFrame.findViewById(R.id.reflectionBtn).setOnClickListener(
				new OnClickStartActivityListener(AddReflectionActivity.class));
	}

	private void queryCoach(final View coachInfoFrame) {
		CoacheeGetCoach item = new CoacheeGetCoach(
				UserConfiguration.getUserId(activity));
		CoacheeApp.getLeaderEngine().invokeAsync(item,
				0, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						if (isAdded()) {
							((CoacheeGetCoach) item).getOutput();
							coachInfoFrame
									.setOnClickListener(new OnClickStartActivityListener(
											CoachCommentActivity.class));
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
					}
				});
	}

	/**
	 * Fills the plan name, local-time start and end dates formatted as yyyy-MM-dd, and the status
	 * text from the server response.
	 */
	private void queryIdpInfo() {
		CoacheeGetIdpInfo item = new CoacheeGetIdpInfo(
				UserConfiguration.getUserId(activity));
		CoacheeApp.getLeaderEngine().invokeAsync(item,
				0, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						if (isAdded()) {
							IDP info = ((CoacheeGetIdpInfo) item).getOutput();
							((TextView) IDPFrame.findViewById(R.id.nameText))
									.setText(info.name);
							((TextView) IDPFrame
									.findViewById(R.id.startTimeText))
									.setText(DateTimeUtility.getDateTimeString(
											DateTimeUtility
													.convertUtcToLocal(info.beginTime),
											"yyyy-MM-dd"));
							((TextView) IDPFrame.findViewById(R.id.endTimeText))
									.setText(DateTimeUtility.getDateTimeString(
											DateTimeUtility
													.convertUtcToLocal(info.endTime),
											"yyyy-MM-dd"));
							((TextView) IDPFrame.findViewById(R.id.statusText))
									.setText(info.getStatusStr());
							// Cached responses update only the text; the right-hand button follows
							// fresh data only, so a stale status cannot offer close or edit.
							if (!isCache) {
								// Status 0 offers closing, status 3 offers editing, and any other
								// value hides both.
								if (info.status == 0) {
									initRightBtnAsClose();
								} else if (info.status == 3) {
									initRightBtnAsEdit(info);
								} else {
									hideRightBtn();
								}
							}
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,boolean isCache) {
					}
				});
	}

	private void initRightBtnAsClose() {
		closeIDPBtn.setVisibility(View.VISIBLE);
		imageRightBtn.setVisibility(View.GONE);
	}

	private void initRightBtnAsEdit(final IDP idp) {
		closeIDPBtn.setVisibility(View.GONE);
		imageRightBtn.setVisibility(View.VISIBLE);
		imageRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, EditIDPActivity.class);
				// The plan object is given the current competency list just before it is sent to
				// the edit screen.
				idp.competencies = competencies;
				intent.putExtra("IDP", idp);
				startActivity(intent);
			}
		});
	}

	private void hideRightBtn() {
		closeIDPBtn.setVisibility(View.GONE);
		imageRightBtn.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading overlay and loads the user's competencies in the device language; the
	 * response decides which frame is visible.
	 */
	public void queryIdpCompetencies() {
		loading.setVisibility(View.VISIBLE);
		CoacheeGetIdpCompetencies item = new CoacheeGetIdpCompetencies(
				UserConfiguration.getUserId(activity),  LanguageUtils.getLanguage(getResources()));
		CoacheeApp.getLeaderEngine().invokeAsync(item,
				3, true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCache) {
						if (isAdded()) {
							loading.setVisibility(View.GONE);
							competencies = ((CoacheeGetIdpCompetencies) item)
									.getOutput();
							// Only a fresh response with at least one competency shows the plan; a
							// cached, null or empty result takes the no-plan branch.
							if (!isCache && competencies != null
									&& competencies.size() > 0) {
								initIDPFrame(competencies);
							} else {
								initNoIDPFrame();
								HelpPageManager.check(getActivity(),R.drawable.help_coachee_idp1);
							}
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCache) {
						// Failures served from cache stay silent; only a non-cache failure hides
						// the overlay and shows a toast.
						if (isAdded() && !isCache) {
							loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.get_data_failed);
						}
					}
				});
	}
}
