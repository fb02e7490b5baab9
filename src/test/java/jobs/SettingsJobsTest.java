/*
 * Drives the settings tab of the signed-in coachee through its screens under Robolectric, checking
 * both the views and the values held by the servers the app talks to. Each test reaches its screen
 * through the tab and next, then acts on views by id. Several tests read or change server state
 * directly with call on the leader or directory engine. The password, avatar and language tests
 * change shared state (a stored password, the user's portrait, the default locale), and each puts
 * it back in a finally block even when an assertion fails.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmedor.directory.entity.UserEntity;
import com.garmedor.directory.invokeitems.ChangePassword;
import com.garmedor.directory.invokeitems.GetUserDetail;
import com.garmedor.directory.invokeitems.UpdateUserDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.invokeitems.CoacheeInformation;
import com.obrevan.leadergene.common.invokeitems.CoacheeSetNeedNotification;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.idp.BehaviorActivity;
import com.obrevan.leadersgene.coachee.activity.settings.AboutActivity;
import com.obrevan.leadersgene.coachee.activity.settings.ChangePwdActivity;
import com.obrevan.leadersgene.coachee.activity.settings.CompetencyActivity;
import com.obrevan.leadersgene.coachee.activity.settings.FeedbackActivity;
import com.obrevan.leadersgene.coachee.activity.settings.LanguageActivity;
import com.obrevan.leadersgene.coachee.activity.settings.MoreAppsActivity;
import com.obrevan.leadersgene.coachee.activity.settings.PersonalProfileActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.app.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;

/** The settings tab and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ContentJobSupport {

    /** Each settings entry opens its screen; more apps opens a download link; about shows the version. */
    @Test
    public void settingsEntriesOpenTheirScreens() {
        // The same version label appears on the tab and on the about screen, so both are checked
        // against one value; every entry is clicked on this one tab view.
        View tab = tab(R.id.settingsBtn);
        assertEquals("V1.0", text(tab, R.id.version));
        click(tab, R.id.personalProfile);
        // The profile entry passes the signed-in user's id as the UserId extra of the started
        // screen.
        assertEquals(ME, next(PersonalProfileActivity.class, 5).getIntent().getStringExtra("UserId"));
        click(tab, R.id.changePwdBtn);
        next(ChangePwdActivity.class, 5);
        click(tab, R.id.changeLanguageBtn);
        next(LanguageActivity.class, 5);
        click(tab, R.id.comptencyBtn);
        next(CompetencyActivity.class, 5);
        click(tab, R.id.feedbackBtn);
        next(FeedbackActivity.class, 5);
        click(tab, R.id.appsBtn);
        // Tapping the first row of the more apps list does not open a screen of the app: it starts
        // an ACTION_VIEW intent whose data is the download link.
        row(list(next(MoreAppsActivity.class, 5)), 0).performClick();
        assertEquals("http://downloads.example/apps/recommended.apk", started(Intent.ACTION_VIEW).getDataString());
        click(tab, R.id.aboutBtn);
        assertEquals("V1.0", text(next(AboutActivity.class, 5), R.id.versionText));
    }

    /** The push switch shows the server's value and stores a change; a change that fails is drawn back. */
    @Test
    public void notificationSwitchStoredAndRevertedOnFailure() throws Exception {
        MainFragmentActivity main = signInAsCoachee();
        Guid me = Guid.parse(ME);
        // Sets the stored value to true first, so the switch's starting state does not depend on
        // what an earlier test left; an output of 0 is taken as success.
        assertEquals(0, call(new CoacheeSetNeedNotification(me, true, true)).getOutput());
        final TextView sw = (TextView) tab(main, R.id.settingsBtn).findViewById(R.id.switchNotifications);
        // Both conditions must hold before tapping: the drawable shows the loaded value, and a
        // click listener is attached, since a tap before that would do nothing.
        waitFor(() -> switchRes(sw) == R.drawable.setting_on && shadowOf(sw).getOnClickListener() != null, 10);

        // The drawable flips at once on a tap, so the test keeps the current listener and treats
        // its replacement as the sign that the change was handled.
        final View.OnClickListener before = shadowOf(sw).getOnClickListener();
        sw.performClick();
        assertEquals(R.drawable.setting_off, switchRes(sw));
        waitFor(() -> shadowOf(sw).getOnClickListener() != before, 10);
        assertEquals(false, call(new CoacheeInformation(me)).getOutput().needNotification);
        assertEquals(R.drawable.setting_off, switchRes(sw));

        // With the leader server unreachable, the tap first shows the new value (on), then the
        // failure draws it back to off; the finally block makes the server reachable again even if
        // the wait times out.
        leaderReachable(false);
        try {
            sw.performClick();
            assertEquals(R.drawable.setting_on, switchRes(sw));
            waitFor(() -> switchRes(sw) == R.drawable.setting_off, 10);
        } finally {
            leaderReachable(true);
        }
        // The failed change left the stored value at false.
        assertEquals(false, call(new CoacheeInformation(me)).getOutput().needNotification);
        sw.performClick();
        // A tap with the server back stores true again, which is also the value the test started
        // from.
        waitFor(() -> call(new CoacheeInformation(me)).getOutput().needNotification, 10);
    }

    /**
     * The switch's state is read from its right compound drawable (index 2 in left, top, right,
     * bottom order), resolved back to its resource id.
     */
    private static int switchRes(TextView sw) {
        return resId(sw.getCompoundDrawables()[2]);
    }

    /** My profile (department, manager, coach), the manager's read-only one, and a new avatar cropped, uploaded, stored. */
    @Test
    public void personalProfileAndAvatarUpload() throws Exception {
        click(tab(R.id.settingsBtn), R.id.personalProfile);
        final PersonalProfileActivity p = next(PersonalProfileActivity.class, 5);
        // The department and the two related names arrive after the screen opens, so they are
        // waited for; the name, phone and email asserted next are expected to be set by then.
        waitFor(() -> text(p, R.id.departmentText).equals("Sales Department") && text(p, R.id.Nam).equals("David Wang")
                && text(p, R.id.Nam1).equals("Grace Li"), 10);
        assertEquals("Lily Chen", text(p, R.id.myNameText));
        assertEquals("+86 138 0000 0101", text(p, R.id.phoneText));
        assertEquals("lily.chen@mail.example", text(p, R.id.emailText));
        // grouplayout is visible on the user's own profile and gone on another user's, as checked
        // below.
        assertEquals(View.VISIBLE, p.findViewById(R.id.grouplayout).getVisibility());

        // layout1 opens a second profile screen for the manager, which is read-only: it has the
        // other-person title and a hidden grouplayout.
        click(p, R.id.layout1);
        final PersonalProfileActivity manager = next(PersonalProfileActivity.class, 5);
        waitFor(() -> text(manager, R.id.myNameText).equals("Grace Li"), 10);
        assertEquals(string(R.string.personal_profile_other), text(manager, R.id.activity_title));
        assertEquals(View.GONE, manager.findViewById(R.id.grouplayout).getVisibility());

        // Registers one activity that answers the crop intent for images, so the app's package
        // manager lookup finds a cropper.
        Intent cropQuery = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.gallery";
        cropper.activityInfo.name = "com.example.gallery.Crop";
        shadowOf(p.getPackageManager()).addResolveInfoForIntent(cropQuery, cropper);
        try {
            click(p, R.id.avatar);
            // Item 1 of the avatar dialog is the choice that starts a chooser, as the next line
            // checks.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent pick = started(Intent.ACTION_CHOOSER);
            // The picked image's uri returns as the chooser result; the app must then start the
            // crop with that same uri and an output width of 200.
            shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/photos/7")));
            Intent crop = started("com.android.camera.action.CROP");
            assertEquals("content://com.example.gallery/photos/7", crop.getDataString());
            assertEquals(200, crop.getIntExtra("outputX", 0));
            // A 300 by 300 bitmap returns as the crop's data extra; the app is expected to upload
            // it and store the new id as the user's portraitId.
            shadowOf(p).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
            // portraitId is empty at the start (the finally block puts it back to Guid.empty), so
            // a non-empty id shows that the upload and the profile update both went through.
            waitFor(() -> !Guid.isNullOrEmpty(myUserDetail().portraitId), 10);
            // The uploaded image must be fetchable from the image service under its id with the
            // _0_0_0.jpg suffix; a 200 response shows it is stored.
            HttpURLConnection c = (HttpURLConnection) new URL(Urls.getImageRootUrl(p) + "/" + Guids.imageServiceId + "/"
                    + myUserDetail().portraitId + "_0_0_0.jpg").openConnection();
            assertEquals(200, c.getResponseCode());
        } finally {
            // Clears the portrait on the server whether or not the upload worked, so later tests
            // see the seeded profile.
            UserEntity u = myUserDetail();
            u.portraitId = Guid.empty;
            call(CoacheeApp.getDirectoryEngine(), new UpdateUserDetail(u));
        }
    }

    /** A gallery file picked for the avatar is left in place, also when the crop app returns no bitmap. */
    @Test
    public void pickedAvatarFileKept() throws Exception {
        // This is the same path as the upload test, but the picked image is a real file on
        // external storage, and the crop returns no bitmap.
        click(tab(R.id.settingsBtn), R.id.personalProfile);
        PersonalProfileActivity p = next(PersonalProfileActivity.class, 5);
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.gallery";
        cropper.activityInfo.name = "com.example.gallery.Crop";
        shadowOf(p.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);
        File mine = new File(Environment.getExternalStorageDirectory(), "holiday.jpg");
        Files.write(mine.toPath(), new byte[] {1, 2, 3});
        click(p, R.id.avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(p).receiveResult(started(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mine)));
        // The crop result carries only a rect extra and no data bitmap; the picked file must still
        // exist afterwards.
        shadowOf(p).receiveResult(started("com.android.camera.action.CROP"), Activity.RESULT_OK, new Intent().putExtra("rect", "0,0,200,200"));
        assertTrue(mine.exists());
    }

    /**
     * Asks the directory engine for the signed-in user's record on each call, so it reflects the
     * latest update.
     */
    private static UserEntity myUserDetail() {
        return call(CoacheeApp.getDirectoryEngine(), new GetUserDetail(Guid.parse(ME))).getOutput();
    }

    /** As the second coachee: a mismatched confirmation and a wrong old password each show their message; then it changes. */
    @Test
    public void changePassword() {
        // Runs as the second coachee, so changing the password leaves the account the other tests
        // sign in with untouched.
        try {
            click(tab(signIn(CORP, "coachee2", "Coachee456"), R.id.settingsBtn), R.id.changePwdBtn);
            final ChangePwdActivity c = next(ChangePwdActivity.class, 5);
            // The confirmation differs from the new password; the toast is asserted at once with
            // no wait, so this check happens in the screen itself.
            fill(c, "Coachee456", "Newpass789", "Newpass780");
            assertEquals(string(R.string.confirm_pwd_not_match), toast());
            fill(c, "Wrongpass1", "Newpass789", "Newpass789");
            // A wrong old password is refused by the server, so its message comes later, and the
            // submit button must be enabled again for another try.
            waitFor(() -> string(R.string.change_pwd_failed_because_old_pwd_wrong).equals(toast()), 10);
            assertTrue(c.findViewById(R.id.submitBtn).isEnabled());
            fill(c, "Coachee456", "Newpass789", "Newpass789");
            waitFor(c::isFinishing, 10);
            assertEquals(string(R.string.change_pwd_success), toast());
            // revert sets the password back from Newpass789 to Coachee456; a code of 0 shows the
            // change really reached the server, since signing off with the new password succeeded.
            assertEquals(0L, revert());
        } finally {
            // Runs again in case the test stopped before the change; its result is ignored because
            // the password may still be the old one.
            revert();
        }
    }

    /**
     * Types the old password, the new one and the confirmation into the three fields in that
     * order, then submits.
     */
    private static void fill(Activity a, String old, String pwd, String confirm) {
        type(a, R.id.editText1, old);
        type(a, R.id.editText2, pwd);
        type(a, R.id.editText3, confirm);
        click(a, R.id.submitBtn);
    }

    /**
     * Returns the code field of the ChangePassword output, which the test treats as success when
     * it is 0.
     */
    private static long revert() {
        return call(CoacheeApp.getDirectoryEngine(), new ChangePassword("1", "coachee2", "Newpass789", "Coachee456"))
                .getOutput().code;
    }

    /** Choosing Chinese brings the main screen back on the settings tab in Chinese. */
    @Test
    public void changeLanguageRestartsMainInIt() {
        MainFragmentActivity main = signInAsCoachee();
        click(tab(main, R.id.settingsBtn), R.id.changeLanguageBtn);
        LanguageActivity language = next(LanguageActivity.class, 5);
        String english = string(R.string.settings);
        // The default locale is saved before switching, and the finally block restores it through
        // LanguageUtils so later tests run in the previous language.
        Locale before = Locale.getDefault();
        try {
            click(language, R.id.chineseItem);
            // The language screen returns RESULT_OK; feeding that result to main must make it
            // finish and start a new MainFragmentActivity.
            assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
            result(main, language);
            assertTrue(main.isFinishing());
            MainFragmentActivity again = next(MainFragmentActivity.class, 5);
            // The expected title is read through a Chinese configuration rather than hard-coded;
            // assertNotEquals proves it differs from the English string captured before the
            // switch.
            Configuration zh = new Configuration(again.getResources().getConfiguration());
            zh.setLocale(Locale.SIMPLIFIED_CHINESE);
            String settings = again.createConfigurationContext(zh).getString(R.string.settings);
            assertNotEquals(english, settings);
            assertEquals(settings, text(tabView(again), R.id.activity_title));
            assertEquals("退出登录", text(tabView(again), R.id.logoutBtn));
        } finally {
            LanguageUtils.changeLanguage(RuntimeEnvironment.getApplication().getResources(), before);
        }
    }

    /** The competency library in catalogue order; a competency opens its behaviours. */
    @Test
    public void competencyLibraryAndBehaviours() {
        click(tab(R.id.settingsBtn), R.id.comptencyBtn);
        final PullToRefreshListView list = list(next(CompetencyActivity.class, 5));
        // The library lists five competencies, and the fifth one (index 4) in catalogue order is
        // the one opened.
        waitFor(() -> titles(list).size() == 5, 10);
        assertEquals("Building Trust", titles(list).get(4));
        tap(list, 4);
        BehaviorActivity b = next(BehaviorActivity.class, 5);
        assertEquals("Building Trust", text(b, R.id.activity_title));
        final LinearLayout frame = (LinearLayout) b.findViewById(R.id.behaviorFrame);
        // The behaviours load after the screen opens; the chosen competency has three, each a
        // child of behaviorFrame with its text in actionText.
        waitFor(() -> frame.getChildCount() == 3, 10);
        assertEquals("Keeps promises", text(frame.getChildAt(0), R.id.actionText));
    }

    /** Feedback about the app: an invalid email shows its message; a valid one is sent and closes the screen. */
    @Test
    public void sendFeedback() {
        click(tab(R.id.settingsBtn), R.id.feedbackBtn);
        final FeedbackActivity f = next(FeedbackActivity.class, 5);
        // The email has nothing after the at sign, so it is refused at once, and the toast is
        // asserted without waiting.
        type(f, R.id.emailEdit, "lily.chen@");
        type(f, R.id.contentEdit, "The search is handy.");
        click(f, R.id.textRightBtn);
        assertEquals(string(R.string.feedback_email_wrong), toast());
        type(f, R.id.emailEdit, "lily.chen@mail.example");
        click(f, R.id.textRightBtn);
        // With a valid email the feedback is sent and the screen closes; the success toast is
        // checked only after it finishes.
        waitFor(f::isFinishing, 10);
        assertEquals(string(R.string.feedback_success), toast());
    }
}
