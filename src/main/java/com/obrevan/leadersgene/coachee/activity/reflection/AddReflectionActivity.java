/*
 * Lets a coachee compose a reflection from a title, a competency chosen in
 * ReflectionCompetencyActivity, a description and a checkbox for sharing it with their manager.
 * Done validates the input. createReflection(String, Guid, boolean, String) then builds a
 * Reflection with the creator as first participant and chains asynchronous calls: fetch the coach
 * and add them, optionally fetch the user's directory entry to add the manager, and finally pass
 * the result to createReflection(Reflection). That overload submits it, loads the saved detail,
 * opens ReflectionDialogueActivity, sends a UserPoint request and finishes. Going back asks for
 * confirmation unless every field is empty.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.CreateReflectionResult;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.ReflectionMember;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetCoach;
import com.obrevan.leadergene.common.invokeitems.ReflectionCreateReflection;
import com.obrevan.leadergene.common.invokeitems.ReflectionGetReflectionDetail;
import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadergene.common.utils.EditTextUtils;
import com.obrevan.leadergene.common.utils.KeyboadManager;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.HelpPageManager;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import java.util.ArrayList;

public class AddReflectionActivity extends Activity {
	/**
	 * Null until the picker returns a result. Both the Done validation and the back-navigation
	 * check test it.
	 */
	private Competency competency;
	/**
	 * Matches the picker's result in onActivityResult to this launch.
	 */
	private final int  ChooseCompetencyRequestCode = 1000;
	private CheckBox checkBox;
	private EditText nameEdit;
	private EditText descEdit;
	private View loading;
	private View addCompetencyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reflection_add);
		HelpPageManager.check(this, R.drawable.help_coachee_reflection2);
		initNavigationbar();
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		
		descEdit = (EditText) findViewById(R.id.descEdit);
		loading = findViewById(R.id.loading);
		findViewById(R.id.inProcessLayout).setVisibility(View.GONE);
		addCompetencyText = findViewById(R.id.addCompetencyBtn);
		addCompetencyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling the button for 200 ms keeps a quick second tap from starting a second
				// picker.
				addCompetencyText.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						addCompetencyText.setEnabled(true);
					}
				}, 200);
				Intent intent = new Intent(AddReflectionActivity.this, ReflectionCompetencyActivity.class);
				// The current choice is passed under "competency", or null if nothing has been
				// picked yet.
				intent.putExtra("competency", competency);
				startActivityForResult(intent, ChooseCompetencyRequestCode);
			}
		});
	}

	private void initNavigationbar() {
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.add_reflection);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routing the back icon through onBackPressed applies the same unsaved-input
				// confirmation as the system back key.
				onBackPressed();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.done);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = EditTextUtils.getClearedText(nameEdit);	
				String desc = EditTextUtils.getClearedText(descEdit);
				boolean isOpenToMgr = checkBox.isChecked();
				// Checks run in order and only the first failure shows an alert: empty title,
				// missing competency or competency with a null id, then empty description.
				if(TextUtils.isEmpty(name))
					DialogUtils.showAlertDialog(v.getContext(), R.string.add_reflection_title_empty);
				else if(competency == null)
					DialogUtils.showAlertDialog(v.getContext(), R.string.add_reflection_competency_null);
				else if(competency.id == null)
					DialogUtils.showAlertDialog(v.getContext(), R.string.add_reflection_competency_null);
				else if(TextUtils.isEmpty(desc))
					DialogUtils.showAlertDialog(v.getContext(), R.string.add_reflection_desc_empty);
				else {
					// competencyId is used when it is set. Otherwise the competency's own id,
					// already checked non-null above, is sent.
					if(Guid.isNullOrEmpty(competency.competencyId))
						createReflection(name, competency.id, isOpenToMgr, desc);
					else
						createReflection(name, competency.competencyId, isOpenToMgr, desc);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Uses the raw text rather than cleared text, so text made only of spaces still counts as
		// input and triggers the confirmation.
		String name = nameEdit.getText().toString();
		String desc = descEdit.getText().toString();
		// 如果所有框都为空的话可以返回，否则就提示
		if (!checkBox.isChecked() && TextUtils.isEmpty(name) && competency == null && TextUtils.isEmpty(desc)) {
			super.onBackPressed();
		} else {
			// Confirming the dialog finishes the activity directly, discarding whatever was
			// entered.
			DialogUtils.showAlertDialog(this, R.string.add_reflection_back_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AddReflectionActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous competency and its label untouched.
		if(requestCode == ChooseCompetencyRequestCode && resultCode == RESULT_OK)
		{
			competency = (Competency)data.getSerializableExtra("competency");
			((TextView)findViewById(R.id.competencyBtn)).setText(competency.localizations_Name);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void createReflection(String name, Guid _competencyId, final boolean isOpen2Mgr, String desc)
	{
		// Final so the nested callbacks can keep adding participants to the same object before
		// submitting it.
		final Reflection reflection = new Reflection();
		reflection.creatorUserId = UserConfiguration.getUserId(this);
		reflection.creatorRole = Role.coachee;
		reflection.competencyId = _competencyId;
		reflection.subject = name;
		reflection.content = desc;
		ArrayList<ReflectionMember> participants = new ArrayList<ReflectionMember>();
		// Roles are coachee for the creator, coach for the coach and manager for the manager. The
		// creator is always first in the list.
		ReflectionMember me = new ReflectionMember();
		me.userId = UserConfiguration.getUserId(this);
		me.role = Role.coachee;
		participants.add(me);
		reflection.participants = participants;
		
		// The loading view stays visible through the whole chain and is hidden only by a failure
		// or by the final detail response.
		loading.setVisibility(View.VISIBLE);
		CoacheeGetCoach coachItem = new CoacheeGetCoach(UserConfiguration.getUserId(this));
		// The coach lookup always runs. Its output becomes the second participant with Role.coach.
		CoacheeApp.getLeaderEngine().invokeAsync(coachItem, 3, true, new HttpEngineCallback(){
			@Override
			public void handleSuccess(HttpInvokeItem request, boolean isCache) {
				CoacheeGetCoach item = (CoacheeGetCoach)request;
				ReflectionMember coach = new ReflectionMember();
				coach.userId = item.getOutput();
				coach.role = Role.coach;
				reflection.participants.add(coach);
				
				// The manager is added only when the checkbox was ticked. That needs a directory
				// lookup of the current user to read managerUserId.
				if(isOpen2Mgr)
				{
					GetUserDetail userDetailItem = new GetUserDetail(UserConfiguration.getUserId(AddReflectionActivity.this));
					CoacheeApp.getDirectoryEngine().invokeAsync(userDetailItem, 3, true, new HttpEngineCallback(){
						@Override
						public void handleSuccess(HttpInvokeItem request, boolean isCache) {
							GetUserDetail item = (GetUserDetail)request;
							UserEntity user = item.getOutput();
							ReflectionMember manager = new ReflectionMember();
							manager.userId = user.managerUserId;
							manager.role = Role.manager;
							reflection.participants.add(manager);
							
							createReflection(reflection);
						}
						
						@Override
						public void handleFailure(HttpInvokeItem request, boolean isCache) {
							// Only the view update is guarded by isFinishing; the network-failure
							// toast is shown even if the screen is closing.
							if(!isFinishing())
								loading.setVisibility(View.GONE);
							CoacheeApp.showToast(R.string.add_reflection_failed_because_net);
						}}
					);
				}
				else
				{
					createReflection(reflection);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem request,
					boolean isCache) {
				if(!isFinishing())
					loading.setVisibility(View.GONE);
				CoacheeApp.showToast(R.string.add_reflection_failed_because_net);
			}}
		);
	}
	
	/**
	 * Submits a fully built reflection and, on success, fetches the stored version so the dialogue
	 * screen gets the server's copy.
	 */
	public void createReflection(Reflection reflection)
	{
		ReflectionCreateReflection item = new ReflectionCreateReflection(reflection);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback(){
			@Override
			public void handleSuccess(HttpInvokeItem request, boolean isCache) {
				ReflectionCreateReflection item = (ReflectionCreateReflection)request;
				CreateReflectionResult output = item.getOutput();
				// A code of 0 means the reflection was created. Any other code is appended to the
				// failure text, so code 5 shows add_reflection_failed_ followed by "5".
				if(output.code == 0)
				{
					// If the activity is already finishing, the detail fetch is skipped and
					// nothing else happens.
					if(!isFinishing())
					{
						ReflectionGetReflectionDetail detailItem = new ReflectionGetReflectionDetail(output.reflectionId);
						CoacheeApp.getLeaderEngine().invokeAsync(detailItem, 3, true, new HttpEngineCallback(){
							@Override
							public void handleSuccess(HttpInvokeItem request,
									boolean isCache) {
								if(isFinishing())	
									return;
								loading.setVisibility(View.GONE);
								// Both editors are told to hide the soft keyboard before leaving
								// the screen.
								KeyboadManager.hideSoftware(AddReflectionActivity.this, nameEdit);
								KeyboadManager.hideSoftware(AddReflectionActivity.this, descEdit);
								ReflectionGetReflectionDetail item = (ReflectionGetReflectionDetail)request;
								Reflection reflection = item.getOutput();
								Intent intent = new Intent(AddReflectionActivity.this, ReflectionDialogueActivity.class);
								intent.putExtra("reflection", reflection);
								startActivity(intent);
								CoacheeApp.showToast(R.string.add_reflection_succeed);
								// Sent with a null callback, so its outcome is never checked.
								UserPoint userPointItem = new UserPoint(UserConfiguration.getUserId(getApplicationContext()), 
										4, 0);
								CoacheeApp.getLeaderEngine().invokeAsync(userPointItem, 3, false, null);
								// Finishing here means going back from the dialogue screen does
								// not return to this form.
								finish();
							}

							@Override
							public void handleFailure(HttpInvokeItem request,
									boolean isCache) {
								// At this point the reflection already exists, so a failed detail
								// fetch closes the form instead of leaving it open for a duplicate
								// submission.
								if(!isFinishing())
								{
									loading.setVisibility(View.GONE);
									finish();
								}
							}}
						);
					}
				}
				else
				{
					if(!isFinishing())
						loading.setVisibility(View.GONE);
					CoacheeApp.showToast(getString(R.string.add_reflection_failed_) + output.code);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem request, boolean isCache) {
				if(!isFinishing())
					loading.setVisibility(View.GONE);
				CoacheeApp.showToast(R.string.add_reflection_failed_because_net);
			}}
		);
	}
}
