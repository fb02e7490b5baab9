package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeCloseIdp;
import com.obrevan.leadergene.common.invokeitems.CoacheeCreateIDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetTotalScore;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddIDPActivity;
import com.obrevan.leadersgene.coachee.activity.idp.ChooseCompetencyActivity;
import com.obrevan.leadersgene.coachee.activity.idp.MyIDPFragment;
import com.obrevan.leadersgene.coachee.app.AddIDPEditing;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/** What the IDP, coach and growth tree job tests share (its own helpers on top of JobSupport). */
public abstract class IdpSupport extends JobSupport {

    static final String COMMUNICATION = "c0000000000000000000000000000003";
    static final String RESULTS = "c0000000000000000000000000000004";
    static final String TRUST = "c0000000000000000000000000000005";

    /** Signs in, waits for the IDP tab, sets the current IDP (see setIdp) and reloads the tab. */
    static MainFragmentActivity signInWithIdp(String name, int status, String competencyId, String action) {
        final MainFragmentActivity main = signInAsCoachee();
        waitFor(() -> tabView(main) != null && tabView(main).findViewById(R.id.loading).getVisibility() == View.GONE
                && (visible(tabView(main), R.id.IDPFrame) || visible(tabView(main), R.id.noIDPFrame)), 10);
        setIdp(name, status, competencyId, action);
        ((MyIDPFragment) shownFragment(main)).queryIdpCompetencies();
        waitFor(() -> tabView(main).findViewById(R.id.loading).getVisibility() == View.GONE, 10);
        if (name != null) {
            // The tab reads the IDP's name from the cache and the network at once (invoke type 0), and either
            // answer may land last: reload, as the user would, until the network's answer shows.
            waitFor(() -> {
                idleBackground();
                if (text(tabView(main), R.id.nameText).equals(name)) {
                    return true;
                }
                ((MyIDPFragment) shownFragment(main)).queryIdpCompetencies();
                return false;
            }, 20);
        }
        return main;
    }

    /** The create form, opened from the IDP tab with a draft holding the competency. */
    static AddIDPActivity createFormWithDraft(Competency competency) {
        View tab = tabView(signInWithIdp(null, 0, null, null));
        long now = System.currentTimeMillis();
        AddIDPEditing.saveEditing(RuntimeEnvironment.getApplication(), "Draft", now, now + 86400000L,
                Arrays.asList(competency));
        click(tab, R.id.createIDPBtn);
        return next(AddIDPActivity.class, 5);
    }

    /** Taps the form's "add competency"; returns the chooser once it lists all five competencies. */
    static ChooseCompetencyActivity openCompetencyChooser(AddIDPActivity add) {
        click(add, R.id.addCompetencyBtn);
        ChooseCompetencyActivity choose = next(ChooseCompetencyActivity.class, 5);
        waitFor(() -> adapter(list(choose)).getCount() == 5, 10);
        return choose;
    }

    static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Closes any current IDP, then (name not null) creates one with the status and one action. */
    static void setIdp(String name, int status, String competencyId, String action) {
        call(new CoacheeCloseIdp());
        if (name == null) {
            return;
        }
        IDP idp = new IDP();
        idp.name = name;
        idp.coacheeUserId = me();
        idp.beginTime = DateTimeUtility.covertStringToDate("2030-01-10 12:00:00.000");
        idp.endTime = DateTimeUtility.covertStringToDate("2030-04-10 12:00:00.000");
        idp.status = status;
        idp.competencies = new ArrayList<Competency>();
        idp.competencies.add(competency(competencyId, null, action(action, "Weekly", "Note " + action)));
        assertEquals(0, call(new CoacheeCreateIDP(idp)).getOutput());
    }

    static Competency competency(String id, String name, Action... actions) {
        Competency c = new Competency();
        c.id = Guid.parse(id);
        c.localizations_Name = name;
        c.actions = new ArrayList<Action>();
        for (Action a : actions) {
            c.actions.add(a);
        }
        return c;
    }

    static Action action(String action, String when, String comment) {
        Action a = new Action();
        a.action = action;
        a.when = when;
        a.comment = comment;
        return a;
    }

    /** The total score, once the app's background calls (the sign-in's own points among them) are done. */
    static int stableScore() {
        idleBackground();
        return call(new CoacheeGetTotalScore(me())).getOutput();
    }

    /** Waits until the app's HTTP pool has nothing running or queued, then runs their callbacks. */
    static void idleBackground() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = new int[1];
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 3, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitScore(final int expected) {
        waitFor(() -> call(new CoacheeGetTotalScore(me())).getOutput() == expected, 10);
    }
}
