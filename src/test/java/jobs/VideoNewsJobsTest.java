/*
 * Drives the app under Robolectric through helpers inherited from ContentJobSupport: each step
 * clicks a view, takes the activity that the click started with next, and uses waitFor to hold off
 * assertions until the lists or texts loaded in the background show the seeded values. The first
 * test walks the video list through its filter, a detail screen, the playback intent and the
 * search screen. The second test pages the news tab, opens a detail screen, then switches to the
 * other news tab and opens a detail screen there.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.cases.FilterActivity;
import com.obrevan.leadersgene.coachee.activity.news.NewsActivity;
import com.obrevan.leadersgene.coachee.video.VideoCaseActivity;
import com.obrevan.leadersgene.coachee.video.VideoListActivity;
import com.obrevan.leadersgene.coachee.video.VideoSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Video cases (list, filter, detail, play, search) and the news tab with its detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoNewsJobsTest extends ContentJobSupport {

    /** The video list filtered by competency; a row's detail plays its video; search finds videos only. */
    @Test
    public void videoCasesFilterDetailPlayAndSearch() {
        click(tab(R.id.caseBtn), R.id.VideoDataBtn);
        final VideoListActivity videos = next(VideoListActivity.class, 5);
        final PullToRefreshListView list = list(videos);
        // The rows arrive in the background, so the order check below only runs once all three
        // seeded videos are listed.
        waitFor(() -> titles(list).size() == 3, 10);
        assertEquals(Arrays.asList("Setting measurable goals", "Active listening", "A coaching conversation in five steps"),
                titles(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.videoPlay).getVisibility());

        click(videos, R.id.imageRightBtn);
        final FilterActivity filter = next(FilterActivity.class, 5);
        waitFor(() -> titles(list(filter)).size() == 5, 10);
        // Row 3 of the five filter entries is the competency that leaves just one video; result
        // hands the filter's answer back to the video list before the wait checks the narrowed
        // list.
        tap(list(filter), 3);
        result(videos, filter);
        waitFor(() -> titles(list).equals(Arrays.asList("Setting measurable goals")), 10);

        row(list, 0).performClick();
        final VideoCaseActivity v = next(VideoCaseActivity.class, 5);
        waitFor(() -> text(v, R.id.contentText).startsWith("How to turn a wish"), 10);
        assertEquals("Setting measurable goals", text(v, R.id.titleText));
        click(v, R.id.newsImage);
        // The play button is expected to start a view intent; its URL is built from the
        // LEADER_ROOT_URL system property, so the test depends on that property being set.
        Intent play = started(Intent.ACTION_VIEW);
        assertEquals("video/*", play.getType());
        assertEquals(System.getProperty("LEADER_ROOT_URL") + "/videos/setting-goals.mp4", play.getDataString());

        // The search button belongs to the list activity, not to the detail screen opened above.
        click(videos, R.id.imageSecondRightBtn);
        VideoSearchActivity s = next(VideoSearchActivity.class, 5);
        final EditText edit = (EditText) s.findViewById(R.id.editText);
        final ListView lv = (ListView) s.findViewById(R.id.listView);
        edit.setText("listening");
        click(s, R.id.searchBtn);
        // The edit field is checked for being enabled before the adapter is read, and that check
        // stands for the search having finished.
        waitFor(() -> edit.isEnabled(), 10);
        assertEquals(Arrays.asList("Active listening"), titles(lv.getAdapter()));
        lv.performItemClick(null, 0, 0);
        final VideoCaseActivity found = next(VideoCaseActivity.class, 5);
        waitFor(() -> text(found, R.id.titleText).equals("Active listening"), 10);
    }

    /** The product's news, then my corporation's; a pull-up asks for the next page only; a row opens the detail. */
    @Test
    public void newsTabsPagedAndDetail() throws Exception {
        View tab = tab(R.id.newsBtn);
        final PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.listView);
        waitFor(() -> titles(list).size() == 2, 10);
        assertEquals(Arrays.asList("New: video tutorials", "Tips for your first IDP"), titles(list));
        assertFalse(tab.findViewById(R.id.leftTab).isEnabled());
        // A pull-up asks for the next page, but the seed holds only these two items, so the count
        // must stay at 2.
        pullAndWait(list, false);
        assertEquals(2, titles(list).size());

        row(list, 1).performClick();
        final NewsActivity product = next(NewsActivity.class, 5);
        waitFor(() -> text(product, R.id.titleText).equals("Tips for your first IDP"), 10);
        // Product news show the app's own name string in place of a corporation name.
        assertEquals(string(R.string.leaders_gene), text(product, R.id.corporationName));

        click(tab, R.id.rightTab);
        waitFor(() -> titles(list).equals(Arrays.asList("Leadership programme starts", "Quarterly feedback round")), 10);
        // After the switch the right tab is disabled, just as the left tab was while product news
        // showed.
        assertFalse(tab.findViewById(R.id.rightTab).isEnabled());
        row(list, 1).performClick();
        final NewsActivity news = next(NewsActivity.class, 5);
        waitFor(() -> text(news, R.id.contentText).startsWith("Please send a feedback questionnaire"), 10);
        assertEquals("Quarterly feedback round", text(news, R.id.titleText));
        // CORP is the corporation name that the shared support class expects for the signed-in
        // user.
        assertEquals(CORP, text(news, R.id.corporationName));
    }
}
