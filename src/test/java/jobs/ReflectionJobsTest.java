/*
 * Drives the reflection lists, the add form, the competency chooser and the detail screen under
 * Robolectric, seeding data and reading it back through the server API helpers inherited from
 * ReflectionSupport. Activities that one screen starts are obtained with next(), and results are
 * handed back with receiveResult, because Robolectric does not deliver them on its own. Short
 * sleeps between creations give each reflection a distinct time so newest-first ordering is
 * deterministic. Values that load asynchronously, such as names, points and competency text, are
 * polled with waitFor.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.AddReflectionActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.CompletedReflectionActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionCompetencyActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDetailActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDialogueActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The reflection lists, adding a reflection, choosing its competency, and its detail. */
@RunWith(RobolectricTestRunner.class)
public class ReflectionJobsTest extends ReflectionSupport {

    /** My open reflections in pages of 20, newest first; pull up appends the next page, pull down reloads. */
    @Test
    public void openReflectionsPageAndReload() throws Exception {
        // Created first with a gap, so after the 20 newer ones it is the 21st item and arrives
        // only with the next page.
        newReflection("Older open", false);
        Thread.sleep(5);
        for (int i = 0; i < 20; i++) {
            newReflection("Open " + i, false);
            Thread.sleep(2); // newest first needs distinct times
        }
        final PullToRefreshListView list = list(reflectionTab());
        // The first page holds exactly the 20 newest, from "Open 19" down to "Open 0".
        assertEquals(20, items(list).size());
        assertEquals("Open 19", subjects(list).get(0));
        assertEquals("Open 0", subjects(list).get(19));
        // a type-0 row (the coach's avatar) names its participants
        final TextView names = (TextView) row(list, 0).findViewById(R.id.userText);
        waitFor(() -> names.getText().toString().equals("Lily Chen David Wang"), 10);
        // Pulling up appends the next page, whose first entry is the older reflection at index 20.
        pull(list, false);
        waitFor(() -> subjects(list).size() > 20 && subjects(list).get(20).equals("Older open"), 10);
        // Pulling down reloads from the start, dropping the list from 21 items back to one page of
        // 20.
        pull(list, true);
        waitFor(() -> items(list).size() == 20, 10);
    }

    /** The completed reflections only, in pages of 10. */
    @Test
    public void completedReflectionsPage() throws Exception {
        // Eleven reflections are closed and one stays open; the completed list must skip the open
        // one.
        api("POST", "Reflections/" + newReflection("Older closed", false) + "/Close", "");
        Thread.sleep(5);
        for (int i = 0; i < 10; i++) {
            api("POST", "Reflections/" + newReflection("Closed " + i, false) + "/Close", "");
            Thread.sleep(2);
        }
        newReflection("Still open", false);
        MainFragmentActivity main = reflectionTab();
        main.findViewById(R.id.completedReflectionBtn).performClick();
        final PullToRefreshListView list = list(next(CompletedReflectionActivity.class, 5));
        // A page here is 10, so the eleventh closed reflection appears only after the pull-up.
        waitFor(() -> items(list).size() == 10, 10);
        assertEquals("Closed 9", subjects(list).get(0));
        assertEquals("Closed 0", subjects(list).get(9));
        pull(list, false);
        waitFor(() -> subjects(list).size() > 10 && subjects(list).get(10).equals("Older closed"), 10);
    }

    /** An empty subject is refused; a full form makes the coach and the manager participants and gives points. */
    @Test
    public void addReflection() throws Exception {
        MainFragmentActivity main = reflectionTab();
        main.findViewById(R.id.imageRightBtn).performClick();
        AddReflectionActivity add = next(AddReflectionActivity.class, 5);
        // Submitting with an empty subject shows an alert and does not leave the form.
        add.findViewById(R.id.textRightBtn).performClick();
        assertEquals(add.getString(R.string.add_reflection_title_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) add.findViewById(R.id.nameEdit)).setText("Asking for more budget");
        ((EditText) add.findViewById(R.id.descEdit)).setText("How to make the case to finance.");
        ((CheckBox) add.findViewById(R.id.checkBox)).setChecked(true);
        ReflectionCompetencyActivity chooser = openChooser(add);
        // The last row of the chooser is picked, and its Competency is kept to compare with the
        // stored CompetencyId.
        int last = items(list(chooser)).size() - 1;
        Competency chosen = (Competency) items(list(chooser)).get(last);
        pick(add, chooser, last);
        // Read before submitting so the wait below can check a gain of exactly 10.
        final int before = score();
        add.findViewById(R.id.textRightBtn).performClick();

        // A successful submit goes straight to the new reflection's dialogue, whose intent carries
        // the Reflection used to find its id.
        ReflectionDialogueActivity dialogue = next(ReflectionDialogueActivity.class, 10);
        assertEquals("Asking for more budget", ((TextView) dialogue.findViewById(R.id.activity_title)).getText().toString());
        String id = ((com.obrevan.leadergene.common.entity.Reflection) dialogue.getIntent().getSerializableExtra("reflection")).id
                .toString();
        JSONObject r = (JSONObject) api("GET", "Reflections/" + id + "/Detail", null);
        assertEquals(chosen.id.toString(), r.getString("CompetencyId"));
        // Participants compare as "UserId/Role" strings in server order: me as 0, the coach as 1
        // and the manager as 2.
        assertEquals(Arrays.asList(ME + "/0", COACH + "/1", MANAGER + "/2"), people(r));
        waitFor(() -> score() == before + 10, 10);
    }

    /** My IDP's competencies, then "I don't know", then every other competency; a tap returns it. */
    @Test
    public void chooseCompetency() throws Exception {
        reflectionTab().findViewById(R.id.imageRightBtn).performClick();
        AddReflectionActivity add = next(AddReflectionActivity.class, 5);
        ReflectionCompetencyActivity chooser = openChooser(add);

        // Builds the expected order: IDP competencies first, then the default entry, then every
        // remaining competency.
        List<String> expected = new ArrayList<String>();
        List<String> idpIds = new ArrayList<String>();
        JSONArray idp = (JSONArray) api("GET", "Coachee/" + ME + "/IdpCompetencies/1033", null);
        for (int i = 0; i < idp.length(); i++) {
            expected.add(name(idp.getJSONObject(i)));
            idpIds.add(idp.getJSONObject(i).getString("CompetencyId"));
        }
        expected.add(chooser.getString(R.string.add_reflection_competency_default));
        JSONArray all = (JSONArray) api("GET", "Competency/Competencies/1033", null);
        for (int i = 0; i < all.length(); i++) {
            // Skips competencies already listed from the IDP, so none appears twice.
            if (!idpIds.contains(all.getJSONObject(i).getString("Id"))) {
                expected.add(name(all.getJSONObject(i)));
            }
        }
        List<String> shown = new ArrayList<String>();
        for (Object c : items(list(chooser))) {
            shown.add(((Competency) c).localizations_Name);
        }
        assertEquals(expected, shown);

        // Picking the last entry must put its name on the add form's competency button.
        pick(add, chooser, expected.size() - 1);
        assertEquals(expected.get(expected.size() - 1),
                ((TextView) add.findViewById(R.id.competencyBtn)).getText().toString());
    }

    /** Subject, date, open to manager, status, the competency's name, description and the participants. */
    @Test
    public void reflectionDetail() throws Exception {
        ReflectionDialogueActivity dialogue = openDialogue(newReflection("Detail view", true));
        dialogue.findViewById(R.id.imageRightBtn).performClick();
        final ReflectionDetailActivity detail = next(ReflectionDetailActivity.class, 5);
        // Waits for the competency name first, since the detail screen fills its fields
        // asynchronously.
        waitFor(() -> "Coaching Others".equals(text(detail, R.id.classText)), 10);
        assertEquals("Detail view", text(detail, R.id.nameText));
        // A reflection created in this test shows today's date in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.createDateText));
        assertEquals("是", text(detail, R.id.tomanagerText));
        assertEquals(detail.getString(R.string.reflection_open), text(detail, R.id.statusText));
        assertEquals("About Detail view", text(detail, R.id.descText));

        final List<TextView> names = new ArrayList<TextView>();
        // The avatar layout holds a table whose cells each keep the participant's name as their
        // second child.
        ViewGroup table = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.avatar_layout)).getChildAt(0);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                names.add((TextView) ((ViewGroup) row.getChildAt(c)).getChildAt(1));
            }
        }
        assertEquals(3, names.size());
        // The third name loads later than the others, so it is polled before the first two are
        // asserted.
        waitFor(() -> "Grace Li".contentEquals(names.get(2).getText()), 10);
        assertEquals("Lily Chen", names.get(0).getText().toString());
        assertEquals("David Wang", names.get(1).getText().toString());
    }

    private static ReflectionCompetencyActivity openChooser(AddReflectionActivity add) {
        add.findViewById(R.id.addCompetencyBtn).performClick();
        final ReflectionCompetencyActivity chooser = next(ReflectionCompetencyActivity.class, 5);
        // Returns only once the loading view is gone, so the chooser's list is filled.
        waitFor(() -> chooser.findViewById(R.id.loading).getVisibility() == View.GONE, 10);
        return chooser;
    }

    /** Taps the check mark of the chooser's row and hands its result back to the add screen. */
    private static void pick(AddReflectionActivity add, ReflectionCompetencyActivity chooser, int index) {
        // The header count is added because the pull-to-refresh list puts header rows before the
        // items.
        ListView rows = list(chooser).getRefreshableView();
        int position = rows.getHeaderViewsCount() + index;
        // A fresh row view is built for the position; clicking its check mark finishes the chooser
        // with RESULT_OK.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.checkImage).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(add).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    private static String name(JSONObject competency) throws Exception {
        // Uses the first localization's name, the one the chooser shows as localizations_Name.
        return competency.getJSONArray("Localizations").getJSONObject(0).getString("Name");
    }

    private static List<String> people(JSONObject reflection) throws Exception {
        List<String> out = new ArrayList<String>();
        JSONArray p = reflection.getJSONArray("Participants");
        for (int i = 0; i < p.length(); i++) {
            out.add(p.getJSONObject(i).getString("UserId") + "/" + p.getJSONObject(i).getInt("Role"));
        }
        return out;
    }

    private static int score() {
        try {
            return ((JSONObject) api("GET", "Coachee/" + ME + "/TotalScore", null)).getInt("TotalScore");
        } catch (Exception e) {
            // Wraps any failure as an unchecked exception so score can be called inside a waitFor
            // lambda.
            throw new IllegalStateException(e);
        }
    }
}
