/*
 * Tests, run under Robolectric, for choosing competencies on the IDP form, editing a competency's
 * actions, and the read-only competency detail. Most tests start from createFormWithDraft, an IDP
 * form preloaded with a draft. Child screens are taken with next, and since each screen is built
 * separately, result(parent, child) hands the child's result back before the parent is checked.
 * The draft itself lives in AddIDPEditing, read from the application, so the tests can check what
 * the form kept after it closes.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.idp.ActionActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddActionActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddIDPActivity;
import com.obrevan.leadersgene.coachee.activity.idp.BehaviorActivity;
import com.obrevan.leadersgene.coachee.activity.idp.ChooseCompetencyActivity;
import com.obrevan.leadersgene.coachee.activity.idp.CompetencyDetailActivity;
import com.obrevan.leadersgene.coachee.activity.idp.CompetencyEditActivity;
import com.obrevan.leadersgene.coachee.activity.idp.EditActionActivity;
import com.obrevan.leadersgene.coachee.app.AddIDPEditing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing competencies, editing a competency's actions, competency detail. */
@RunWith(RobolectricTestRunner.class)
public class IdpCompetencyJobsTest extends IdpSupport {

    /**
     * Casts the view found by id, for counting and reaching the rows that the screens add to a
     * layout.
     */
    private static ViewGroup group(android.app.Activity a, int id) {
        return (ViewGroup) a.findViewById(id);
    }

    /** Several competencies are chosen; one already chosen keeps its actions; back with changes asks. */
    @Test
    public void chooseSeveralCompetenciesKeepsEnteredActions() {
        AddIDPActivity add = createFormWithDraft(competency(COMMUNICATION, "Communication",
                action("Write minutes", "Fridays", "Share them")));
        ChooseCompetencyActivity choose = openCompetencyChooser(add);
        BaseAdapter list = adapter(list(choose));
        // Row 2 is the draft's Communication competency, already checked when the chooser opens.
        assertTrue(((Competency) list.getItem(2)).isChoose);
        // Checking rows 0 and 4 adds two more, so the form ends up with three competencies.
        list.getView(0, null, null).findViewById(R.id.isCheck).performClick();
        list.getView(4, null, null).findViewById(R.id.isCheck).performClick();
        // Back with unsaved changes must ask first and keep the chooser open; saving with the
        // right button then returns the choice.
        choose.onBackPressed();
        assertEquals(string(R.string.sure_giveup_competency_changed), dialogMessage());
        assertFalse(choose.isFinishing());
        click(choose, R.id.textRightBtn);
        result(add, choose);

        ViewGroup rows = group(add, R.id.competencyLayout);
        assertEquals(3, rows.getChildCount());
        // Rows are matched by name rather than by position, so this does not depend on the order
        // the form lists them in.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.nameText).equals("Communication")) {
                rows.getChildAt(i).performClick();
            }
        }
        CompetencyEditActivity edit = next(CompetencyEditActivity.class, 5);
        ViewGroup actions = group(edit, R.id.actionFrame);
        // The competency that was already chosen must still carry its one action, not come back
        // empty.
        assertEquals(1, actions.getChildCount());
        assertEquals("Write minutes", text(actions.getChildAt(0), R.id.actionText));
    }

    /** Unchecking a chosen competency that has actions asks first; confirming drops it. */
    @Test
    public void uncheckingCompetencyWithActionsAsksFirst() {
        AddIDPActivity add = createFormWithDraft(competency(COMMUNICATION, "Communication",
                action("Write minutes", "Fridays", "Share them")));
        ChooseCompetencyActivity choose = openCompetencyChooser(add);
        // Unchecking a competency that has actions raises a question before anything is dropped;
        // after confirming and saving, the form has no competencies left.
        adapter(list(choose)).getView(2, null, null).findViewById(R.id.isCheck).performClick();
        assertEquals(string(R.string.sure_delete_competency_has_action), dialogMessage());
        confirmDialog();
        click(choose, R.id.textRightBtn);
        result(add, choose);
        assertEquals(0, group(add, R.id.competencyLayout).getChildCount());
    }

    /**
     * Adds one action with name "Daily" as when. The first save has no description, so it must be
     * refused with a toast and the screen stays open; only the second save, with "Log it", returns
     * a result.
     */
    private static void addAction(CompetencyEditActivity edit, String name) {
        click(edit, R.id.imageRightBtn);
        AddActionActivity add = next(AddActionActivity.class, 5);
        ((EditText) add.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) add.findViewById(R.id.whenEdit)).setText("Daily");
        click(add, R.id.textRightBtn);
        assertEquals(string(R.string.add_action_description_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.contentEdit)).setText("Log it");
        click(add, R.id.textRightBtn);
        result(edit, add);
    }

    /** Actions are added (all three fields needed), edited and deleted; back returns the competency. */
    @Test
    public void competencyActionsAddEditDelete() {
        AddIDPActivity add = createFormWithDraft(competency(TRUST, "Building Trust"));
        group(add, R.id.competencyLayout).getChildAt(0).performClick();
        CompetencyEditActivity edit = next(CompetencyEditActivity.class, 5);
        // A competency without actions shows the empty hint, and the hint is hidden once actions
        // are added.
        assertTrue(visible(edit.getWindow().getDecorView(), R.id.noAction));
        addAction(edit, "Keep promises");
        addAction(edit, "Admit mistakes");
        ViewGroup actions = group(edit, R.id.actionFrame);
        assertEquals(2, actions.getChildCount());
        assertFalse(visible(edit.getWindow().getDecorView(), R.id.noAction));

        actions.getChildAt(0).performClick();
        // The edit screen opens prefilled with the tapped action; the renamed action replaces it
        // in the same row.
        EditActionActivity change = next(EditActionActivity.class, 5);
        EditText name = (EditText) change.findViewById(R.id.nameEdit);
        assertEquals("Keep promises", name.getText().toString());
        name.setText("Keep every promise");
        click(change, R.id.textRightBtn);
        result(edit, change);
        assertEquals("Keep every promise", text(actions.getChildAt(0), R.id.actionText));
        // Deleting from the row takes effect at once, with no dialog, leaving one action.
        click(actions.getChildAt(1), R.id.deleteBtn);
        assertEquals(1, actions.getChildCount());

        // The left button returns the competency to the form.
        click(edit, R.id.imageLeftBtn);
        result(add, edit);
        // Back on the form keeps the draft, so the kept action, with all three fields as edited
        // and entered, can be read from AddIDPEditing after the form is gone.
        add.onBackPressed();
        Action kept = AddIDPEditing.getEditing(RuntimeEnvironment.getApplication()).competencies.get(0).actions.get(0);
        assertEquals(1, AddIDPEditing.getEditing(RuntimeEnvironment.getApplication()).competencies.get(0).actions.size());
        assertEquals("Keep every promise", kept.action);
        assertEquals("Daily", kept.when);
        assertEquals("Log it", kept.comment);
    }

    /** A competency of my IDP shows its actions; an action opens read-only; info shows the behaviours. */
    @Test
    public void competencyDetailShowsActionAndBehaviors() {
        // The IDP is seeded with Building Trust and the action "Keep promises", so the detail has
        // exactly one action to show.
        View tab = tabView(signInWithIdp("TrustPlan", 0, TRUST, "Keep promises"));
        ((ViewGroup) tab.findViewById(R.id.competencyLayout)).getChildAt(0).performClick();
        CompetencyDetailActivity detail = next(CompetencyDetailActivity.class, 5);
        assertEquals("Building Trust", text(detail, R.id.competencyName));
        ViewGroup actions = group(detail, R.id.actionFrame);
        // Actions load after the screen opens, so the test waits for the row.
        waitFor(() -> actions.getChildCount() == 1, 10);
        // In the detail, each action row is the action_title string, a colon, then the action's
        // name.
        assertEquals(string(R.string.action_title) + ":Keep promises", text(actions.getChildAt(0), R.id.actionText));

        actions.getChildAt(0).performClick();
        ActionActivity action = next(ActionActivity.class, 5);
        assertEquals("Keep promises", text(action, R.id.nameText));
        assertEquals("Weekly", text(action, R.id.whenText));
        assertEquals("Note Keep promises", text(action, R.id.contentText));

        // The right button opens the competency's behaviours, also loaded after opening; this
        // competency has three.
        click(detail, R.id.imageRightBtn);
        BehaviorActivity behaviors = next(BehaviorActivity.class, 5);
        ViewGroup rows = group(behaviors, R.id.behaviorFrame);
        waitFor(() -> rows.getChildCount() == 3, 10);
        assertEquals("Keeps promises", text(rows.getChildAt(0), R.id.actionText));
    }
}
