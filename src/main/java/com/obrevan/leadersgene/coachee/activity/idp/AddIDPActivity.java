/*
 * Builds a new IDP from a name, a date range and a set of competencies, then submits it to the
 * server. Competencies are held in a map keyed by id. The chooser result replaces the whole map,
 * an edit result replaces one entry, and each change redraws the list through refreshCompetencies.
 * Leaving with input saves a draft through AddIDPEditing, readEditing restores it in onCreate, and
 * a successful submit clears it.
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

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeCreateIDP;
import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadergene.common.utils.DialogUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.AddIDPEditing;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.HelpPageManager;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AddIDPActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell a chooser result (a whole map) from an edit
	 * result (a single competency).
	 */
	private final int TO_CHOOSE_COMPETENCY = 1000;
	private final int TO_EDIT_COMPETENCY = 1001;

	private EditText nameEdit;

	private Calendar fromCalendar;
	private Calendar toCalendar;

	/**
	 * Keyed by Competency.id so an edited competency overwrites its old entry instead of adding a
	 * duplicate.
	 */
	private HashMap<Guid, Competency> competencies = new HashMap<Guid, Competency>();

	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idp_add);

		HelpPageManager.check(this, R.drawable.help_coachee_idp2);

		initNavigationBar();

		nameEdit = (EditText) findViewById(R.id.nameEdit);

		loading = findViewById(R.id.loading);

		findViewById(R.id.addCompetencyBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(view.getContext(),
								ChooseCompetencyActivity.class);
						// The current map goes to the chooser under "choosedCompetencies";
						// whatever comes back replaces the map in onActivityResult.
						intent.putExtra("choosedCompetencies", competencies);
						startActivityForResult(intent, TO_CHOOSE_COMPETENCY);
					}
				});

		readEditing();
	}

	private void readEditing() {
		IDP idp = AddIDPEditing.getEditing(this);
		// Zero for both values tells initCalendar to keep its default range when there is no
		// draft.
		long from = 0, to = 0;

		if (idp != null) {
			nameEdit.setText(idp.name);
			if (idp.competencies != null) {
				for (Competency competency : idp.competencies) {
					competencies.put(competency.id, competency);
				}
				// The list is redrawn only when the draft has competencies.
				refreshCompetencies();
			}
			from = idp.beginTime.getTime();
			to = idp.endTime.getTime();
		}
		initCalendar(from, to);
	}

	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.add_idp);

		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		TextView rightBtn = (TextView) findViewById(R.id.textRightBtn);
		rightBtn.setText(R.string.submit);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!DeviceUtility.isNetWorkAvailable(AddIDPActivity.this)) {
					CoacheeApp.showToast(R.string.no_net);
				} else {
					createIDP();
				}
			}
		});
	}

	/**
	 * The range defaults to today through three months ahead. Each text view opens a date picker
	 * on its own Calendar, and a pick changes only the year, month and day.
	 */
	private void initCalendar(long form, long to) {
		final TextView fromCalendarText = (TextView) findViewById(R.id.fromCalendar);
		final TextView toCalendarText = (TextView) findViewById(R.id.toCalendar);

		fromCalendar = Calendar.getInstance();
		toCalendar = Calendar.getInstance();

		// Calendar is lenient by default, so the month rolls over: MONTH 10 plus 3 is 13, which
		// becomes MONTH 1 of the next year. A day the target month lacks spills into the following
		// month.
		int month = fromCalendar.get(Calendar.MONTH) + 3;
		toCalendar.set(Calendar.MONTH, month);

		// Both millis must be non-zero; a draft with only one set keeps both defaults.
		if (form != 0 && to != 0) {
			fromCalendar.setTimeInMillis(form);
			toCalendar.setTimeInMillis(to);
		}

		fromCalendarText.setText(formatCanlendar(fromCalendar));
		toCalendarText.setText(formatCanlendar(toCalendar));

		fromCalendarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showCalendarDialog(view.getContext(),
						fromCalendar, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								fromCalendar.set(Calendar.YEAR, year);
								fromCalendar.set(Calendar.MONTH, month);
								fromCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								fromCalendarText
										.setText(formatCanlendar(fromCalendar));
							}
						});
			}
		});

		toCalendarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showCalendarDialog(view.getContext(), toCalendar,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								toCalendar.set(Calendar.YEAR, year);
								toCalendar.set(Calendar.MONTH, month);
								toCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								toCalendarText.setText(formatCanlendar(toCalendar));
							}
						});
			}
		});
	}

	/**
	 * MONTH is zero-based, so it is shifted by one. Nothing is zero-padded, so MONTH 2 with day 5
	 * prints as year-3-5.
	 */
	private String formatCanlendar(Calendar calendar) {
		return new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("-")
				.append(calendar.get(Calendar.MONTH) + 1).append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
	}

	/**
	 * Shows a dialog for the first failing rule, checked in this order: empty name, start after
	 * end, no competencies, then any competency without actions. That competency's name fills the
	 * {0} placeholder.
	 */
	private void createIDP() {
		IDP idp = new IDP();
		idp.name = nameEdit.getText().toString();
		// Removes every space, not only the outer ones, and writes the result back so the user
		// sees what will be sent.
		idp.name = idp.name.replace(" ", "");
		nameEdit.setText(idp.name);
		if (TextUtils.isEmpty(idp.name)) {
			DialogUtils.showAlertDialog(this, R.string.add_idp_name_empty);
		} else if (fromCalendar.after(toCalendar)) {
			DialogUtils.showAlertDialog(this,
					R.string.start_date_after_stop_data);
		} else {
			if (competencies == null || competencies.size() < 1) {
				DialogUtils.showAlertDialog(this,
						R.string.add_idp_no_competency);
			} else {
				for (Competency competency : competencies.values()) {
					if (competency == null || !competency.hasActions()) {
						String message = getString(
								R.string.x_competency_no_action).replace("{0}",
								competency.localizations_Name);
						DialogUtils.showAlertDialog(this, message);
						return;
					}
				}
				idp.coacheeUserId = UserConfiguration.getUserId(this);
				// The picked local times are converted to UTC for the request. The draft saved in
				// onBackPressed stores local millis instead.
				idp.beginTime = DateTimeUtility.convertLocalToUtc(fromCalendar
						.getTime());
				idp.endTime = DateTimeUtility.convertLocalToUtc(toCalendar
						.getTime());
				idp.status = 0;
				idp.competencies = new ArrayList<Competency>();
				idp.competencies.addAll(competencies.values());

				loading.setVisibility(View.VISIBLE);

				CoacheeCreateIDP item = new CoacheeCreateIDP(idp);
				CoacheeApp.getLeaderEngine().invokeAsync(item,
						3, true, new HttpEngineCallback() {
							@Override
							public void handleSuccess(HttpInvokeItem item,
									boolean isCache) {
								// Callbacks can arrive after the user has left; this check keeps
								// them from updating the views of a closing activity.
								if (!isFinishing()) {
									loading.setVisibility(View.GONE);
									int code = ((CoacheeCreateIDP) item)
											.getOutput();
									// Only output code 0 counts as success. Any other code shows
									// the failure toast and leaves the form open for another try.
									if (code == 0) {
										// A follow-up call with a null callback, so its outcome
										// never affects this screen.
										UserPoint item2 = new UserPoint(
												UserConfiguration
														.getUserId(getApplicationContext()),
												1, 0);
										CoacheeApp
												.getLeaderEngine()
												.invokeAsync(item2,
														3,
														false, null);
										CoacheeApp
												.showToast(R.string.add_idp_success);
										// Clears the saved draft so the next visit starts empty,
										// then returns RESULT_OK.
										AddIDPEditing
												.clear(getApplicationContext());
										setResult(RESULT_OK);
										finish();
									} else {
										CoacheeApp
												.showToast(R.string.add_idp_failed);
									}
								}
							}

							@Override
							public void handleFailure(HttpInvokeItem item,
									boolean isCache) {
								if (!isFinishing()) {
									loading.setVisibility(View.GONE);
									CoacheeApp
											.showToast(R.string.add_idp_failed);
								}
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_CHOOSE_COMPETENCY && resultCode == RESULT_OK) {
			// The map reference is replaced, so the chooser's result becomes the complete new
			// selection.
			competencies = (HashMap<Guid, Competency>) data
					.getSerializableExtra("competencies");
			refreshCompetencies();
		} else if (requestCode == TO_EDIT_COMPETENCY && resultCode == RESULT_OK) {
			Competency competency = (Competency) data
					.getSerializableExtra("competency");
			if (competency != null) {
				competencies.put(competency.id, competency);
				refreshCompetencies();
			}
		}
	}

	/**
	 * Rebuilds every row on each call, numbering from 1 in the HashMap's iteration order, which is
	 * not tied to the order competencies were added.
	 */
	private void refreshCompetencies() {
		final LinearLayout competencyLayout = (LinearLayout) findViewById(R.id.competencyLayout);
		competencyLayout.removeAllViews();

		int i = 1;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final Competency competency : competencies.values()) {
			View viewItem = inflater.inflate(R.layout.linear_item_competency,
					null);
			TextView positionText = (TextView) viewItem
					.findViewById(R.id.positionText);
			TextView nameText = (TextView) viewItem.findViewById(R.id.nameText);
			ImageView iconImage = (ImageView) viewItem
					.findViewById(R.id.iconImage);
			iconImage.setImageResource(R.drawable.ic_info);
			View deleteBtn = viewItem.findViewById(R.id.deleteBtn);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A competency with actions needs confirmation before it is removed; one
					// without actions is removed at once. Both paths redraw the whole list.
					if (competency.hasActions()) {
						DialogUtils
								.showAlertDialog(
										view.getContext(),
										R.string.sure_delete_competency_has_action,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												competencies
														.remove(competency.id);
												refreshCompetencies();
											}
										});
					} else {
						competencies.remove(competency.id);
						refreshCompetencies();
					}
				}
			});

			positionText.setText(String.valueOf(i++));
			nameText.setText(competency.localizations_Name);

			// The Intent captures this competency when the row is built. After an edit comes back,
			// refreshCompetencies rebuilds the row, so the next click sends the updated copy.
			final Intent intent = new Intent(this, CompetencyEditActivity.class);
			intent.putExtra("competency", competency);
			viewItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivityForResult(intent, TO_EDIT_COMPETENCY);
				}
			});
			competencyLayout.addView(viewItem);
		}
	}

	@Override
	public void onBackPressed() {
		// An empty name with no competencies clears any saved draft. Otherwise the name, both
		// dates and the competencies are saved and a toast confirms it. The default back runs in
		// either case.
		if (TextUtils.isEmpty(nameEdit.getText()) && competencies.isEmpty()) {
			AddIDPEditing.clear(this);
		} else {
			AddIDPEditing.saveEditing(this, nameEdit.getText().toString(),
					fromCalendar.getTimeInMillis(), toCalendar
							.getTimeInMillis(), competencies.values());
			CoacheeApp.showToast(R.string.add_idp_saved);
		}
		super.onBackPressed();
	}
}
