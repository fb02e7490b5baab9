/*
 * Exercises the app's background work under Robolectric against test servers: the notification
 * service and its repeating alarm, the push WebSocket opened by the alarm's receiver, and avatar
 * loading through an on-disk image cache. Each test signs in as the coachee and uses api calls to
 * act as the coach. It then waits for the visible effect: system notification 1, a started
 * activity or an avatar bitmap. Reflection reaches private members of the service and the
 * receiver, so the test can run a timer task directly and hold the receiver's socket.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.common.Guid;
import android.common.UrlUtility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garmedor.directory.utilities.DirectoryConfiguration;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.WelcomeActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.CompletedReflectionActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDialogueActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.notification.NotificationInfo;
import com.obrevan.leadersgene.coachee.notification.NotificationService;
import com.obrevan.leadersgene.coachee.notification.QueryNotificationBroadcastReceiver;
import com.obrevan.leadersgene.coachee.notification.QueryServerNotifications;

import org.java_websocket.WebSocket.READYSTATE;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import stubs.DirectoryStub;
import stubs.Events;

/** Notification polling, the push WebSocket, and images loaded by name through a file cache. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends ReflectionSupport {

    /**
     * User id listed with Role 1 in the image test's reflection and given the test portrait.
     */
    static final String TOM = "6c0e1a2b3c4d5e6f0000000000000104";

    /** The service started by sign-in schedules the push alarm; its poll shows the newest notification and acknowledges all. */
    @Test
    public void notificationServiceShowsTheNewestAndAcknowledges() throws Exception {
        signInAsCoachee();
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in must have started NotificationService, and the service is built from that same
        // Intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().get();
        // The alarm must wake the device on wall-clock time, repeat every 15 minutes (900000 ms)
        // and fire QueryNotificationBroadcastReceiver.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(QueryNotificationBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the coach writes; once the sign-in bound this installation, the server queues a notification for it
        final Guid installation = DirectoryConfiguration.getClientInstallationId(app);
        final String reflection = newReflection("Notified", false);
        // Counts what is already queued, so the wait below passes only once a new comment adds at
        // least one more.
        final int before = waiting(installation).size();
        // coachWrites returns true, so each time the condition is checked it posts another comment
        // until the queue grows.
        waitFor(() -> coachWrites(reflection) && waiting(installation).size() > before, 10);

        // The timer task is an inner class, so its constructor takes the enclosing
        // NotificationService; setAccessible lets the test build it.
        Constructor<?> task = Class.forName(NotificationService.class.getName() + "$NotificationTimeTask")
                .getDeclaredConstructor(NotificationService.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance(service)).run(); // what the service's hourly timer runs
        // Passes once notification 1 is shown and the poll has acknowledged every waiting item,
        // leaving the queue empty.
        waitFor(() -> shown() != null && waiting(installation).isEmpty(), 10);
        assertEquals("You have 1 new message.", shown());
        // Tapping the notification must lead to WelcomeActivity.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The alarm's receiver connects the push socket; what it does with a push depends on the screen on top. */
    @Test
    public void pushReloadsTheScreenOnTopOrNotifies() throws Exception {
        signInAsCoachee();
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is created directly and handed the alarm's Intent, the same call the
        // repeating alarm would make.
        QueryNotificationBroadcastReceiver receiver = new QueryNotificationBroadcastReceiver();
        receiver.onReceive(app, new Intent(app, QueryNotificationBroadcastReceiver.class)); // the alarm goes off
        // The socket client is held in the private field cc. Reading it lets the test wait for the
        // handshake and close the socket in finally.
        Field field = QueryNotificationBroadcastReceiver.class.getDeclaredField("cc");
        field.setAccessible(true);
        final WebSocketClient socket = (WebSocketClient) field.get(receiver);
        waitFor(() -> socket.getReadyState() == READYSTATE.OPEN, 10);
        Thread.sleep(200); // the server registers the connection as the handshake ends
        try {
            String reflection = newReflection("Pushed", false);
            ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
            // With ReflectionDialogueActivity on top, a comment push restarts that screen with the
            // reflection id and FLAG_ACTIVITY_NEW_TASK.
            am.setTasks(top(ReflectionDialogueActivity.class));
            coachWrites(reflection);
            Intent dialogue = started(ReflectionDialogueActivity.class);
            assertEquals(reflection, dialogue.getSerializableExtra("reflectionId").toString());
            assertTrue((dialogue.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            // With the main screen on top, a comment push and a NewIdp event each restart it, with
            // reflectionRefresh or idpRefresh set.
            am.setTasks(top(MainFragmentActivity.class));
            coachWrites(reflection);
            assertTrue(started(MainFragmentActivity.class).getBooleanExtra("reflectionRefresh", false));
            Events.push(ME, "NewIdp");
            assertTrue(started(MainFragmentActivity.class).getBooleanExtra("idpRefresh", false));

            // With an empty process list no app process counts as running, so pushes become
            // notifications instead of screen starts.
            am.setProcesses(new ArrayList<RunningAppProcessInfo>()); // the app goes to the background
            coachWrites(reflection);
            // A comment push shows the received-messages string formatted with count 1, NewIdp
            // shows the IDP-modified string, and other event text is shown as it is.
            waitFor(() -> UrlUtility.format(app.getString(R.string.notification_received_msgs), 1).equals(shown()), 10);
            Events.push(ME, "NewIdp");
            waitFor(() -> app.getString(R.string.notification_idp_modified).equals(shown()), 10);
            Events.push(ME, "Your coach asked for feedback");
            waitFor(() -> "Your coach asked for feedback".equals(shown()), 10);
        } finally {
            // Closed in finally so a failed assertion does not leave the socket connected for
            // later tests.
            socket.close();
        }
    }

    /** A completed reflection's avatar loads by id, scale and size, is kept on file, and is read from there again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing cache file gives no bitmap
    public void imagesLoadByNameAndComeBackFromTheFileCache() throws Exception {
        // A fresh portrait id, so the cache file named after it cannot exist from an earlier run.
        final Guid portrait = Guid.newGuid();
        // An 80 x 40 image, wider than it is tall.
        uploadImage(portrait, 80, 40);
        setPortrait(TOM, portrait);
        try {
            JSONArray people = new JSONArray().put(new JSONObject().put("UserId", TOM).put("Role", 1))
                    .put(new JSONObject().put("UserId", ME).put("Role", 0));
            // Creates a reflection by ME with TOM as a participant and closes it, so it shows on
            // the completed list.
            final String id = ((JSONObject) api("POST", "Reflections/Create", new JSONObject().put("CreatorUserId", ME)
                    .put("Type", 0).put("Subject", "With Tom").put("Participants", people).toString())).getString("refletionId");
            api("POST", "Reflections/" + id + "/Close", "");
            reflectionTab().findViewById(R.id.completedReflectionBtn).performClick();
            final PullToRefreshListView list = list(next(CompletedReflectionActivity.class, 5));
            waitFor(() -> items(list).size() > 0 && ((Reflection) items(list).get(0)).id.toString().equals(id), 10);

            Application app = RuntimeEnvironment.getApplication();
            // Cache file name: the portrait id, scale 3, then width and height 100, inside the
            // package name followed by imgcache/ under the data directory.
            File cached = new File(app.getApplicationInfo().dataDir, app.getPackageName() + "imgcache/" + portrait + "_3_100_100.jpg");
            assertEquals(200, avatarWidth(list)); // 80 x 40 covering 100 x 100 (scale 3): 200 x 100
            assertTrue(cached.exists());
            // Replaces the server image with a 40 x 80 one, so any fresh load from the server
            // would now give width 100.
            uploadImage(portrait, 40, 80);
            assertEquals(200, avatarWidth(list)); // the second load is read from the file
            // Deleting the file forces the next load back to the server.
            assertTrue(cached.delete());
            assertEquals(100, avatarWidth(list)); // and without it, from the server's new image
        } finally {
            // Sets the portrait back to Guid.empty whatever the outcome.
            setPortrait(TOM, Guid.empty);
        }
    }

    /**
     * Wraps any failure from api in IllegalStateException, so callers need no throws clause and
     * can use it inside a condition.
     */
    private static boolean coachWrites(String reflectionId) {
        try {
            api("POST", "Reflections/Comments", new JSONObject().put("ReflectionId", reflectionId)
                    .put("CreatorUserId", COACH).put("Type", 10).put("Text", "From the coach").toString());
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The installation's notifications waiting on the server. */
    private static List<NotificationInfo> waiting(Guid installation) {
        // Output is read as soon as invoke returns.
        QueryServerNotifications query = new QueryServerNotifications(installation);
        CoacheeApp.getApnEngine().invoke(query, 3);
        return query.getOutput();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The text of the app's system notification, or null. */
    private static String shown() {
        Notification n = shadowOf(notifications()).getNotification(1);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    /**
     * One fake task whose top activity is the given class, for the shadow ActivityManager.
     */
    private static List<RunningTaskInfo> top(Class<?> activity) {
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        return Collections.singletonList(task);
    }

    /** The next started activity of the class, skipping others. */
    private static Intent started(final Class<?> type) {
        // Activities of other classes started in between are passed over until one matches.
        return nextStarted(i -> i.getComponent().getClassName().equals(type.getName()), 10);
    }

    /**
     * Posts the portrait id as UTF-8 JSON to the directory stub's user update endpoint.
     */
    private static void setPortrait(String userId, Guid portrait) throws Exception {
        http(DirectoryStub.directoryRoot() + "/Users/" + userId + "/Update", "POST",
                new JSONObject().put("PortraitId", portrait.toString()).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Draws the first row as the list does and waits for its avatar; returns the avatar bitmap's width. */
    private static int avatarWidth(PullToRefreshListView list) {
        // Drawing row 0 through the helper is what starts the avatar load.
        final ImageView avatar = (ImageView) row(list, 0).findViewById(R.id.avatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null, 10);
        Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Either image scaled to cover 100 x 100 has sides summing to 300 (200 + 100 or 100 +
        // 200), so the width alone tells which image was loaded.
        assertEquals(300, bitmap.getWidth() + bitmap.getHeight());
        return bitmap.getWidth();
    }
}
