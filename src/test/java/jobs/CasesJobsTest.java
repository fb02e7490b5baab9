/*
 * Runs the case screens end to end under Robolectric against seeded server data: the resources
 * tab, the paged and competency-filtered case list, a case's detail with favouriting and images,
 * the favourites list, and keyword search with its history. Four of the five tests start from
 * openCases, click through views, take the next started activity and wait for list contents or
 * toasts. Favourite state is set or checked on the server with the case invoke items, so a test's
 * starting state does not depend on earlier tests.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.invokeitems.CaseAddFavoriteCase;
import com.obrevan.leadergene.common.invokeitems.CaseIsCaseFavoritedByUser;
import com.obrevan.leadergene.common.invokeitems.CaseRemoveFavoriteCase;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.cases.CaseActivity;
import com.obrevan.leadersgene.coachee.activity.cases.FavoriteCasesActivity;
import com.obrevan.leadersgene.coachee.activity.cases.FilterActivity;
import com.obrevan.leadersgene.coachee.activity.cases.ReadCasesActivity;
import com.obrevan.leadersgene.coachee.activity.cases.SearchActivity;
import com.obrevan.leadersgene.coachee.activity.cases.ShowImageActivity;
import com.obrevan.leadersgene.coachee.adapter.SearchAdapter;
import com.obrevan.leadersgene.coachee.adapter.SearchHistoryAdapter;
import com.obrevan.leadersgene.coachee.video.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The cases tab, reading and filtering cases, a case's detail, favourites and search. */
@RunWith(RobolectricTestRunner.class)
public class CasesJobsTest extends ContentJobSupport {

    /**
     * Guid of the seeded article shown last, the one opened from row 3.
     */
    static final Guid ONE_TO_ONE = Guid.parse("ca000000000000000000000000000001");
    /**
     * Guid of the article that favouriteCasesListOpenAndRemove adds to the favourites.
     */
    static final Guid NUMBERS = Guid.parse("ca000000000000000000000000000002");
    /**
     * Seeded article titles in the order the list shows them.
     */
    static final List<String> ALL = Arrays.asList("Saying \"I was wrong\"", "One goal per week", "Reading the numbers",
            "The first one-to-one");

    /** Signs in, opens the cases tab and its case list; waits for the four seeded articles. */
    static ReadCasesActivity openCases() {
        click(tab(R.id.caseBtn), R.id.casesBtn);
        final ReadCasesActivity cases = next(ReadCasesActivity.class, 5);
        waitFor(() -> titles(list(cases)).size() == 4, 10);
        return cases;
    }

    /** The cases tab opens the case list and the video list. */
    @Test
    public void casesTabOpensCaseAndVideoLists() {
        View tab = tab(R.id.caseBtn);
        // The tab's title must be the resource string.
        assertEquals(string(R.string.resource), text(tab, R.id.activity_title));
        click(tab, R.id.casesBtn);
        next(ReadCasesActivity.class, 5);
        click(tab, R.id.VideoDataBtn);
        next(VideoListActivity.class, 5);
    }

    /** Articles newest first; a pull-up asks for the next page only; a competency filters, tapping it again clears. */
    @Test
    public void readCasesPagedAndFilteredByCompetency() throws Exception {
        ReadCasesActivity cases = openCases();
        PullToRefreshListView list = list(cases);
        assertEquals(ALL, titles(list));
        // Pulls in both directions leave the same four titles: no row is duplicated or dropped.
        pullAndWait(list, false);
        assertEquals(ALL, titles(list));
        pullAndWait(list, true);
        assertEquals(ALL, titles(list));

        // The right button shows the menu layout, and choosing the filter hides it again.
        click(cases, R.id.imageRightBtn);
        assertEquals(View.VISIBLE, cases.findViewById(R.id.layout).getVisibility());
        click(cases, R.id.case_filter);
        assertEquals(View.GONE, cases.findViewById(R.id.layout).getVisibility());
        FilterActivity filter = next(FilterActivity.class, 5);
        waitFor(() -> titles(list(filter)).size() == 5, 10);
        // The third of the five filter rows is Communication; tapping it finishes FilterActivity
        // with that competency.
        assertEquals("Communication", titles(list(filter)).get(2));
        tap(list(filter), 2);
        assertTrue(filter.isFinishing());
        // Delivers the filter's result to the case list, which then shows only the first and the
        // last article.
        result(cases, filter);
        waitFor(() -> titles(list).equals(Arrays.asList(ALL.get(0), ALL.get(3))), 10);

        click(cases, R.id.imageRightBtn);
        click(cases, R.id.case_filter);
        FilterActivity again = next(FilterActivity.class, 5);
        waitFor(() -> titles(list(again)).size() == 5, 10);
        // Tapping the competency that is already selected returns Guid.empty, which brings back
        // all four articles.
        tap(list(again), 2);
        assertEquals(Guid.empty, shadowOf(again).getResultIntent().getSerializableExtra("competencyId"));
        result(cases, again);
        waitFor(() -> titles(list).equals(ALL), 10);
    }

    /** A case's detail; the star adds it to my favourites and takes it out again; its picture shows and opens all its images. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing cache file gives no bitmap
    public void caseDetailFavouriteAndImages() {
        ReadCasesActivity cases = openCases();
        // Removes the favourite on the server first, so the star starts as action_fav_press.
        call(new CaseRemoveFavoriteCase(ONE_TO_ONE));
        row(list(cases), 3).performClick();
        final CaseActivity c = next(CaseActivity.class, 5);
        waitFor(() -> text(c, R.id.contentText).startsWith("Anna had just become a team lead."), 10);
        assertEquals("The first one-to-one", text(c, R.id.titleText));
        assertEquals("Demo Editorial", text(c, R.id.writerText));

        final ImageView star = (ImageView) c.findViewById(R.id.imageRightBtn);
        // The star shows action_fav_press when the case is not a favourite and action_fav when it
        // is; each click flips it and shows a toast.
        waitFor(() -> resId(star.getDrawable()) == R.drawable.action_fav_press, 10);
        star.performClick();
        waitFor(() -> resId(star.getDrawable()) == R.drawable.action_fav, 10);
        assertEquals(string(R.string.cases_fav_success), toast());
        // The server state is checked as well as the icon.
        assertTrue(call(new CaseIsCaseFavoritedByUser(ONE_TO_ONE, 0)).getOutput());
        star.performClick();
        waitFor(() -> resId(star.getDrawable()) == R.drawable.action_fav_press, 10);
        assertEquals(string(R.string.favorities_remove_success), toast());
        assertFalse(call(new CaseIsCaseFavoritedByUser(ONE_TO_ONE, 0)).getOutput());

        assertEquals(View.VISIBLE, c.findViewById(R.id.newsImage).getVisibility());
        // Waits for the picture's drawable before clicking it; the image viewer's pager must then
        // hold two images.
        waitFor(() -> ((ImageView) c.findViewById(R.id.newsImage)).getDrawable() != null, 10);
        click(c, R.id.newsImage);
        ShowImageActivity show = next(ShowImageActivity.class, 5);
        assertEquals(2, ((ViewPager) show.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** My favourites, from the case list's panel; a row opens the case, its delete icon removes it. */
    @Test
    public void favouriteCasesListOpenAndRemove() {
        ReadCasesActivity cases = openCases();
        // Expects 0 from the add call. The row index is looked up below because other favourites
        // may be listed too.
        assertEquals(0, call(new CaseAddFavoriteCase(NUMBERS, 0)).getOutput());
        click(cases, R.id.imageRightBtn);
        click(cases, R.id.case_favorite);
        FavoriteCasesActivity fav = next(FavoriteCasesActivity.class, 5);
        final PullToRefreshListView list = list(fav);
        waitFor(() -> titles(list).contains("Reading the numbers"), 10);
        int i = titles(list).indexOf("Reading the numbers");

        tap(list, i);
        final CaseActivity c = next(CaseActivity.class, 5);
        waitFor(() -> text(c, R.id.contentText).startsWith("When the margin dropped"), 10);

        // The delete icon in the same row i removes the case, drops its title and shows the
        // removal toast.
        row(list, i).findViewById(R.id.delBtn).performClick();
        waitFor(() -> !titles(list).contains("Reading the numbers"), 10);
        assertEquals(string(R.string.favorities_remove_success), toast());
        assertFalse(call(new CaseIsCaseFavoritedByUser(NUMBERS, 0)).getOutput());
    }

    /** Search from the case list: spaces dropped, a result opens the case, no result says so, the keys come back newest first. */
    @Test
    public void searchCasesKeepsTheKeys() {
        ReadCasesActivity cases = openCases();
        click(cases, R.id.imageSecondRightBtn);
        final SearchActivity s = next(SearchActivity.class, 5);
        final EditText edit = (EditText) s.findViewById(R.id.editText);
        final ListView lv = (ListView) s.findViewById(R.id.listView);
        // The list starts with no rows.
        assertEquals(0, lv.getAdapter().getCount());

        // Spaces around and inside the key are removed before the search, so " mar gin " becomes
        // "margin".
        edit.setText(" mar gin ");
        click(s, R.id.searchBtn);
        assertEquals("margin", edit.getText().toString());
        // The edit box stays disabled while a search runs; once it is enabled again, the results
        // are in.
        waitFor(() -> edit.isEnabled(), 10);
        assertEquals(Arrays.asList("Reading the numbers"), titles(lv.getAdapter()));
        lv.performItemClick(null, 0, 0);
        next(CaseActivity.class, 5);

        // Clears earlier toasts so the next toast read is the no-result one.
        ShadowToast.reset();
        edit.setText("nosuchword");
        click(s, R.id.searchBtn);
        waitFor(() -> edit.isEnabled(), 10);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(string(R.string.search_null), toast());

        // Closing the search swaps in the history adapter, with the keys listed newest first.
        click(s, R.id.closeBtn);
        assertTrue(lv.getAdapter() instanceof SearchHistoryAdapter);
        assertEquals(Arrays.asList("nosuchword", "margin"), titles(lv.getAdapter()));
        // Tapping a history row fills the box with that key and searches again, giving one result.
        lv.performItemClick(null, 1, 1);
        assertEquals("margin", edit.getText().toString());
        waitFor(() -> lv.getAdapter() instanceof SearchAdapter && lv.getAdapter().getCount() == 1, 10);
    }
}
