/*
 * Tests for the feedback tab's questionnaire list and for the search by title, run under
 * Robolectric. Each test first creates questionnaires on the server through
 * FeedbackSupport.create, so the list that the tab then loads has a known content and order. Pulls
 * on the list change what it holds, and the names helper reads that back from the list's adapter.
 * Each screen the app starts is built with open from a copy of its intent.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.CoacheeQuestionnaireDetailActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackSearchQuestionnaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The feedback tab's list of my questionnaires, and the search by title. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListJobsTest extends FeedbackSupport {

    /** Newest first, 20 a page; pull-up appends the next page, pull-down reloads; a tap opens the detail. */
    @Test
    public void feedbackTabListsPagesAndReloads() throws Exception {
        MainFragmentActivity main = signInAsCoachee();
        create("Oldest", "Q");
        // Oldest, 19 unnamed questionnaires and Newest make 21 in all, so with 20 to a page Oldest
        // falls onto the second page. A null name skips the rename call.
        for (int i = 0; i < 19; i++) {
            create(null, "Q");
        }
        create("Newest", "Q");
        PullToRefreshListView list = feedbackTab(main);
        // The first page is loaded after the tab opens, so the test waits until it holds 20 rows
        // with the newest on top.
        waitFor(() -> names(list).size() == 20 && names(list).get(0).equals("Newest"), 10);
        View row = row(list, 0);
        assertEquals("Newest", text(row, R.id.name));
        // With nothing submitted yet, the state view is INVISIBLE, so it still takes up its space
        // in the row, and the count reads 0.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.state).getVisibility());
        assertEquals(string(R.string.question_filled) + " 0 " + string(R.string.question_filled1),
                text(row, R.id.submitCount));
        assertFalse(names(list).contains("Oldest"));

        // A pull up (down = false) appends the next page, so the 21st questionnaire, Oldest,
        // appears at index 20.
        pull(list, false);
        waitFor(() -> names(list).size() > 20, 10);
        assertEquals("Oldest", names(list).get(20));

        create("Latest", "Q");
        // A pull down reloads from the first page: the appended page is dropped and the list is
        // back to 20 rows, with Latest on top.
        pull(list, true);
        waitFor(() -> names(list).get(0).equals("Latest"), 10);
        assertEquals(20, names(list).size());
        tap(list, 0);
        assertEquals("Latest", text(open(CoacheeQuestionnaireDetailActivity.class, 5), R.id.nameText));
    }

    /** The tab's search box opens the search with the trimmed key; a tap opens the detail; a key without matches says so. */
    @Test
    public void searchListsMatchingTitles() {
        MainFragmentActivity main = signInAsCoachee();
        create("Alpha one", "Q");
        create("alpha two", "Q");
        create("Beta", "Q");
        feedbackTab(main);
        EditText search = (EditText) tabView(main).findViewById(R.id.search);
        // The key has surrounding spaces and capitals, yet both "Alpha one" and "alpha two" match
        // and "Beta" does not, which shows the search trims the key and ignores case.
        search.setText("  ALPHA ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FeedbackSearchQuestionnaire s = open(FeedbackSearchQuestionnaire.class, 5);
        waitFor(() -> names(list(s)).size() == 2, 10);
        // Newest first: "alpha two" was created after "Alpha one", so it comes first.
        assertEquals(Arrays.asList("alpha two", "Alpha one"), names(list(s)));
        tap(list(s), 1);
        assertEquals("Alpha one", text(open(CoacheeQuestionnaireDetailActivity.class, 5), R.id.nameText));

        // A second search from the search screen's own box reuses the same screen and list.
        EditText box = (EditText) s.findViewById(R.id.search);
        box.setText("Gamma");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(list(s)).isEmpty(), 10);
        assertEquals(string(R.string.search_null), ShadowToast.getTextOfLatestToast());
    }
}
