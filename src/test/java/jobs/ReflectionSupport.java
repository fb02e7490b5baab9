package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Adapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Comment;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDialogueActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubHttp;

/** What the reflection job tests share: the signed-in reflection tab, opening a dialogue, and the leader server. */
public abstract class ReflectionSupport extends JobSupport {

    static final String COACH = "6c0e1a2b3c4d5e6f0000000000000102";
    static final String MANAGER = "6c0e1a2b3c4d5e6f0000000000000103";
    private static String token;

    @Before
    public void storage() {
        // The app makes its folders once, when the class loads; Robolectric gives every test a new storage.
        new File(LeadersFolderUtility.tempPath).mkdirs();
        new File(LeadersFolderUtility.attachmentPath).mkdirs();
    }

    /** Signs in through the login screen and opens the reflection tab; returns the main screen once the list shows. */
    static MainFragmentActivity reflectionTab() {
        final MainFragmentActivity main = signInAsCoachee();
        main.findViewById(R.id.reflectionLiteBtn).performClick();
        waitFor(() -> items(list(main)).size() > 0 && items(list(main)).get(0) instanceof Reflection, 10);
        return main;
    }

    /** The rows of the list's own adapter (without the pull-to-refresh headers). */
    static List<Object> items(PullToRefreshListView view) {
        List<Object> out = new ArrayList<Object>();
        Adapter a = view == null ? null : adapter(view);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(a.getItem(i));
        }
        return out;
    }

    static List<String> subjects(PullToRefreshListView view) {
        List<String> out = new ArrayList<String>();
        for (Object o : items(view)) {
            out.add(((Reflection) o).subject);
        }
        return out;
    }

    /** Signs in, opens the reflection tab and taps the reflection (made by the test, so among the newest). */
    static ReflectionDialogueActivity openDialogue(String reflectionId) {
        PullToRefreshListView view = list(reflectionTab());
        List<Object> rows = items(view);
        for (int i = 0; i < rows.size(); i++) {
            if (((Reflection) rows.get(i)).id.toString().equals(reflectionId)) {
                tap(view, i);
                return next(ReflectionDialogueActivity.class, 5);
            }
        }
        throw new AssertionError("reflection not listed: " + reflectionId);
    }

    @SuppressWarnings("unchecked")
    static List<Comment> comments(ReflectionDialogueActivity d) {
        return (List<Comment>) (List<?>) items(list(d));
    }

    static List<String> texts(ReflectionDialogueActivity d) {
        List<String> out = new ArrayList<String>();
        for (Comment c : comments(d)) {
            out.add(c.text);
        }
        return out;
    }

    /** Lets the main looper run long enough for a layout pass (views shown after setup). */
    static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // ------------------------------------------------------------------ the leader server, as another client

    /** A JSONObject or JSONArray answer of the leader server, signed in as the coachee. */
    static Object api(String method, String path, String body) throws Exception {
        return new JSONTokener(new String(http(System.getProperty("LEADER_ROOT_URL") + "/" + path, method,
                body == null ? null : body.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).nextValue();
    }

    static byte[] http(String url, String method, byte[] body) throws Exception {
        if (token == null) {
            token = StubHttp.newSession(ME);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("AccessToken", token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        InputStream in = c.getInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /** A new open reflection of mine with the coach (and the manager), about competency 1; returns its id. */
    static String newReflection(String subject, boolean withManager) throws Exception {
        JSONArray people = new JSONArray().put(new JSONObject().put("UserId", ME).put("Role", 0))
                .put(new JSONObject().put("UserId", COACH).put("Role", 1));
        if (withManager) {
            people.put(new JSONObject().put("UserId", MANAGER).put("Role", 2));
        }
        JSONObject r = new JSONObject().put("CreatorUserId", ME).put("CompetencyId", COACHING)
                .put("Subject", subject).put("Content", "About " + subject).put("Participants", people);
        return ((JSONObject) api("POST", "Reflections/Create", r.toString())).getString("refletionId");
    }

    static void comment(String reflectionId, String text, String attachmentsJson) throws Exception {
        api("POST", "Reflections/Comments", new JSONObject().put("ReflectionId", reflectionId).put("CreatorUserId", ME)
                .put("Type", 10).put("Text", text).put("AttachmentsJson", attachmentsJson).toString());
    }

    /** The reflection's messages on the server, newest first. */
    static JSONArray history(String reflectionId) {
        try {
            return (JSONArray) api("GET", "Reflections/" + reflectionId + "/History/1/100", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first attachment of the newest message on the server. */
    static JSONObject lastAttachment(String reflectionId) throws Exception {
        return new JSONObject(history(reflectionId).getJSONObject(0).getString("AttachmentsJson"))
                .getJSONArray("Attachments").getJSONObject(0);
    }

    /** The bytes of a reflection attachment on the leader server. */
    static byte[] attachment(String reflectionId, String attachmentId) throws Exception {
        return http(System.getProperty("LEADER_ROOT_URL") + "/Reflections/" + reflectionId + "/Attachments/" + attachmentId,
                "GET", null);
    }

    /** Whether f holds exactly the bytes. */
    static boolean holds(File f, byte[] bytes) {
        try {
            return f.length() == bytes.length && java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return false;
        }
    }
}
