/*
 * Drives SortActivity under Robolectric with synthetic touch events. It checks that a handle drag
 * reorders the shown rows and that the result Intent carries the data list, a side list and the
 * question types in the same new order. dragFirstRowToLast builds the launch Intent with three
 * parallel lists and lets the activity lay out. It then presses off the handle and checks that
 * nothing moved, drags the handle of row 0 onto row 2, and presses the back button. The test runs
 * this for two request types, each with its own list view and side-list extra key.
 */
package com.obrevan.leadersgene.coachee.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.FeedbackCompetencyQuestion;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.feedback.SortActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dragging a row by its handle on SortActivity's drag views moves the row, and each list that
 * SortActivity keeps beside the rows moves with it; the back button returns them all.
 */
@RunWith(RobolectricTestRunner.class)
public class DragViewReorderTest {

	@BeforeClass
	public static void servers() throws Exception {
		stubs.Stubs.startAll(); // the app's Urls must see the replacement servers
	}

	/**
	 * Returns a growable ArrayList, the type dragFirstRowToLast takes for its lists and puts into
	 * the Intent as an extra.
	 */
	private static <T> ArrayList<T> three(T a, T b, T c) {
		return new ArrayList<T>(Arrays.asList(a, b, c));
	}

	/**
	 * Expected order after dragging row 0 onto row 2: [a, b, c] becomes [b, c, a].
	 */
	private static <T> List<T> firstMovedLast(List<T> list) {
		return Arrays.asList(list.get(1), list.get(2), list.get(0));
	}

	/**
	 * Down time and event time are both now, and the final 0 is the meta state. The event goes
	 * back to MotionEvent's pool after dispatch.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Opens SortActivity, drags the first row onto the third, presses back; returns the result. */
	private static Intent dragFirstRowToLast(int type, int listId, ArrayList<?> data, String sideKey, ArrayList<?> side,
			ArrayList<FeedbackQuestionType> types) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortActivity.class).putExtra("Type", type)
				.putExtra("Data", data).putExtra("QuestionData", types).putExtra(sideKey, side);
		SortActivity activity = Robolectric.buildActivity(SortActivity.class, intent).setup().get();
		// Runs pending main-looper work so the list has laid out its children before getChildAt is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(listId);
		View row = list.getChildAt(0);
		View handle = row.findViewById(R.id.dragImageview);
		// Handle centre in list coordinates: the row's offset in the list, plus the handle's
		// offset in the row, plus half the handle's size.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		// Five pixels below the top of the third row, so the drop lands on position 2.
		float target = list.getChildAt(2).getTop() + 5;
		// Off the handle a row does not move.
		touch(list, MotionEvent.ACTION_DOWN, 5, y);
		touch(list, MotionEvent.ACTION_UP, 5, target);
		assertEquals(data.get(0), list.getItemAtPosition(0));

		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x, target);
		touch(list, MotionEvent.ACTION_UP, x, target);
		// Pressing back ends the screen; its result code must equal the request type that was
		// passed in.
		activity.findViewById(R.id.imageLeftBtn).performClick();
		assertEquals(type, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	private static ArrayList<FeedbackQuestionType> types() {
		return three(new FeedbackQuestionType(), new FeedbackQuestionType(), new FeedbackQuestionType());
	}

	@Test
	public void dropMovesRowAndTheListsBesideIt() {
		ArrayList<FeedbackCompetencyQuestion> questions = three(new FeedbackCompetencyQuestion(),
				new FeedbackCompetencyQuestion(), new FeedbackCompetencyQuestion());
		ArrayList<Competency> chosen = three(new Competency(), new Competency(), new Competency());
		ArrayList<FeedbackQuestionType> types = types();
		List<?> expectedRows = firstMovedLast(questions);
		List<?> expectedChosen = firstMovedLast(chosen);
		List<?> expectedTypes = firstMovedLast(types);
		// Type 1001 pairs listView1 with the chosen-competency list stored under
		// ChoosedCompetencies.
		Intent result = dragFirstRowToLast(1001, R.id.listView1, questions, "ChoosedCompetencies", chosen, types);
		assertEquals(expectedRows, result.getSerializableExtra("Data"));
		assertEquals(expectedChosen, result.getSerializableExtra("ChoosedCompetencies"));
		assertEquals(expectedTypes, result.getSerializableExtra("QuestionData"));

		ArrayList<Action> actions = three(new Action(), new Action(), new Action());
		ArrayList<Competency> idpCompetencies = three(new Competency(), new Competency(), new Competency());
		// A fresh list of types for the second run, with its own expected order.
		types = types();
		expectedRows = firstMovedLast(actions);
		expectedChosen = firstMovedLast(idpCompetencies);
		expectedTypes = firstMovedLast(types);
		// Type 1002 uses listView2, actions as the rows and the IdpCompetencies side list.
		result = dragFirstRowToLast(1002, R.id.listView2, actions, "IdpCompetencies", idpCompetencies, types);
		assertEquals(expectedRows, result.getSerializableExtra("Data"));
		assertEquals(expectedChosen, result.getSerializableExtra("IdpCompetencies"));
		assertEquals(expectedTypes, result.getSerializableExtra("QuestionData"));
	}
}
