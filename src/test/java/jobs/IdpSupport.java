package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeCloseIdp;
import com.obrevan.leadergene.common.invokeitems.CoacheeCreateIDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetTotalScore;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.idp.AddIDPActivity;
import com.obrevan.leadersgene.coachee.activity.idp.MyIDPFragment;
import com.obrevan.leadersgene.coachee.app.AddIDPEditing;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/** What the IDP, coach and growth tree job tests share (j3's own helpers on top of JobSupport). */
public abstract class IdpSupport extends JobSupport {

    static final String COACHING = "c0000000000000000000000000000001";
    static final String COMMUNICATION = "c0000000000000000000000000000003";
    static final String RESULTS = "c0000000000000000000000000000004";
    static final String TRUST = "c0000000000000000000000000000005";

    /** Signs in, waits for the IDP tab, sets the current IDP (see setIdp) and reloads the tab. */
    static MainFragmentActivity signInWithIdp(String name, int status, String competencyId, String action) {
        final MainFragmentActivity main = signInAsCoachee();
        waitFor(() -> idpTab(main) != null && idpTab(main).findViewById(R.id.loading).getVisibility() == View.GONE
                && (visible(idpTab(main), R.id.IDPFrame) || visible(idpTab(main), R.id.noIDPFrame)), 10);
        setIdp(name, status, competencyId, action);
        ((MyIDPFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).queryIdpCompetencies();
        waitFor(() -> idpTab(main).findViewById(R.id.loading).getVisibility() == View.GONE, 10);
        return main;
    }

    /** The create form, opened from the IDP tab with a draft holding the competency. */
    static AddIDPActivity createFormWithDraft(Competency competency) {
        View tab = idpTab(signInWithIdp(null, 0, null, null));
        long now = System.currentTimeMillis();
        AddIDPEditing.saveEditing(RuntimeEnvironment.getApplication(), "Draft", now, now + 86400000L,
                Arrays.asList(competency));
        click(tab, R.id.createIDPBtn);
        return next(AddIDPActivity.class, 5);
    }

    static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Guid me() {
        return UserConfiguration.getUserId(RuntimeEnvironment.getApplication());
    }

    /** A blocking call to the leader server through the app's own engine (to set up or read back state). */
    static <T extends HttpInvokeItem> T call(T item) {
        CoacheeApp.getLeaderEngine().invoke(item, 3);
        return item;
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

    /** The IDP tab's view inside the main screen. */
    static View idpTab(MainFragmentActivity main) {
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return f == null ? null : f.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Hands the child's result back to the parent that started it for a result. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The adapter behind a screen's pull-to-refresh list. */
    static BaseAdapter listAdapter(Activity a) {
        ListAdapter l = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView().getAdapter();
        return (BaseAdapter) (l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
