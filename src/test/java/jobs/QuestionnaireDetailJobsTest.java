/*
 * Checks the questionnaire detail screen and the screens it opens. Each case is built through the
 * detail helper: sign in, create a questionnaire on the stub server, optionally answer it, and
 * open it from the feedback tab. Shown texts are compared against the stub's record read back by
 * find and against dates computed with day. Web content is compared against feedback-server
 * addresses built from the FEEDBACK_ROOT_URL system property, the questionnaire id and CORP16.
 * Sharing and web actions are checked through the intents started and through the shadow web
 * view's last load.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.CoacheeQuestionnaireDetailActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.EditQuestionnaireActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.EditTitleActivity;
import com.obrevan.leadersgene.coachee.activity.feedback.FeedbackPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A questionnaire's detail, closing and sharing it, renaming it, and its pages in the web view. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDetailJobsTest extends FeedbackSupport {

    /** Signs in, makes a questionnaire (answered once when answer is not null) and opens its detail from the tab. */
    private static CoacheeQuestionnaireDetailActivity detail(Guid[] id, String name, String answer, String... questions)
            throws Exception {
        // The one-element array carries the created id back to the caller, because the method's
        // return value is the detail activity.
        MainFragmentActivity main = signInAsCoachee();
        id[0] = create(name, questions);
        if (answer != null) {
            answer(id[0], answer);
        }
        // Row 0 of the feedback tab's list is tapped, and the detail must open within the limit of
        // 5.
        tap(feedbackTab(main), 0);
        return open(CoacheeQuestionnaireDetailActivity.class, 5);
    }

    private static String form(Guid id) {
        // Builds the fill-in form address from the root, "/fbp/wfb/", the questionnaire id, CORP16
        // and "/1033", joined with slashes. The share text must end with this address, and the
        // title link must equal it.
        return System.getProperty("FEEDBACK_ROOT_URL") + "/fbp/wfb/" + id + "/" + CORP16 + "/1033";
    }

    /** Creator, questions, dates, status and answers; closing it after confirming. */
    @Test
    public void detailShowsQuestionnaireAndClosesIt() throws Exception {
        Guid[] id = new Guid[1];
        // Passes two questions, each written as text with a type code after the colon, plus one
        // answer "q0=Yes". The detail should therefore show 2 questions and 1 person.
        CoacheeQuestionnaireDetailActivity d = detail(id, "To close", "q0=Yes", "Clear goals?:4", "Comment:3");
        assertEquals("To close", text(d, R.id.nameText));
        assertEquals("Lily Chen", text(d, R.id.creatorText));
        assertEquals("2", text(d, R.id.questionCountText));
        // Creation is today and expiry is 14 days later, both as UTC yyyy-MM-dd text from day.
        assertEquals(day(0), text(d, R.id.creationTime));
        assertEquals(day(14), text(d, R.id.expirationTimeText));
        assertEquals(string(R.string.reflection_open), text(d, R.id.questionStatusText));
        assertEquals("1 " + string(R.string.person), text(d, R.id.submitCountText));
        assertEquals(View.VISIBLE, d.findViewById(R.id.closeBtn).getVisibility());

        // Closing asks for confirmation first. Only after confirmDialog does the status turn to
        // finished, the button read closed, and the stub record's status become false.
        click(d, R.id.closeBtn);
        assertEquals(string(R.string.feedback_isclosed), dialogMessage());
        confirmDialog();
        waitFor(() -> text(d, R.id.questionStatusText).equals(string(R.string.feedback_finished)), 10);
        assertEquals(string(R.string.feedback_close_success), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.closed1), text(d, R.id.closeBtn));
        assertFalse(find(id[0]).status);
    }

    private static String day(int plus) {
        // Formats now plus the given number of days as a UTC yyyy-MM-dd date. The 24L makes the
        // millisecond product a long; with int arithmetic, 25 days (2,160,000,000 ms) would
        // already pass the int maximum of 2,147,483,647.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + plus * 24L * 3600 * 1000));
    }

    /** The invitation with the web form's address goes by SMS and email; WeChat goes to its SDK; the title opens the form. */
    @Test
    public void detailSharesTheInvitation() throws Exception {
        Guid[] id = new Guid[1];
        CoacheeQuestionnaireDetailActivity d = detail(id, "To share", null, "What went well?");
        String url = form(id[0]);
        // The expected text puts the creator name before each of the first two share strings, then
        // adds the stub record's expiry display and the form address.
        String text = "Lily Chen" + string(R.string.share_text) + "Lily Chen" + string(R.string.share_text1)
                + find(id[0]).expireTimeDisplay + string(R.string.share_text2) + url;

        click(d, R.id.imageRightBtn);
        // Choice 1 of the share menu starts an SMS intent with the full text as sms_body.
        choose(1);
        Intent sms = newest();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        click(d, R.id.imageRightBtn);
        // Choice 2 starts a chooser, so the email intent is read from the newest intent's
        // EXTRA_INTENT.
        choose(2);
        Intent mail = newest().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(string(R.string.feedback_share), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Choice 0 must start no activity, so the count of started intents stays the same.
        int started = started().size();
        click(d, R.id.imageRightBtn);
        choose(0);
        assertEquals(started, started().size());

        // Tapping the title opens the same form address through a view intent.
        click(d, R.id.nameText);
        Intent browse = newest();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(url, browse.getDataString());
    }

    /** The title row opens the rename; an empty title is refused; the new one is saved and shown. */
    @Test
    public void questionnaireRenamed() throws Exception {
        Guid[] id = new Guid[1];
        CoacheeQuestionnaireDetailActivity d = detail(id, "Old title", null, "Q");
        // The visible "into" view marks the title row as editable.
        assertEquals(View.VISIBLE, d.findViewById(R.id.into).getVisibility());
        click(d, R.id.titlelayout);
        EditTitleActivity t = open(EditTitleActivity.class, 5);
        EditText edit = (EditText) t.findViewById(R.id.editText1);
        assertEquals("Old title", edit.getText().toString());
        shadowOf(t).setCurrentFocus(edit); // the tap on the box (Robolectric keeps its own focus for Activity)
        edit.setText("");
        click(t, R.id.textRightBtn);
        // An empty title gives only a toast and keeps the screen open; a non-empty title closes
        // it.
        assertEquals(string(R.string.feedback_title_tip), ShadowToast.getTextOfLatestToast());
        edit.setText("New title");
        click(t, R.id.textRightBtn);
        waitFor(t::isFinishing, 10);
        // result hands the edit screen's result to the detail, which then shows the new title; the
        // stub record holds it too.
        result(d, t);
        assertEquals("New title", text(d, R.id.nameText));
        assertEquals("New title", find(id[0]).name);
    }

    /** The draft's preview comes from the server; after submitting, the filled form and the report (shared
     *  with its address) load from the feedback server's pages. */
    @Test
    public void previewFormAndReportInTheWebView() throws Exception {
        Guid[] id = new Guid[1];
        // The questionnaire is answered once so that it has a submitted form and a report to load.
        CoacheeQuestionnaireDetailActivity d = detail(id, "Report", "q0=No", "Clear goals?:4");
        String root = System.getProperty("FEEDBACK_ROOT_URL");
        // Copying opens the editor, whose preview arrives as page data rather than by address, so
        // getLastLoadData is polled.
        click(d, R.id.copyBtn);
        EditQuestionnaireActivity e = open(EditQuestionnaireActivity.class, 5);
        waitFor(() -> adapter(list(e)).getCount() == 1, 10);
        click(e, R.id.previewBtn);
        FeedbackPreviewActivity before = open(FeedbackPreviewActivity.class, 5);
        assertEquals(string(R.string.feedback_preview1), text(before, R.id.activity_title));
        waitFor(() -> web(before).getLastLoadData() != null, 10);
        assertTrue(web(before).getLastLoadData().data.contains("Clear goals?"));

        // The detail's own preview loads the filled form by address: "/fbp/sfb/", the id, CORP16
        // followed by sixteen '0' characters, then "/1033/true".
        click(d, R.id.previewBtn);
        String filled = web(open(FeedbackPreviewActivity.class, 5)).getLastLoadedUrl();
        assertEquals(root + "/fbp/sfb/" + id[0] + "/" + CORP16 + "0000000000000000/1033/true", filled);

        click(d, R.id.reportBtn);
        FeedbackPreviewActivity report = open(FeedbackPreviewActivity.class, 5);
        assertEquals(string(R.string.feedback_report1), text(report, R.id.activity_title));
        // The report address uses "/fbp/sfbr/" with CORP16 alone. Sharing it by SMS must put that
        // address at the end of the body.
        String url = root + "/fbp/sfbr/" + id[0] + "/" + CORP16 + "/1033";
        assertEquals(url, web(report).getLastLoadedUrl());
        click(report, R.id.imageRightBtn);
        choose(1);
        assertTrue(newest().getStringExtra("sms_body").endsWith(url));
    }

    private static ShadowWebView web(FeedbackPreviewActivity a) {
        // Returns the Robolectric shadow of the preview's web view, which records the last loaded
        // URL and data.
        return shadowOf((WebView) a.findViewById(R.id.wv));
    }
}
