/*
 * Drives the signed-in coachee's main screen end to end under Robolectric, with inherited helpers
 * such as signInAsCoachee, waitFor, next and started. Each test signs in first. It then acts on
 * the returned MainFragmentActivity by clicking views and waiting for the fragment, dialog,
 * activity or token that the action should produce. Two tests touch state shared with the stubbed
 * back end: the version test changes the stub server's app settings through reflection and
 * restores them in a finally block, and the re-login test edits StubHttp.SESSIONS.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.obrevan.leadergene.common.invokeitems.CheckVersion;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.HelpActivity;
import com.obrevan.leadersgene.coachee.activity.LoginActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.cases.ResourceFragment;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackFragment;
import com.obrevan.leadersgene.coachee.activity.idp.MyIDPFragment;
import com.obrevan.leadersgene.coachee.activity.news.NewsFragment;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionFragment;
import com.obrevan.leadersgene.coachee.activity.settings.SettingsFragment;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.HelpPageManager;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubs.StubHttp;

/** The main screen's tabs, the version check, help pages, silent re-login on 401, and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends JobSupport {

    /**
     * Clicks the tab view and then polls, with 5 as the waitFor limit, until the activity's shown
     * fragment is an instance of the expected class. The next step therefore runs only once the
     * switch can be seen.
     */
    private static void tap(final MainFragmentActivity main, int tab, final Class<?> fragment) {
        main.findViewById(tab).performClick();
        waitFor(() -> fragment.isInstance(shownFragment(main)), 5);
    }

    /** Each of the six tabs opens its fragment; a double back press leaves. */
    @Test
    public void tabsOpenTheirFragmentsAndDoubleBackLeaves() {
        MainFragmentActivity main = signInAsCoachee();
        // The IDP fragment is the first one shown after sign-in, so the walk through the other
        // tabs starts from it.
        waitFor(() -> shownFragment(main) instanceof MyIDPFragment, 5);
        tap(main, R.id.reflectionLiteBtn, ReflectionFragment.class);
        tap(main, R.id.idpLiteBtn, MyIDPFragment.class);
        tap(main, R.id.feedbackLiteBtn, FeedbackFragment.class);
        tap(main, R.id.caseBtn, ResourceFragment.class);
        tap(main, R.id.newsBtn, NewsFragment.class);
        tap(main, R.id.settingsBtn, SettingsFragment.class);
        main.onBackPressed();
        // The first back press only shows the exit toast and leaves the activity running; the
        // second press finishes it.
        assertEquals(main.getString(R.string.click_twice_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Silent while the server suggests this version; a newer one offers the upgrade page. */
    @Test
    public void versionCheckOffersNewerVersionOnly() throws Exception {
        MainFragmentActivity main = signInAsCoachee();
        Guid userId = UserConfiguration.getUserId(main);
        // Derives the corporation id from the user id by keeping the first 16 characters of its
        // text and appending sixteen '0' characters, so the cache key built below can match the
        // request made at sign-in.
        Guid corporationId = Guid.parse(userId.toString().substring(0, 16) + "0000000000000000");
        final String key = new CheckVersion(Guids.appId, Guids.appClientId, corporationId).getCacheKey();
        // A cached response under that key shows that the startup check got its answer. The fixed
        // 300 ms wait after it gives the check's callback time to run before the test asserts that
        // no dialog appeared.
        waitFor(() -> HttpCacheDb.query(key) != null, 10); // the check was answered
        final long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled, 2); // and its callback ran
        // With the stub settings unchanged, no newer version is suggested, so no alert is
        // expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An extra settings entry for this app, client and corporation, with SuggestedVersion 2
        // and an upgrade address, makes the next check report a newer version.
        JSONObject newer = new JSONObject().put("AppId", Guids.appId.toString())
                .put("AppClientId", Guids.appClientId.toString()).put("CorporationId", corporationId.toString())
                .put("SuggestedVersion", 2).put("UpgradeUrl", "http://downloads.example/apps/coachee-2.apk");
        // appSettings returns the stub's live static list, so adding to it changes what the stub
        // server answers. The finally block removes the entry even if the wait fails, so later
        // tests see the original settings.
        List<JSONObject> settings = appSettings();
        settings.add(newer);
        try {
            tap(main, R.id.settingsBtn, SettingsFragment.class);
            // The version check button on the settings tab starts a fresh check instead of relying
            // on the startup one.
            main.findViewById(R.id.versionCheck).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        } finally {
            settings.remove(newer);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.has_new_version),
                shadowOf(dialog).getMessage().toString());
        // The positive button must start an ACTION_VIEW intent for the upgrade address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            // Only the first ACTION_VIEW intent found decides the result: the loop returns on it
            // whether or not its data matches, and returns false when no such intent has been
            // started yet.
            for (Intent i : started()) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    return "http://downloads.example/apps/coachee-2.apk".equals(i.getDataString());
                }
            }
            return false;
        }, 2);
    }

    /** A screen's help page shows the first time only, for each user. */
    @Test
    public void helpPageShowsOnce() {
        MainFragmentActivity main = signInAsCoachee(); // opens the IDP tab
        // The first visit to a screen starts HelpActivity with that screen's image resource in
        // "resId". The default of 0 cannot equal a real drawable id, so a missing extra fails the
        // check.
        HelpActivity help = next(HelpActivity.class, 5);
        assertEquals(R.drawable.help_coachee_idp1, help.getIntent().getIntExtra("resId", 0));
        ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(help.isFinishing());
        tap(main, R.id.reflectionLiteBtn, ReflectionFragment.class);
        assertEquals(R.drawable.help_coachee_reflection1, next(HelpActivity.class, 5).getIntent().getIntExtra("resId", 0));
        // Going back to the IDP tab and then to reflection revisits two screens whose help was
        // already shown, so the loop below expects no HelpActivity start among started().
        tap(main, R.id.idpLiteBtn, MyIDPFragment.class);
        tap(main, R.id.reflectionLiteBtn, ReflectionFragment.class);
        for (Intent i : started()) {
            assertFalse(i.getComponent().getClassName().equals(HelpActivity.class.getName()));
        }
        UserConfiguration.setUserId(main, Guid.newGuid()); // another user on this device sees it again
        // Calling HelpPageManager.check directly for the same image shows the page again, which
        // shows that the shown-once record is kept per user id.
        HelpPageManager.check(main, R.drawable.help_coachee_reflection1);
        assertEquals(R.drawable.help_coachee_reflection1, next(HelpActivity.class, 5).getIntent().getIntExtra("resId", 0));
    }

    /** An expired token gets a 401; the app signs in again silently and keeps the new token. */
    @Test
    public void unauthorizedSignsInAgainSilently() {
        MainFragmentActivity main = signInAsCoachee();
        final Application app = main.getApplication();
        final String old = DirectoryConfiguration.getAccessToken(app);
        StubHttp.SESSIONS.remove(old); // the server forgets the session
        tap(main, R.id.reflectionLiteBtn, ReflectionFragment.class); // asks the leader for reflections
        // Opening reflections sends a request with the forgotten token. The wait ends only after
        // the stored access token has changed, that is, after the silent sign-in.
        waitFor(() -> !old.equals(DirectoryConfiguration.getAccessToken(app)), 10);
        String fresh = DirectoryConfiguration.getAccessToken(app);
        // The stub's session map must tie the new token to the signed-in user's id. The leader
        // engine must hold the same token so that its later calls do not reuse the old one.
        assertEquals(UserConfiguration.getUserId(app).toString(), StubHttp.SESSIONS.get(fresh));
        assertEquals(fresh, CoacheeApp.getLeaderEngine().getAccessToken());
    }

    /** Log out returns to the login screen with the password cleared and no automatic sign-in. */
    @Test
    public void logoutReturnsToLoginWithoutPassword() {
        MainFragmentActivity main = signInAsCoachee();
        tap(main, R.id.settingsBtn, SettingsFragment.class);
        main.findViewById(R.id.logoutBtn).performClick();
        // Logout finishes the main screen at once and starts the login screen.
        assertTrue(main.isFinishing());
        LoginActivity login = next(LoginActivity.class, 1);
        // Corporation and user name stay filled from the saved account, while both the password
        // field and the stored account password are empty.
        assertEquals(CORP, ((EditText) login.findViewById(R.id.corporationIdEdit)).getText().toString());
        assertEquals(COACHEE, ((EditText) login.findViewById(R.id.userNameEdit)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.pwdEdit)).getText().toString());
        assertEquals("", UserConfiguration.getAccountPassword(login));
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled()); // no sign-in started
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> appSettings() throws Exception {
        // Looks up the stub class by name and opens its appSettings field, with setAccessible
        // allowing non-public access. get(null) works because the field is static, and the
        // unchecked cast assumes it holds JSONObject entries.
        Field f = Class.forName("stubs.AppData").getDeclaredField("appSettings");
        f.setAccessible(true);
        return (List<JSONObject>) f.get(null);
    }
}
