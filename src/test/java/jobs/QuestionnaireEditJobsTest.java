/*
 * Covers making new questionnaires through the template list, the competency, IDP and blank
 * editors, the question-type picker, the sort screen and the submit flow. Screens hand results
 * back step by step: after a screen finishes, result(parent, child) delivers its result, and open
 * fetches the activity that follows. Each test therefore replays the app's back stack one step at
 * a time. Rows are read through the inherited adapter, list, row and rows helpers, and the saved
 * questionnaire is checked on the stub server with find and questions. The number after the colon
 * in each string from questions is a type code: as the copy test shows, 1 lists as RATE, 3 as
 * OPEN_ANSWER and 4 as YES_NO_NAME.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.FeedbackQuestionType;
import com.obrevan.leadergene.common.entity.FeedbackTemplateQuestionTypes;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.CoacheeQuestionnaireDetailActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.EditQuestionnaireActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackCompetencyActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackIDPActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackQuestionTypes;
import com.obrevan.leadersgene.coachee.activity.feedback.SortActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.TemplateQuestionnaireActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A new questionnaire from a template, its questions, their types and order, and submitting it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireEditJobsTest extends FeedbackSupport {

    /**
     * Type names as the editor and picker show them; rows(e, R.id.type) is compared against these
     * texts.
     */
    static final String RATE = "Rating (1-5)";
    static final String OPEN_ANSWER = "Open answer";
    static final String YES_NO_NAME = "Yes / No";

    /** The templates under "Feedback for <me>"; each row opens its screen with its template and question types. */
    @Test
    public void templatesOpenTheirScreens() {
        TemplateQuestionnaireActivity t = templates();
        assertEquals("Feedback for Lily Chen", text(t, R.id.activity_title));
        ViewGroup rows = (ViewGroup) t.findViewById(R.id.layout);
        // The three rows keep a fixed order, with index 0 for competency, 1 for IDP and 2 for
        // blank, and openTemplate relies on these indexes.
        assertEquals("Competency-based questionnaire", text(rows.getChildAt(0), R.id.text));
        assertEquals("IDP-based questionnaire", text(rows.getChildAt(1), R.id.text));
        assertEquals("Blank questionnaire", text(rows.getChildAt(2), R.id.text));
        // Each template screen must get the template id as the templateId extra and again inside
        // the question-types object.
        assertTemplate(openTemplate(t, 0, FeedbackCompetencyActivity.class), "f1000000000000000000000000000001");
        assertTemplate(openTemplate(t, 1, FeedbackIDPActivity.class), "f1000000000000000000000000000002");
        EditQuestionnaireActivity blank = openTemplate(t, 2, EditQuestionnaireActivity.class);
        assertTemplate(blank, BLANK);
        // The blank editor also gets a Type extra of 1003; 0 is what a missing extra would read
        // as.
        assertEquals(1003, blank.getIntent().getIntExtra("Type", 0));
    }

    private static void assertTemplate(Activity a, String templateId) {
        // Both extras are compared as text, so the check does not depend on the extras' own
        // classes.
        assertEquals(templateId, a.getIntent().getSerializableExtra("templateId").toString());
        assertEquals(templateId, ((FeedbackTemplateQuestionTypes) a.getIntent()
                .getSerializableExtra("feedbackTemplateQuestionTypes")).templateId.toString());
    }

    /** Nothing chosen asks for a competency; each chosen one gets its question; the result reaches the detail. */
    @Test
    public void competencyQuestionnaireAsksTheChosenCompetencies() throws Exception {
        TemplateQuestionnaireActivity t = templates();
        currentIdp("Competency plan", COACHING, "Competency action");
        FeedbackCompetencyActivity c = openTemplate(t, 0, FeedbackCompetencyActivity.class);
        // The competency screen lists five competencies. Pressing done before any is checked shows
        // the competency tip instead of moving on.
        waitFor(() -> adapter(list(c)).getCount() == 5, 10);
        click(c, R.id.textRightBtn);
        assertEquals(string(R.string.feedback_competency_tip), dialogMessage());
        for (int i = 0; i < 5; i++) {
            // Rows are matched by competency name rather than position, so only Coaching Others
            // and Business Insight get checked, whatever order the stub returns.
            String name = ((Competency) adapter(list(c)).getItem(i)).localizations_Name;
            if (name.equals("Coaching Others") || name.equals("Business Insight")) {
                row(c, i).findViewById(R.id.checkImage).performClick();
            }
        }
        click(c, R.id.textRightBtn);
        EditQuestionnaireActivity e = open(EditQuestionnaireActivity.class, 5);
        waitFor(() -> adapter(list(e)).getCount() == 2, 10);
        // Each chosen competency gives one question, prefixed with its name in brackets, in list
        // order, and both questions get the rating type.
        assertEquals(Arrays.asList(
                "[Coaching Others]How consistently does this person show this competency in daily work?",
                "[Business Insight]Give an example of when this person applied this competency well."),
                rows(e, R.id.title));
        assertEquals(Arrays.asList(RATE, RATE), rows(e, R.id.type));

        Guid id = saveThroughChooser(t, c, e);
        // The fill-in form page lists the competencies separated by commas without spaces, and
        // each stored question carries type code 1.
        String form = page(System.getProperty("FEEDBACK_ROOT_URL") + "/fbp/wfb/" + id + "/" + CORP16 + "/1033");
        assertTrue(form, form.contains("Competencies: Coaching Others,Business Insight"));
        assertEquals(Arrays.asList(rows(e, R.id.title).get(0) + ":1", rows(e, R.id.title).get(1) + ":1"), questions(id));
    }

    /** My IDPs to choose from; the chosen one's competency actions become the questions. */
    @Test
    public void idpQuestionnaireAsksTheIdpActions() {
        TemplateQuestionnaireActivity t = templates();
        currentIdp("Chosen plan", COACHING, "Chosen action");
        FeedbackIDPActivity i = openTemplate(t, 1, FeedbackIDPActivity.class);
        // Both the current IDP and another one must be listed before the tap. The row index comes
        // from the names, so the list order does not matter.
        waitFor(() -> idps(i).contains("Chosen plan") && idps(i).contains("Spring 2024 plan"), 10);
        tap(list(i), idps(i).indexOf("Chosen plan"));
        EditQuestionnaireActivity e = open(EditQuestionnaireActivity.class, 5);
        waitFor(() -> adapter(list(e)).getCount() == 1, 10);
        String title = rows(e, R.id.title).get(0);
        // The question title has bracketed lines for the competency, the action and the
        // description, plus a [When] line whose content is not checked.
        assertTrue(title, title.startsWith("[Competency]Coaching Others\n[Action]Chosen action\n[When]"));
        assertTrue(title, title.endsWith("\n[Description]Chosen action note"));
        assertEquals(Arrays.asList(RATE), rows(e, R.id.type));

        Guid id = saveThroughChooser(t, i, e);
        assertEquals(Arrays.asList(title + ":1"), questions(id));
    }

    /** An IDP question edited and then copied; the copy carries the edited text. */
    @Test
    public void editedIdpQuestionCopied() {
        TemplateQuestionnaireActivity t = templates();
        currentIdp("Copied plan", COACHING, "Copied action");
        FeedbackIDPActivity i = openTemplate(t, 1, FeedbackIDPActivity.class);
        waitFor(() -> idps(i).contains("Copied plan"), 10);
        tap(list(i), idps(i).indexOf("Copied plan"));
        EditQuestionnaireActivity e = open(EditQuestionnaireActivity.class, 5);
        waitFor(() -> adapter(list(e)).getCount() == 1, 10);
        // The title is edited before copying, so the assertion shows that the copy takes the row's
        // current text rather than the generated one.
        typeTitle(e, 0, "How well are the actions followed up?");
        row(e, 0).findViewById(R.id.more).performClick();
        choose(1); // copy
        assertEquals(Arrays.asList("How well are the actions followed up?", "How well are the actions followed up?"),
                rows(e, R.id.title));
    }

    /** Saves the editor a chooser opened: both close, and the template screen opens the new questionnaire; its id. */
    private static Guid saveThroughChooser(TemplateQuestionnaireActivity t, Activity chooser, EditQuestionnaireActivity e) {
        // Saving asks for confirmation. The editor then finishes and its result goes to the
        // chooser, which must finish in turn. The chooser's result then goes to the template
        // screen. The detail is expected only after this last hand-over, and its feedbackId extra
        // gives the new id.
        click(e, R.id.textRightBtn);
        confirmDialog();
        waitFor(e::isFinishing, 10);
        result(chooser, e);
        assertTrue(chooser.isFinishing());
        result(t, chooser);
        return (Guid) open(CoacheeQuestionnaireDetailActivity.class, 5).getIntent().getSerializableExtra("feedbackId");
    }

    private static List<String> idps(Activity a) {
        // Collects the IDP names in adapter order, so indexOf gives the row position to tap.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list(a)).getCount(); i++) {
            out.add(((IDP) adapter(list(a)).getItem(i)).name);
        }
        return out;
    }

    /** Add, copy, add before, delete, one type for all, an empty question's message, the
     *  open-to choice; the questionnaire then exists as edited and the template screen opens its detail. */
    @Test
    public void blankQuestionnaireEditedAndSubmitted() throws Exception {
        TemplateQuestionnaireActivity t = templates();
        EditQuestionnaireActivity e = blankEditor(t);
        // Row trace: start with ["First"]; the new row gives ["First","Last"]; copying row 0 gives
        // ["First","First","Last"]; adding before row 2 gives ["First","First","","Last"].
        typeTitle(e, 0, "First");
        click(e, R.id.newBtn);
        typeTitle(e, 1, "Last");
        row(e, 0).findViewById(R.id.more).performClick();
        choose(1); // copy
        row(e, 2).findViewById(R.id.more).performClick();
        choose(2); // add before
        assertEquals(Arrays.asList("First", "First", "", "Last"), rows(e, R.id.title));
        // Submitting while a title is empty shows the has_null_tip message after the first
        // confirmation.
        click(e, R.id.textRightBtn);
        confirmDialog();
        assertEquals(string(R.string.has_null_tip), dialogMessage());
        // Deleting the empty row 2 and renaming row 1 leaves ["First","Second","Last"].
        row(e, 2).findViewById(R.id.more).performClick();
        choose(0); // delete
        typeTitle(e, 1, "Second");
        // The change-topic button opens the picker for every row at once, so picking RATE sets all
        // three.
        click(e, R.id.changeTopicBtn);
        FeedbackQuestionTypes types = open(FeedbackQuestionTypes.class, 5);
        pick(types, RATE);
        result(e, types);
        assertEquals(Arrays.asList(RATE, RATE, RATE), rows(e, R.id.type));

        // Submitting now asks two questions in turn, first about the coach and then about the
        // manager, before the final confirmation. Choice 0 answers no and choice 1 answers yes, as
        // openToCoach false and openToManager true confirm.
        click(e, R.id.textRightBtn);
        choose(0); // not open to the coach
        choose(1); // open to the manager
        confirmDialog();
        waitFor(e::isFinishing, 10);
        // The editor's result goes to the template screen, which opens the detail and finishes
        // itself.
        result(t, e);
        CoacheeQuestionnaireDetailActivity d = open(CoacheeQuestionnaireDetailActivity.class, 5);
        assertTrue(t.isFinishing());
        Guid id = (Guid) d.getIntent().getSerializableExtra("feedbackId");
        Feedback f = find(id);
        assertEquals(f.name, text(d, R.id.nameText));
        assertEquals(f.expireTimeDisplay, text(d, R.id.expirationTimeText));
        // Three questions are stored in the edited order, each with type code 1 for RATE.
        assertEquals("3", text(d, R.id.questionCountText));
        assertFalse(f.openToCoach);
        assertTrue(f.openToManager);
        assertEquals(Arrays.asList("First:1", "Second:1", "Last:1"), questions(id));
    }

    /** The picker lists the template's types with the row's own checked; a pick changes that row only. */
    @Test
    public void questionTypePickedForOneRow() {
        EditQuestionnaireActivity e = blankEditor(templates());
        click(e, R.id.newBtn);
        // Row 1's own type row opens the picker for that row alone.
        row(e, 1).findViewById(R.id.typelayout).performClick();
        FeedbackQuestionTypes types = open(FeedbackQuestionTypes.class, 5);
        // The blank questionnaire's picker offers these three types in this order, and pick finds
        // them through indexOf.
        assertEquals(Arrays.asList(OPEN_ANSWER, RATE, YES_NO_NAME), typeNames(types));
        pick(types, YES_NO_NAME);
        result(e, types);
        // Row 0 keeps an empty type text; only row 1 changed.
        assertEquals(Arrays.asList("", YES_NO_NAME), rows(e, R.id.type));

        row(e, 1).findViewById(R.id.typelayout).performClick();
        FeedbackQuestionTypes again = open(FeedbackQuestionTypes.class, 5);
        // Reopened for row 1, the picker shows the check mark on index 2, the yes/no type, and not
        // on index 0.
        assertNull(checkMark(again, 0));
        assertNotNull(checkMark(again, 2));
    }

    private static EditQuestionnaireActivity blankEditor(TemplateQuestionnaireActivity t) {
        // Template row 2 is the blank one. The wait needs both the initial row and the loading
        // view gone, so the editor is ready before tests type into it.
        EditQuestionnaireActivity e = openTemplate(t, 2, EditQuestionnaireActivity.class);
        waitFor(() -> adapter(list(e)).getCount() == 1 && e.findViewById(R.id.loading).getVisibility() == View.GONE, 10);
        return e;
    }

    private static List<String> typeNames(FeedbackQuestionTypes types) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list(types)).getCount(); i++) {
            out.add(((FeedbackQuestionType) adapter(list(types)).getItem(i)).name);
        }
        return out;
    }

    private static void pick(FeedbackQuestionTypes types, String name) {
        // Finds the row by type name and clicks it; the picker must finish right after a pick.
        int i = typeNames(types).indexOf(name);
        row(types, i).performClick();
        assertTrue(types.isFinishing());
    }

    private static Object checkMark(FeedbackQuestionTypes types, int i) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right-hand drawable used as the check mark; null means the row is unchecked.
        return ((TextView) row(types, i).findViewById(R.id.textView)).getCompoundDrawables()[2];
    }

    /** The detail's copy lists the questions with their types; a drag moves a question with its
     *  type, and the copy is submitted in the new order. */
    @Test
    public void copiedQuestionnaireReorderedByDrag() throws Exception {
        MainFragmentActivity main = signInAsCoachee();
        // Three source questions with different type codes let the test see each type move
        // together with its title.
        create("Source", "A:1", "B:3", "C:4");
        tap(feedbackTab(main), 0);
        CoacheeQuestionnaireDetailActivity d = open(CoacheeQuestionnaireDetailActivity.class, 5);
        click(d, R.id.copyBtn);
        EditQuestionnaireActivity e = open(EditQuestionnaireActivity.class, 5);
        waitFor(() -> adapter(list(e)).getCount() == 3, 10);
        assertEquals(Arrays.asList("A", "B", "C"), rows(e, R.id.title));
        assertEquals(Arrays.asList(RATE, OPEN_ANSWER, YES_NO_NAME), rows(e, R.id.type));

        click(e, R.id.sortBtn);
        SortActivity s = open(SortActivity.class, 5);
        // Dragging row 0 onto row 2 moves A to the end, so A,B,C becomes B,C,A, and each type
        // follows its title.
        drag((ListView) s.findViewById(R.id.listView), 0, 2);
        // The left button closes the sort screen, and result hands the new order back to the
        // editor.
        click(s, R.id.imageLeftBtn);
        result(e, s);
        assertEquals(Arrays.asList("B", "C", "A"), rows(e, R.id.title));
        assertEquals(Arrays.asList(OPEN_ANSWER, YES_NO_NAME, RATE), rows(e, R.id.type));

        click(e, R.id.textRightBtn);
        confirmDialog();
        waitFor(e::isFinishing, 10);
        // No parent receives this editor's result here, so the new copy's id is read straight from
        // the result intent the editor set.
        Guid copy = (Guid) shadowOf(e).getResultIntent().getSerializableExtra("feedbackId");
        assertEquals(Arrays.asList("B:3", "C:4", "A:1"), questions(copy));
    }

    /** Drags the row at from by its handle and drops it on the row at to. */
    private static void drag(ListView l, int from, int to) {
        // getChildAt counts visible children, so from and to must be rows on screen.
        View a = l.getChildAt(from);
        View b = l.getChildAt(to);
        // The touch x sits 5 pixels from the right edge, where the handle is, and each y is the
        // vertical middle of a row. The gesture is a down on the source row, then a move and an up
        // on the target row, 50 and 100 ms after the start.
        float x = l.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, (a.getTop() + a.getBottom()) / 2f, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (b.getTop() + b.getBottom()) / 2f, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, (b.getTop() + b.getBottom()) / 2f, 0));
    }
}
