/*
 * Tests, run under Robolectric, for rating the coach from the IDP tab and for the growth tree
 * screen. Point awards are checked as a difference: the score is read before the action and the
 * test then waits for the expected total. treeAt first sets the account's total by posting a
 * UserPoint for the gap between the wanted total and the current one. It then takes the growth
 * tree screen that sign-in started, so the level, progress and pictures are computed from a known
 * score. Drawables are compared by the resource id they were created from, not by their pixels.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrevan.leadergene.common.invokeitems.UserPoint;
import com.obrevan.leadergene.common.view.RatingView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.GrowthTreeActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.idp.CoachCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;

/** Rating the coach, the growth tree. */
@RunWith(RobolectricTestRunner.class)
public class CoachGrowthJobsTest extends IdpSupport {

    /** The coach frame of the IDP tab opens the rating; sending it thanks and gives 10 points. */
    @Test
    public void rateAndCommentCoachGivesPoints() {
        final MainFragmentActivity main = signInAsCoachee();
        // A click made before the frame gets its listener would start nothing, so the test waits
        // until the listener is in place.
        waitFor(() -> tabView(main) != null && tabView(main).findViewById(R.id.coachInfoFrame).hasOnClickListeners(), 10);
        // The score before sending, so the award is checked as plus 10 on top of whatever the
        // account already held.
        int score = stableScore();
        click(tabView(main), R.id.coachInfoFrame);
        CoachCommentActivity comment = next(CoachCommentActivity.class, 5);
        ((RatingView) comment.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.editText)).setText("Clear and helpful");
        click(comment, R.id.textRightBtn);
        // Sending finishes the comment screen, and the toast is read only after that.
        waitFor(comment::isFinishing, 10);
        assertEquals(string(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // For example, from 120 the test waits for 130.
        waitScore(score + 10);
    }

    /** The growth tree that the sign-in opens, with the total score set first. */
    private static GrowthTreeActivity treeAt(int score) {
        signInAsCoachee();
        // Posts only the gap, so the total lands on the target: with 420 held and a target of 600,
        // it posts 180.
        call(new UserPoint(me(), 2, score - stableScore()));
        return next(GrowthTreeActivity.class, 5);
    }

    private static int picture(GrowthTreeActivity tree, int id) {
        // Robolectric's shadow reports which drawable resource the image was built from, so this
        // can be compared with an R.drawable id.
        return shadowOf(((ImageView) tree.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Level, progress to the next level and tree from the total score; the daily message; help. */
    @Test
    public void growthTreeShowsLevelProgressAndDailyMessage() {
        GrowthTreeActivity tree = treeAt(600);
        // The screen fills in after loading, so the test waits for the level text before reading
        // the rest; a total of 600 gives level 3.
        waitFor(() -> text(tree, R.id.level).equals(MessageFormat.format(string(R.string.growth_tree_level), "3")), 10);
        assertEquals(MessageFormat.format(string(R.string.growth_tree_score), "600"), text(tree, R.id.score));
        assertEquals(string(R.string.need_score) + "50%", text(tree, R.id.need_score));
        assertEquals(R.drawable.tree07, picture(tree, R.id.tree));
        assertEquals(R.drawable.tree_bg_human, picture(tree, R.id.growth_tree_background));
        // The daily message arrives on its own, so it gets its own wait.
        waitFor(() -> text(tree, R.id.words_for_everyday).equals("Growth starts where comfort ends."), 10);

        click(tree, R.id.help);
        assertTrue(visible(tree.getWindow().getDecorView(), R.id.show_help));
        click(tree, R.id.close);
        // Close must remove the help panel entirely (GONE), not just hide it.
        assertEquals(View.GONE, tree.findViewById(R.id.show_help).getVisibility());
    }

    /** The top level has no next level: the last tree and background. */
    @Test
    public void growthTreeTopLevel() {
        // 30000 points reaches level 10, which has no next level.
        GrowthTreeActivity tree = treeAt(30000);
        waitFor(() -> text(tree, R.id.level).equals(MessageFormat.format(string(R.string.growth_tree_level), "10")), 10);
        assertEquals(R.drawable.tree27, picture(tree, R.id.tree));
        assertEquals(R.drawable.tree_bg_universe, picture(tree, R.id.growth_tree_background));
    }
}
