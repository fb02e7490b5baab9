/*
 * Lets the coachee build a development plan (IDP) from a name, a start and end date and a set of
 * competencies, then submits it to the server. If the launching intent carries an "IDP" extra, its
 * name, dates and competencies prefill the form, and each competency's actions are fetched in the
 * background. The competencies map is the shared state: the chooser and editor screens update it
 * through onActivityResult, refreshCompetencies redraws the list from it, and createIDP validates
 * and sends it. On a successful submit the screen returns RESULT_OK and closes.
 */
package com.obrevan.leadersgene.coachee.activity.idp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.common.DateTimeUtility;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencyActions;
import com.obrevan.leadergene.common.invokeitems.CoacheeUpdateIDP;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EditIDPActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * whole-set choice from an edit of a single competency.
	 */
	private final int TO_CHOOSE_COMPETENCY = 1000;
	private final int TO_EDIT_COMPETENCY = 1001;

	private EditText nameEdit;
	private Calendar fromCalendar;
	private Calendar toCalendar;
	/**
	 * Keyed by competency id, so a competency can appear only once and an edited copy replaces the
	 * old entry. It is read by queryData callbacks, refreshCompetencies, createIDP and
	 * onBackPressed, and can be replaced wholesale in onActivityResult.
	 */
	private HashMap<Guid, Competency> competencies = new HashMap<Guid, Competency>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idp_add);

		this.initNavigationBar();

		nameEdit = (EditText) this.findViewById(R.id.nameEdit);
		this.findViewById(R.id.addCompetencyBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ChooseCompetencyActivity.class);
				intent.putExtra("choosedCompetencies", competencies);
				EditIDPActivity.this.startActivityForResult(intent, TO_CHOOSE_COMPETENCY);
			}
		});

		// from and to stay 0 when there is no "IDP" extra, which tells initCalendar to use its
		// default range.
		final IDP idp = (IDP) this.getIntent().getSerializableExtra("IDP");
		long from = 0;
		long to = 0;
		if (idp != null) {
			nameEdit.setText(idp.name);
			if (idp.competencies != null) {
				for (final Competency competency : idp.competencies) {
					competencies.put(competency.id, competency);

					// One request per prefilled competency; the replies arrive later and fill in
					// that competency's actions.
					queryData(competency.id);
				}
				this.refreshCompetencies();
			}

			// The IDP stores its times in UTC; they are turned into local time here, and createIDP
			// converts them back before sending.
			from = DateTimeUtility.convertUtcToLocal(idp.beginTime).getTime();
			to = DateTimeUtility.convertUtcToLocal(idp.endTime).getTime();
		}
		this.initCalendar(from, to);
	}

	private void queryData(final Guid competencyId) {
		final CoacheeGetIdpCompetencyActions item = new CoacheeGetIdpCompetencyActions(UserConfiguration.getUserId(this), competencyId);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				// Callbacks can arrive after the screen has closed; this guard stops them from
				// touching its state.
				if (!EditIDPActivity.this.isFinishing()) {
					ArrayList<Action> actions = ((CoacheeGetIdpCompetencyActions) item).getOutput();
					// the competency may have been removed while the request was running
					Competency competency = competencies.get(competencyId);
					if (competency != null) {
						competency.actions = actions;
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				// A failed lookup leaves the competency's actions as they were.
				if (!EditIDPActivity.this.isFinishing()) {

				}
			}
		});
	}

	private void initNavigationBar() {
		TextView title = (TextView) this.findViewById(R.id.activity_title);
		title.setText(R.string.add_idp);

		ImageView leftBtn = (ImageView) this.findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditIDPActivity.this.onBackPressed();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		TextView rightBtn = (TextView) this.findViewById(R.id.textRightBtn);
		rightBtn.setText(R.string.submit);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceUtility.isNetWorkAvailable(EditIDPActivity.this)) {
					CoacheeApp.showToast(R.string.no_net);
					return;
				}

				// Submission only runs when a network is available; otherwise a toast is shown and
				// nothing is sent.
				EditIDPActivity.this.createIDP();
			}
		});
	}

	/**
	 * A range is taken from the arguments only when both values are nonzero; otherwise it runs
	 * from now to three months ahead.
	 */
	private void initCalendar(long form, long to) {
		final TextView fromCalendarText = (TextView) this.findViewById(R.id.fromCalendar);
		final TextView toCalendarText = (TextView) this.findViewById(R.id.toCalendar);

		fromCalendar = Calendar.getInstance();
		toCalendar = Calendar.getInstance();

		// by default the plan ends three months from today
		int month = fromCalendar.get(Calendar.MONTH);
		// Calendar is lenient by default, so the month rolls into the next year: MONTH 10 plus 3
		// gives 13, which becomes month 1 of the following year.
		toCalendar.set(Calendar.MONTH, month + 3);
		if (form != 0 && to != 0) {
			fromCalendar.setTimeInMillis(form);
			toCalendar.setTimeInMillis(to);
		}

		fromCalendarText.setText(this.formatCanlendar(fromCalendar));
		toCalendarText.setText(this.formatCanlendar(toCalendar));

		fromCalendarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showCalendarDialog(v.getContext(), fromCalendar, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// DatePicker months are 0-based like Calendar.MONTH, so they are set
						// directly; the hour and minute already in the Calendar are kept.
						fromCalendar.set(Calendar.YEAR, year);
						fromCalendar.set(Calendar.MONTH, month);
						fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						fromCalendarText.setText(EditIDPActivity.this.formatCanlendar(fromCalendar));
					}
				});
			}
		});
		toCalendarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showCalendarDialog(v.getContext(), toCalendar, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						toCalendar.set(Calendar.YEAR, year);
						toCalendar.set(Calendar.MONTH, month);
						toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						toCalendarText.setText(EditIDPActivity.this.formatCanlendar(toCalendar));
					}
				});
			}
		});
	}

	private String formatCanlendar(Calendar calendar) {
		// Calendar.MONTH is 0-based, hence the +1. There is no zero padding, so MONTH 2 and day 5
		// show as "Y-3-5".
		return new StringBuilder(String.valueOf(calendar.get(Calendar.YEAR))).append("-").append(calendar.get(Calendar.MONTH) + 1).append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
	}

	private void createIDP() {
		IDP idp = new IDP();
		idp.name = nameEdit.getText().toString();
		// Removes every space, not just leading and trailing ones: "My Plan" becomes "MyPlan". The
		// cleaned name is written back so the user sees what will be sent.
		idp.name = idp.name.replace(" ", "");
		nameEdit.setText(idp.name);
		if (TextUtils.isEmpty(idp.name)) {
			DialogUtils.showAlertDialog(this, R.string.add_idp_name_empty);
			return;
		}

		// Only a start strictly later than the end is rejected.
		if (fromCalendar.after(toCalendar)) {
			DialogUtils.showAlertDialog(this, R.string.start_date_after_stop_data);
			return;

		}

		if (competencies == null || competencies.size() < 1) {
			DialogUtils.showAlertDialog(this, R.string.add_idp_no_competency);
			return;
		}

		// The first competency that fails hasActions stops the submit, and its name replaces "{0}"
		// in the message.
		for (Competency competency : competencies.values()) {
			if (competency == null || !competency.hasActions()) {
				String message = this.getString(R.string.x_competency_no_action).replace("{0}", competency.localizations_Name);
				DialogUtils.showAlertDialog(this, message);
				return;
			}
		}

		idp.coacheeUserId = UserConfiguration.getUserId(this);
		idp.beginTime = DateTimeUtility.convertLocalToUtc(fromCalendar.getTime());
		idp.endTime = DateTimeUtility.convertLocalToUtc(toCalendar.getTime());
		idp.status = 0;
		idp.competencies = new ArrayList<Competency>();
		// The list is built from the map's values, so competencies are sent in HashMap iteration
		// order.
		idp.competencies.addAll(competencies.values());

		CoacheeUpdateIDP item = new CoacheeUpdateIDP(idp);
		CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				if (!EditIDPActivity.this.isFinishing()) {
					int code = ((CoacheeUpdateIDP) item).getOutput();
					// Only a result code of 0 closes the screen with RESULT_OK; any other code
					// shows the failure toast and keeps the form open.
					if (code == 0) {
						CoacheeApp.showToast(R.string.add_idp_success);
						EditIDPActivity.this.setResult(RESULT_OK);
						EditIDPActivity.this.finish();
					} else {
						CoacheeApp.showToast(R.string.add_idp_failed);
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				if (!EditIDPActivity.this.isFinishing()) {
					CoacheeApp.showToast(R.string.add_idp_failed);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_CHOOSE_COMPETENCY && resultCode == RESULT_OK) {
			// The chooser returns the complete selection, so the map is replaced rather than
			// merged. Pending queryData callbacks read this field when they arrive, so they update
			// entries in the new map by id.
			competencies = (HashMap<Guid, Competency>) data.getSerializableExtra("competencies");
			this.refreshCompetencies();
		} else if (requestCode == TO_EDIT_COMPETENCY && resultCode == RESULT_OK) {
			Competency competency = (Competency) data.getSerializableExtra("competency");
			if (competency != null) {
				// put with an existing id swaps in the edited copy; the other entries are left
				// unchanged.
				competencies.put(competency.id, competency);

				this.refreshCompetencies();
			}
		}
	}

	/**
	 * Rebuilds every row from the map, so it must run after any change to the map. Row numbers
	 * follow HashMap iteration order, not the order in which competencies were added.
	 */
	private void refreshCompetencies() {
		LinearLayout competencyLayout = (LinearLayout) this.findViewById(R.id.competencyLayout);

		competencyLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		int position = 1;
		for (final Competency competency : competencies.values()) {
			View viewItem = inflater.inflate(R.layout.linear_item_competency, null);
			TextView positionText = (TextView) viewItem.findViewById(R.id.positionText);
			TextView nameText = (TextView) viewItem.findViewById(R.id.nameText);
			ImageView iconImage = (ImageView) viewItem.findViewById(R.id.iconImage);
			iconImage.setImageResource(R.drawable.ic_info);
			viewItem.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A confirmation is shown only when the competency already has actions;
					// otherwise it is removed at once.
					if (competency.hasActions()) {
						DialogUtils.showAlertDialog(v.getContext(), R.string.sure_delete_competency_has_action, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								competencies.remove(competency.id);
								EditIDPActivity.this.refreshCompetencies();
							}
						});
					} else {
						competencies.remove(competency.id);
						EditIDPActivity.this.refreshCompetencies();
					}
				}
			});

			positionText.setText(String.valueOf(position++));
			nameText.setText(competency.localizations_Name);

			// The row's competency goes to CompetencyEditActivity; the edited version comes back
			// under TO_EDIT_COMPETENCY and replaces the entry with the same id.
			final Intent intent = new Intent(this, CompetencyEditActivity.class);
			intent.putExtra("competency", competency);
			viewItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(intent, TO_EDIT_COMPETENCY);
				}
			});

			competencyLayout.addView(viewItem);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves without asking only when the name is empty and no competency was chosen;
		// otherwise the dialog's button finishes the screen and discards the form.
		if (TextUtils.isEmpty(nameEdit.getText()) && competencies.isEmpty()) {
			super.onBackPressed();
		} else {
			DialogUtils.showAlertDialog(this, R.string.add_reflection_back_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditIDPActivity.this.finish();
				}
			});
		}
	}
}
