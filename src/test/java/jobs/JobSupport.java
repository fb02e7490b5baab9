package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.LoginActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.RequestCode;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubs.Stubs;

/**
 * What the job tests share: the replacement servers, waiting for the app's background calls, signing in, the screens'
 * lists, views and dialogs, and the image server.
 */
public abstract class JobSupport {

    public static final String CORP = "demo";
    public static final String COACHEE = "coachee";
    public static final String COACHEE_PWD = "Coachee123";
    /** The seeded coachee's user id. */
    static final String ME = "6c0e1a2b3c4d5e6f0000000000000101";
    /** The seed's competency "Coaching Others". */
    static final String COACHING = "c0000000000000000000000000000001";

    @BeforeClass
    public static void startServers() throws Exception {
        Stubs.startAll();
    }

    private static final List<Intent> STARTED = new ArrayList<Intent>();

    @Before
    public void forgetStartedActivities() {
        STARTED.clear();
    }

    /** The activity intents the app started in this test that no next() took yet, oldest first. */
    public static List<Intent> started() {
        List<Intent> newer = new ArrayList<Intent>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newer.add(0, i); // Robolectric hands out the newest first
        }
        STARTED.addAll(newer);
        return STARTED;
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls run on other threads). */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Takes the newest started intent for this activity type (null when there is none). */
    static Intent take(Class<?> type) {
        List<Intent> all = started();
        for (int n = all.size() - 1; n >= 0; n--) {
            if (all.get(n).getComponent() != null && all.get(n).getComponent().getClassName().equals(type.getName())) {
                return all.remove(n);
            }
        }
        return null;
    }

    /** The newest activity of that type that the app started (waiting up to seconds), built and set up like the system would. */
    public static <T extends Activity> T next(Class<T> type, int seconds) {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = take(type)) != null, seconds);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The next started intent that is wanted, waiting up to seconds (others before it are passed over). */
    static Intent nextStarted(Predicate<Intent> wanted, int seconds) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, seconds);
        return found[0];
    }

    /** The next started intent with the action (others before it are passed over). */
    static Intent started(final String action) {
        return nextStarted(i -> action.equals(i.getAction()), 5);
    }

    /** Hands the child's result back to the parent that started it for a result. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Signs in by hand through the login screen, as the user does; returns the login activity. */
    public static LoginActivity typeCredentials(String corp, String account, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("type", RequestCode.LOGOUT)).setup().get();
        ((EditText) login.findViewById(R.id.corporationIdEdit)).setText(corp);
        ((EditText) login.findViewById(R.id.userNameEdit)).setText(account);
        ((EditText) login.findViewById(R.id.pwdEdit)).setText(pwd);
        assertNotNull(login.findViewById(R.id.loginBtn));
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    /** Signs in by hand and returns the main screen that the sign-in opens (the growth tree is started on top). */
    public static MainFragmentActivity signIn(String corp, String account, String pwd) {
        typeCredentials(corp, account, pwd);
        return next(MainFragmentActivity.class, 20);
    }

    public static MainFragmentActivity signInAsCoachee() {
        return signIn(CORP, COACHEE, COACHEE_PWD);
    }

    static Guid me() {
        return UserConfiguration.getUserId(RuntimeEnvironment.getApplication());
    }

    /** The fragment the main screen shows in its container: the tab's. */
    static Fragment shownFragment(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The view of the tab the main screen shows. */
    static View tabView(MainFragmentActivity main) {
        Fragment f = shownFragment(main);
        return f == null ? null : f.getView();
    }

    /** A blocking call through one of the app's engines (to set up or read back server state). */
    static <T extends HttpInvokeItem> T call(HttpEngine engine, T item) {
        engine.invoke(item, 3);
        return item;
    }

    /** A blocking call to the leader server through the app's own engine. */
    static <T extends HttpInvokeItem> T call(T item) {
        return call(CoacheeApp.getLeaderEngine(), item);
    }

    /** Points the app's leader engine at a closed port (false) or back at the leader server (true). */
    static void leaderReachable(boolean reachable) throws Exception {
        Field f = HttpEngine.class.getDeclaredField("_rootUrl");
        f.setAccessible(true);
        f.set(CoacheeApp.getLeaderEngine(), reachable ? System.getProperty("LEADER_ROOT_URL") : "http://127.0.0.1:9");
    }

    // ------------------------------------------------------------------ pull-to-refresh lists

    static PullToRefreshListView list(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.listView);
    }

    /** The adapter behind a pull-to-refresh list (without its headers). */
    static BaseAdapter adapter(PullToRefreshListView view) {
        ListAdapter l = view.getRefreshableView().getAdapter();
        return (BaseAdapter) (l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l);
    }

    /** A row of the list as its adapter draws it (its own click listeners included). */
    static View row(PullToRefreshListView view, int index) {
        return adapter(view).getView(index, null, view.getRefreshableView());
    }

    /** A row of the screen's list as its adapter draws it. */
    static View row(Activity a, int index) {
        return row(list(a), index);
    }

    /** Taps a row the way the user does: the list's item click at the row's place below the headers. */
    static void tap(PullToRefreshListView view, int index) {
        ListView l = view.getRefreshableView();
        int position = l.getHeaderViewsCount() + index;
        l.performItemClick(null, position, position);
    }

    /** What the list does when the user lets go after pulling down (or up). */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView view, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        OnRefreshListener2<ListView> l = (OnRefreshListener2<ListView>) f.get(view);
        if (down) {
            l.onPullDownToRefresh(view);
        } else {
            l.onPullUpToRefresh(view);
        }
    }

    // ------------------------------------------------------------------ views, dialogs and strings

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

    // ------------------------------------------------------------------ the image server

    /** The image service root the app uses: the server's root and the image service id. */
    static String imageServiceRoot() {
        return System.getProperty("IMAGE_SERVICE_URL") + "/" + Guids.imageServiceId;
    }

    /** A black PNG of that size. */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Stores a PNG of that size as the image id on the image server; fails unless it answers 200. */
    static void uploadImage(Guid id, int width, int height) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(imageServiceRoot() + "/Management/" + id + "/Add")
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(png(width, height));
        out.close();
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }
}
