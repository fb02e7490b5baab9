package jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.LoginActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Stubs;

/** What the job tests share: the replacement servers, waiting for the app's background calls, and signing in. */
public abstract class JobSupport {

    public static final String CORP = "demo";
    public static final String COACHEE = "coachee";
    public static final String COACHEE_PWD = "Coachee123";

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

    /** The newest activity of that type that the app started (waiting up to seconds), built and set up like the system would. */
    public static <T extends Activity> T next(Class<T> type, int seconds) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            List<Intent> all = started();
            for (int n = all.size() - 1; n >= 0; n--) {
                Intent i = all.get(n);
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = all.remove(n);
                    return true;
                }
            }
            return false;
        }, seconds);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Signs in by hand through the login screen, as the user does; returns the login activity. */
    public static LoginActivity typeCredentials(String corp, String account, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("type", 10000)).setup().get();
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
}
