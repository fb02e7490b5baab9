/*
 * Tests the application object, the welcome screen, the login screen and forgot password against
 * the replacement servers under Robolectric. Activities are built with Robolectric or reached
 * through signInAsCoachee and next, and results that come later are awaited with waitFor. Tests
 * that change shared state (the seed corporation's launch image, the default locale) put it back
 * in a finally block. Native graphics mode keeps decoded image sizes real, which lets the welcome
 * test tell the corporation's launch image by its shape.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadergene.common.invokeitems.GetCorporationInformation;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.ForgotPwdActivity;
import com.obrevan.leadersgene.coachee.activity.GrowthTreeActivity;
import com.obrevan.leadersgene.coachee.activity.LoginActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.WelcomeActivity;
import com.obrevan.leadersgene.coachee.activity.idp.MyIDPFragment;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.notification.NotificationInfo;
import com.obrevan.leadersgene.coachee.notification.QueryServerNotifications;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubs.Events;

/** The application, the welcome screen, sign-in, forgot password, language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded as they are
public class SignInJobsTest extends JobSupport {

    /** The manifest's Application builds the image services, and the HTTP cache keeps GET answers. */
    @Test
    public void applicationSetsUpServicesAndCache() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CoacheeApp);
        // The manifest's application is CoacheeApp, and its static app field holds that same
        // instance.
        assertSame(app, CoacheeApp.app);
        assertEquals(System.getProperty("AvatarRootUrl") + "/dir", CoacheeApp.avatarImageService._imageServiceUrl);
        GetCorporationInformation item = new GetCorporationInformation(CORP);
        // The two invokes differ only in their second argument. The first must leave an entry
        // under the item's cache key, and the second, new item must still get the admin name.
        CoacheeApp.getLeaderEngine().invoke(item, 3);
        assertNotNull(HttpCacheDb.query(item.getCacheKey()));
        GetCorporationInformation cached = new GetCorporationInformation(CORP);
        CoacheeApp.getLeaderEngine().invoke(cached, 1);
        assertEquals("Admin Zhang", cached.getOutput().adminUserName);
    }

    /** The launch image, then the corporation's once sign-in stored it; a tap or the timer opens login. */
    @Test
    public void welcomeShowsLaunchImageThenLogin() throws Exception {
        // Without a corporation launch image, the welcome screen finishes on its own timer; three
        // seconds of main looper time is enough for it to open login.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(first.isFinishing());
        next(LoginActivity.class, 1);

        // An 8 by 4 image is uploaded and set as the seed corporation's launch image, so its 2:1
        // shape tells it apart from the bundled square one.
        Guid image = Guid.newGuid();
        uploadImage(image, 8, 4);
        JSONObject corp = seedCorporation();
        corp.put("LaunchImageId", image.toString());
        try {
            signInAsCoachee();
            // Signing in stores the corporation's launch image id in the user configuration. The
            // finally block resets only the seed, so the id stored on this device stays for the
            // welcome screen below.
            waitFor(() -> image.equals(UserConfiguration.getLaunchImageId(CoacheeApp.app)), 10);
        } finally {
            corp.put("LaunchImageId", Guid.empty.toString());
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ImageView view = (ImageView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        // The image loads after setup, so the test waits until the drawable is a bitmap twice as
        // wide as it is high.
        waitFor(() -> { // the corporation's image (landscape, unlike the bundled square one)
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 2 * ((BitmapDrawable) d).getBitmap().getHeight();
        }, 10);
        // A tap on the image finishes the screen and starts login without waiting for the timer.
        view.performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sign in by hand as the seeded coachee, then automatically with the stored credentials. */
    @Test
    public void signsInByHandAndAutomatically() throws Exception {
        MainFragmentActivity main = signInAsCoachee();
        Application app = main.getApplication();
        Guid userId = UserConfiguration.getUserId(app);
        assertEquals("6c0e1a2b3c4d5e6f0000000000000101", userId.toString());
        assertEquals("6c0e1a2b3c4d5e6f0000000000000000", DirectoryConfiguration.getCorporationId(app).toString());
        // The password is stored, which the automatic sign-in at the end of the test depends on.
        assertEquals(COACHEE_PWD, UserConfiguration.getAccountPassword(app));
        assertEquals("Lily Chen", UserConfiguration.getUserName(app));
        // After sign-in, the main screen shows the IDP fragment and starts the growth tree screen.
        waitFor(() -> shownFragment(main) instanceof MyIDPFragment, 5);
        next(GrowthTreeActivity.class, 1);

        // the device's installation is registered for this user's notifications
        final Guid installation = DirectoryConfiguration.getClientInstallationId(app);
        assertFalse(Guid.isNullOrEmpty(installation));
        // A fresh mark makes the pushed event findable among others; pushing inside the waited
        // condition retries until the installation's registration reaches the notification server.
        final String mark = "mark " + Guid.newGuid();
        waitFor(() -> {
            Events.push(userId.toString(), mark);
            QueryServerNotifications query = new QueryServerNotifications(installation);
            CoacheeApp.getApnEngine().invoke(query, 3);
            List<NotificationInfo> found = query.getOutput();
            for (int i = 0; found != null && i < found.size(); i++) {
                if (mark.equals(found.get(i).content)) {
                    return true;
                }
            }
            return false;
        }, 10);

        // Clearing isAutoSignIn and building a new login screen checks that the stored corporation
        // and credentials sign in without typing; the flag must be set again afterwards.
        CoacheeApp.isAutoSignIn = false;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(CORP, text(again, R.id.corporationIdEdit));
        next(MainFragmentActivity.class, 20);
        assertTrue(again.isFinishing());
        assertTrue(CoacheeApp.isAutoSignIn);
    }

    /** A wrong password, an unknown account or corporation and an empty field show their message. */
    @Test
    public void wrongCredentialsShowTheirMessages() {
        // Each case types its credentials, waits for its toast, and checks that the screen stays
        // open with the login button enabled.
        String bad = RuntimeEnvironment.getApplication().getString(R.string.username_or_pwd_wrong);
        assertRefused(CORP, COACHEE, "Wrong123", bad);
        assertRefused(CORP, "nobody", COACHEE_PWD, bad);
        assertRefused("nocorp", COACHEE, COACHEE_PWD,
                RuntimeEnvironment.getApplication().getString(R.string.corporation_wrong));
        assertRefused(CORP, COACHEE, "", RuntimeEnvironment.getApplication().getString(R.string.password_null));
        // An account of a single space counts as empty.
        assertRefused(CORP, " ", COACHEE_PWD, RuntimeEnvironment.getApplication().getString(R.string.username_null));
        assertRefused("", COACHEE, COACHEE_PWD,
                RuntimeEnvironment.getApplication().getString(R.string.corporation_id_null));
        // After all the refused attempts, the stored password is empty.
        assertEquals("", UserConfiguration.getAccountPassword(RuntimeEnvironment.getApplication()));
    }

    private static void assertRefused(String corp, String account, String pwd, final String message) {
        // Clears the toast record, so the awaited message cannot be one left over from an earlier
        // attempt.
        ShadowToast.reset();
        final LoginActivity login = typeCredentials(corp, account, pwd);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10);
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        assertFalse(login.isFinishing());
    }

    /** Forgot password shows the admin contact of the corporation typed in; empty or unknown ids are refused. */
    @Test
    public void forgotPasswordShowsAdminContact() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText corp = (EditText) login.findViewById(R.id.corporationIdEdit);
        // An empty corporation id is refused at once, and the toast is checked without waiting.
        login.findViewById(R.id.forgotPwd).performClick();
        assertEquals(login.getString(R.string.corporation_id_null), ShadowToast.getTextOfLatestToast());

        corp.setText("nocorp");
        login.findViewById(R.id.forgotPwd).performClick();
        waitFor(() -> login.getString(R.string.corporation_id_wrong).equals(ShadowToast.getTextOfLatestToast()), 10);

        // The field is rewritten with its spaces removed, and the result must equal CORP before
        // the lookup finds the corporation.
        corp.setText(" de mo ");
        login.findViewById(R.id.forgotPwd).performClick();
        assertEquals(CORP, corp.getText().toString());
        ForgotPwdActivity forgot = next(ForgotPwdActivity.class, 10);
        // The name and phone rows end with the admin contact from the corporation record; tapping
        // the mail row starts a SENDTO intent to the admin's address.
        assertTrue(((TextView) forgot.findViewById(R.id.nameText)).getText().toString().endsWith("Admin Zhang"));
        assertTrue(((TextView) forgot.findViewById(R.id.phoneText)).getText().toString().endsWith("+86 10 5555 0100"));
        forgot.findViewById(R.id.mailText).performClick();
        Intent mail = shadowOf(forgot).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:admin@mail.example", mail.getDataString());
    }

    /** The language switch relabels the login screen in Chinese and back in English. */
    @Test
    public void switchesLanguageOnLogin() {
        // Switching the language changes the default locale, so it is saved here and restored in
        // the finally block for later tests.
        Locale saved = Locale.getDefault();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Button loginBtn = (Button) login.findViewById(R.id.loginBtn);
            assertEquals("Sign in", loginBtn.getText().toString());
            login.findViewById(R.id.changeLanguage).performClick();
            assertEquals("登录", loginBtn.getText().toString());
            assertEquals("English", text(login, R.id.changeLanguage));
            // The reminder's mail link is checked while the Chinese text shows.
            login.findViewById(R.id.loginReminder).performClick(); // the address after the full-width colon
            assertEquals("mailto:support@example.com", shadowOf(login).getNextStartedActivity().getDataString());
            login.findViewById(R.id.changeLanguage).performClick();
            assertEquals("Sign in", loginBtn.getText().toString());
            assertEquals("中文", text(login, R.id.changeLanguage));
        } finally {
            Locale.setDefault(saved);
        }
    }

    /** The seed corporation in the replacement servers' state (read and written as the servers do). */
    private static JSONObject seedCorporation() throws Exception {
        // Reads the private static corporations list of stubs.AppData by reflection. The first
        // entry is the seed corporation, and the object returned is the list's own, so a put on it
        // changes what the servers answer.
        Field f = Class.forName("stubs.AppData").getDeclaredField("corporations");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<JSONObject> corporations = (List<JSONObject>) f.get(null);
        return corporations.get(0);
    }
}
