/*
 * Tests, run under Robolectric, for the IDP tab, creating an IDP with a kept draft, editing a
 * rejected IDP, and the history. signInWithIdp seeds the current IDP with a name, a status number,
 * a competency and one action, then signs in; a null name leaves no IDP. Status 0 shows as active,
 * 2 as pending and 3 as rejected, and only status 0 offers close. After each UI step, the server
 * is read back with call to confirm what was stored. Children return results through
 * result(parent, child), and submitAndAssertSaved holds the checks shared by create and edit.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.common.Guid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencyActions;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpInfo;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddActionActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddIDPActivity;
import com.obrevan.leadersgene.coachee.activity.idp.ChooseCompetencyActivity;
import com.obrevan.leadersgene.coachee.activity.idp.CompetencyDetailActivity;
import com.obrevan.leadersgene.coachee.activity.idp.CompetencyEditActivity;
import com.obrevan.leadersgene.coachee.activity.idp.EditIDPActivity;
import com.obrevan.leadersgene.coachee.activity.idp.IDPActivity;
import com.obrevan.leadersgene.coachee.activity.idp.IDPHistoryActivity;
import com.obrevan.leadersgene.coachee.app.AddIDPEditing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The IDP tab, creating an IDP with a draft, editing the current IDP, the history. */
@RunWith(RobolectricTestRunner.class)
public class IdpJobsTest extends IdpSupport {

    /** With no IDP the tab offers to create one. */
    @Test
    public void idpTabWithoutIdpOffersCreate() {
        // A null name means no IDP: the tab shows the create offer and hides both the IDP frame
        // and the close button.
        View tab = tabView(signInWithIdp(null, 0, null, null));
        assertTrue(visible(tab, R.id.noIDPFrame));
        assertEquals(View.GONE, tab.findViewById(R.id.IDPFrame).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.closeIDPBtn).getVisibility());
        click(tab, R.id.createIDPBtn);
        next(AddIDPActivity.class, 5);
    }

    /** The tab shows my IDP (name, dates, status, competencies, me) and closes it after confirming. */
    @Test
    public void idpTabShowsIdpAndClosesItAfterConfirm() {
        View tab = tabView(signInWithIdp("ActivePlan", 0, COACHING, "Ask first"));
        waitFor(() -> text(tab, R.id.nameText).equals("ActivePlan"), 10);
        // Dates on the tab are zero-padded year-month-day, unlike the unpadded ones on the create
        // form (see ymd).
        assertEquals("2030-01-10", text(tab, R.id.startTimeText));
        assertEquals("2030-04-10", text(tab, R.id.endTimeText));
        assertEquals(string(R.string.active), text(tab, R.id.statusText));
        ViewGroup rows = (ViewGroup) tab.findViewById(R.id.competencyLayout);
        assertEquals(1, rows.getChildCount());
        assertEquals("Coaching Others", text(rows.getChildAt(0), R.id.nameText));
        // The coachee's own name is loaded separately from the IDP, so it gets its own wait.
        waitFor(() -> text(tab, R.id.myNameText).equals("Lily Chen"), 10);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.closeIDPBtn).getVisibility());

        click(tab, R.id.closeIDPBtn);
        assertEquals(string(R.string.coachee_close_idp), dialogMessage());
        confirmDialog();
        waitFor(() -> tab.findViewById(R.id.noIDPFrame).getVisibility() == View.VISIBLE, 10);
        // After closing, the server has no current IDP: the id it returns is null or empty.
        assertTrue(Guid.isNullOrEmpty(call(new CoacheeGetIdpInfo(me())).getOutput().id));
    }

    /** A pending IDP can be neither closed nor edited. */
    @Test
    public void pendingIdpOffersNeitherCloseNorEdit() {
        // Status 2 shows as pending, and both close and the edit button stay hidden.
        View tab = tabView(signInWithIdp("PendingPlan", 2, COACHING, "Ask first"));
        waitFor(() -> text(tab, R.id.statusText).equals(string(R.string.pending)), 10);
        assertEquals(View.GONE, tab.findViewById(R.id.closeIDPBtn).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.imageRightBtn).getVisibility());
    }

    /** When the server refuses (an IDP became current meanwhile) the form and its draft stay. */
    @Test
    public void createRefusedKeepsFormAndDraft() {
        AddIDPActivity add = createFormWithDraft(competency(TRUST, "Building Trust", action("Keep promises", "Daily", "")));
        // Makes another IDP current on the server after the form opened, so the submit is refused.
        // The form must stay open with the draft name intact, and the server keeps the other IDP.
        setIdp("Elsewhere", 0, COACHING, "Ask first");
        click(add, R.id.textRightBtn);
        waitFor(() -> string(R.string.add_idp_failed).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(add.isFinishing());
        assertEquals("Draft", AddIDPEditing.getEditing(RuntimeEnvironment.getApplication()).name);
        assertEquals("Elsewhere", call(new CoacheeGetIdpInfo(me())).getOutput().name);
    }

    /** Name, default dates, a competency that needs an action, the draft kept on back and restored, submit. */
    @Test
    public void createIdpKeepsDraftAndSubmits() {
        View tab = tabView(signInWithIdp(null, 0, null, null));
        click(tab, R.id.createIDPBtn);
        AddIDPActivity add = next(AddIDPActivity.class, 5);
        // The default start is today and the default end is three months on. Calendar rolls a
        // month past December into the next year, so November (month 10) plus 3 gives February.
        Calendar c = Calendar.getInstance();
        assertEquals(ymd(c), text(add, R.id.fromCalendar));
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 3);
        assertEquals(ymd(c), text(add, R.id.toCalendar));
        ((EditText) add.findViewById(R.id.nameEdit)).setText("Q3 growth plan");

        ChooseCompetencyActivity choose = openCompetencyChooser(add);
        // Row 1 is Business Insight.
        adapter(list(choose)).getView(1, null, null).findViewById(R.id.isCheck).performClick();
        click(choose, R.id.textRightBtn);
        result(add, choose);
        ViewGroup rows = (ViewGroup) add.findViewById(R.id.competencyLayout);
        assertEquals("Business Insight", text(rows.getChildAt(0), R.id.nameText));

        // Submitting while a competency has no action is stopped by a dialog naming that
        // competency in place of {0}.
        click(add, R.id.textRightBtn);
        assertEquals(string(R.string.x_competency_no_action).replace("{0}", "Business Insight"), dialogMessage());

        rows.getChildAt(0).performClick();
        CompetencyEditActivity edit = next(CompetencyEditActivity.class, 5);
        click(edit, R.id.imageRightBtn);
        AddActionActivity addAction = next(AddActionActivity.class, 5);
        ((EditText) addAction.findViewById(R.id.nameEdit)).setText("Read the annual report");
        ((EditText) addAction.findViewById(R.id.whenEdit)).setText("May");
        ((EditText) addAction.findViewById(R.id.contentEdit)).setText("Discuss it with finance");
        click(addAction, R.id.textRightBtn);
        result(edit, addAction);
        click(edit, R.id.imageLeftBtn);
        result(add, edit);

        // Back on a new form keeps the draft, says so with a toast and closes the form.
        add.onBackPressed();
        assertEquals(string(R.string.add_idp_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        click(tab, R.id.createIDPBtn);
        AddIDPActivity again = next(AddIDPActivity.class, 5);
        // The draft comes back with its name, but without the spaces: "Q3 growth plan" is restored
        // as "Q3growthplan".
        assertEquals("Q3growthplan", ((EditText) again.findViewById(R.id.nameEdit)).getText().toString());
        int score = stableScore();
        submitAndAssertSaved(again, "Q3growthplan", "c0000000000000000000000000000002", "Read the annual report");
        // A successful submit clears the kept draft; creating the IDP also awards 50 points.
        assertNull(AddIDPEditing.getEditing(RuntimeEnvironment.getApplication()));
        waitScore(score + 50);
    }

    /** Submits the IDP form; the server then holds the IDP, pending, with the action first under the competency. */
    private static void submitAndAssertSaved(Activity form, String name, String competencyId, String action) {
        // Waits for the form to finish before reading the toast and the server, since the submit
        // completes after the click. The stored status must be 0, and the action must be the first
        // one under the competency.
        click(form, R.id.textRightBtn);
        waitFor(form::isFinishing, 10);
        assertEquals(string(R.string.add_idp_success), ShadowToast.getTextOfLatestToast());
        IDP idp = call(new CoacheeGetIdpInfo(me())).getOutput();
        assertEquals(name, idp.name);
        assertEquals(0, idp.status);
        assertEquals(action, call(new CoacheeGetIdpCompetencyActions(me(), Guid.parse(competencyId)))
                .getOutput().get(0).action);
    }

    /**
     * Builds the unpadded date the create form shows; the month is shifted by one because Calendar
     * months start at 0, so March 5 of a year gives year-3-5.
     */
    private static String ymd(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** A rejected IDP offers edit; the form comes prefilled with its actions and submits. */
    @Test
    public void editRejectedIdpAndSubmit() {
        // Status 3 is rejected: edit is offered, close is not.
        View tab = tabView(signInWithIdp("RejectedPlan", 3, RESULTS, "Weekly review"));
        waitFor(() -> tab.findViewById(R.id.imageRightBtn).getVisibility() == View.VISIBLE, 10);
        assertEquals(string(R.string.rejected), text(tab, R.id.statusText));
        assertEquals(View.GONE, tab.findViewById(R.id.closeIDPBtn).getVisibility());

        click(tab, R.id.imageRightBtn);
        EditIDPActivity edit = next(EditIDPActivity.class, 5);
        EditText name = (EditText) edit.findViewById(R.id.nameEdit);
        assertEquals("RejectedPlan", name.getText().toString());
        assertEquals("Driving Results",
                text(((ViewGroup) edit.findViewById(R.id.competencyLayout)).getChildAt(0), R.id.nameText));
        name.setText("Revised plan");
        idleBackground();
        // The edited name is stored without its space, and the competency keeps the action it was
        // prefilled with.
        submitAndAssertSaved(edit, "Revisedplan", RESULTS, "Weekly review");
    }

    /** The history lists the finished IDP, which opens read-only; its competency shows its own actions. */
    @Test
    public void historyOpensPastIdpReadOnly() {
        final MainFragmentActivity main = signInWithIdp("HistoryPlan", 0, COMMUNICATION, "Write minutes");
        click(tabView(main), R.id.imageLeftBtn);
        IDPHistoryActivity history = next(IDPHistoryActivity.class, 5);
        waitFor(() -> adapter(list(history)).getCount() > 0, 10);
        int i = 0;
        // Finds the seeded past IDP by name, since its position in the history is not fixed.
        while (!((IDP) adapter(list(history)).getItem(i)).name.equals("Spring 2024 plan")) {
            i++;
        }
        ListView list = list(history).getRefreshableView();
        // The pull-to-refresh list counts its header views in item positions, so the header count
        // is added to the adapter index to click the right row.
        list.performItemClick(null, list.getHeaderViewsCount() + i, i);

        IDPActivity past = next(IDPActivity.class, 5);
        assertEquals("Spring 2024 plan", text(past, R.id.nameText));
        assertEquals(string(R.string.finished), text(past, R.id.statusText));
        ViewGroup rows = (ViewGroup) past.findViewById(R.id.competencyLayout);
        waitFor(() -> rows.getChildCount() == 2, 10);
        assertEquals("Communication", text(rows.getChildAt(0), R.id.nameText));
        assertEquals("Driving Results", text(rows.getChildAt(1), R.id.nameText));
        // The past IDP is read-only: no delete on its rows, and neither close nor edit.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.closeIDPBtn).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.imageRightBtn).getVisibility());

        rows.getChildAt(0).performClick();
        ViewGroup actions = (ViewGroup) next(CompetencyDetailActivity.class, 5).findViewById(R.id.actionFrame);
        waitFor(() -> actions.getChildCount() == 1, 10);
        // The detail shows the past IDP's own action for Communication, not "Write minutes" from
        // the current IDP.
        assertEquals(string(R.string.action_title) + ":Summarise every team meeting in writing",
                text(actions.getChildAt(0), R.id.actionText));
    }
}
