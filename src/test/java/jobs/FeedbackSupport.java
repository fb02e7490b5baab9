package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Action;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.Feedback;
import com.obrevan.leadergene.common.entity.FeedbackCreateInfo;
import com.obrevan.leadergene.common.entity.FeedbackCreateItem;
import com.obrevan.leadergene.common.entity.FeedbackItem;
import com.obrevan.leadergene.common.entity.IDP;
import com.obrevan.leadergene.common.invokeitems.CoacheeCloseIdp;
import com.obrevan.leadergene.common.invokeitems.CoacheeCreateIDP;
import com.obrevan.leadergene.common.invokeitems.FeedbackCreateFeedback;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetFeedbackItems;
import com.obrevan.leadergene.common.invokeitems.FeedbackGetFeedbacks;
import com.obrevan.leadergene.common.invokeitems.FeedbackUpdateFeedbackName;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.TemplateQuestionnaireActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the feedback questionnaire job tests share (helpers on top of JobSupport). */
public abstract class FeedbackSupport extends JobSupport {

    static final String BLANK = "f1000000000000000000000000000003";
    /** The blank template's question types by kind: 3 open answer, 1 rating, 4 yes / no. */
    static final String OPEN = "f2000000000000000000000000000031";
    static final String RATING = "f2000000000000000000000000000032";
    static final String YES_NO = "f2000000000000000000000000000033";
    static final String CORP16 = "6c0e1a2b3c4d5e6f";

    /** Opens the feedback tab and returns its list once the first load is done. */
    static PullToRefreshListView feedbackTab(MainFragmentActivity main) {
        main.findViewById(R.id.feedbackLiteBtn).performClick();
        waitFor(() -> tabView(main) != null
                && tabView(main).findViewById(R.id.loading).getVisibility() == View.GONE, 10);
        return list(tabView(main));
    }

    /** Signs in and taps the feedback tab's "+"; returns the template screen once its rows are shown. */
    static TemplateQuestionnaireActivity templates() {
        MainFragmentActivity main = signInAsCoachee();
        feedbackTab(main);
        tabView(main).findViewById(R.id.imageRightBtn).performClick();
        TemplateQuestionnaireActivity t = open(TemplateQuestionnaireActivity.class, 5);
        waitFor(() -> ((ViewGroup) t.findViewById(R.id.layout)).getChildCount() == 3, 10);
        return t;
    }

    /** Taps a template row (again while its question types are still on the way) and opens what it starts. */
    static <T extends Activity> T openTemplate(TemplateQuestionnaireActivity t, int row, Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            ((ViewGroup) t.findViewById(R.id.layout)).getChildAt(row).performClick();
            found[0] = take(type);
            return found[0].hasExtra("feedbackTemplateQuestionTypes");
        }, 10);
        return Robolectric.buildActivity(type, copy(found[0])).setup().get();
    }

    /** A blocking call through the app's own feedback engine (here in place of JobSupport's leader engine). */
    static <T extends HttpInvokeItem> T call(T item) {
        return call(CoacheeApp.getFeedbackEngine(), item);
    }

    /** Makes a blank-template questionnaire of mine (questions "title:kind", kind 3, 1 or 4), named name. */
    static Guid create(String name, String... questions) {
        FeedbackCreateInfo info = new FeedbackCreateInfo();
        info.feedbackBaseInfo.creatorId = me();
        info.feedbackBaseInfo.respondentId = me();
        info.feedbackBaseInfo.templateId = Guid.parse(BLANK);
        info.feedbackBaseInfo.openToCoach = true;
        for (int i = 0; i < questions.length; i++) {
            String[] q = questions[i].split(":");
            FeedbackCreateItem item = new FeedbackCreateItem();
            item.position = i;
            item.title = q[0];
            item.questionKind = q.length > 1 ? Integer.parseInt(q[1]) : 3;
            item.questionTypeId = Guid.parse(item.questionKind == 1 ? RATING : item.questionKind == 4 ? YES_NO : OPEN);
            info.feedbackCreateItem.add(item);
        }
        Guid id = call(new FeedbackCreateFeedback(info)).getOutput().feedbackId;
        if (name != null) {
            assertEquals(1, call(new FeedbackUpdateFeedbackName(id, name)).getOutput());
        }
        return id;
    }

    /** My questionnaire with this id among my newest 20, read back from the server (null when not there). */
    static Feedback find(Guid id) {
        for (Feedback f : call(new FeedbackGetFeedbacks(me(), 1, 0, "")).getOutput()) {
            if (f.feedbackId.equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** The titles and kinds ("title:kind") of a questionnaire's questions on the server. */
    static List<String> questions(Guid id) {
        List<String> out = new ArrayList<String>();
        for (FeedbackItem item : call(new FeedbackGetFeedbackItems(id)).getOutput().feedbackItems) {
            out.add(item.title + ":" + item.questionKind);
        }
        return out;
    }

    /** Closes any current IDP and makes a new one with the competency and one action. */
    static void currentIdp(String name, String competencyId, String action) {
        call(CoacheeApp.getLeaderEngine(), new CoacheeCloseIdp());
        IDP idp = new IDP();
        idp.name = name;
        idp.coacheeUserId = me();
        idp.beginTime = new Date();
        idp.endTime = new Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000);
        Competency c = new Competency();
        c.id = Guid.parse(competencyId);
        c.actions = new ArrayList<Action>();
        Action a = new Action();
        a.action = action;
        a.when = "Weekly";
        a.comment = action + " note";
        c.actions.add(a);
        idp.competencies = new ArrayList<Competency>();
        idp.competencies.add(c);
        assertEquals(0, call(CoacheeApp.getLeaderEngine(), new CoacheeCreateIDP(idp)).getOutput());
    }

    /** A copy of the intent as it would cross to another process (extras are serialized). */
    static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return out;
    }

    /** The newest activity of this type that the app started, built from a copy of its intent. */
    static <T extends Activity> T open(Class<T> type, int seconds) {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = take(type)) != null, seconds);
        return Robolectric.buildActivity(type, copy(found[0])).setup().get();
    }

    /** Takes the newest intent the app started (null when there is none). */
    static Intent newest() {
        List<Intent> all = started();
        return all.isEmpty() ? null : all.remove(all.size() - 1);
    }

    /** Hands the child's result (a copy) back to the parent that started it for a result. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                copy(shadowOf(child).getResultIntent()));
    }

    static PullToRefreshListView list(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.listView);
    }

    static List<String> names(PullToRefreshListView view) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; adapter(view) != null && i < adapter(view).getCount(); i++) {
            out.add(((Feedback) adapter(view).getItem(i)).name);
        }
        return out;
    }

    static void typeTitle(Activity editor, int index, String title) {
        ((EditText) row(editor, index).findViewById(R.id.title)).setText(title);
    }

    static List<String> rows(Activity editor, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list(editor)).getCount(); i++) {
            out.add(text(row(editor, i), id));
        }
        return out;
    }

    /** Taps the item at index in the latest dialog's list, once the dialog is drawn. */
    static void choose(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** A page of the feedback server, fetched as a browser would; fails unless it answers 200. */
    static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Submits answers to the questionnaire's web form, as a respondent would. */
    static void answer(Guid id, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("FEEDBACK_ROOT_URL") + "/fbp/wfb/" + id + "/"
                + CORP16 + "/1033").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
