/*
 * Drives the reflection dialogue screen under Robolectric with clicks and synthetic touches, then
 * checks what the server stored through the helpers inherited from ReflectionSupport. Each test
 * creates its own reflection, opens the dialogue on it and acts on it. Sending, loading and
 * downloading finish asynchronously, so every outcome is polled with waitFor rather than asserted
 * at once. The private helpers below do four jobs: build a press-and-hold gesture, force a failed
 * send by making the leader server unreachable and then restoring it, open a failed row's menu,
 * and encode a small JPEG in memory. The nested Media provider answers the MediaStore call that
 * the camera path makes.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.common.Guid;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obrevan.leadergene.common.entity.CommentSendStatus;
import com.obrevan.leadergene.common.utils.LeadersFolderUtility;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.ImageDetailActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ChooseFileActivity;
import com.obrevan.leadersgene.coachee.activity.reflection.ReflectionDialogueActivity;
import com.obrevan.leadersgene.coachee.app.Guids;
import com.obrevan.leadersgene.coachee.utils.BuildInGif;
import com.obrevan.leadersgene.coachee.utils.Emoji;
import com.obrevan.leadersgene.coachee.utils.SendBox;
import com.polites.android.GestureImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The reflection dialogue, its attachments, the outbox and calling the coach. */
@RunWith(RobolectricTestRunner.class)
public class ReflectionDialogueTest extends ReflectionSupport {

    /** Pages of 10 with older ones on pull-down; a text with an emoji is sent and shows after the reload. */
    @Test
    public void historyAndTextWithEmoji() throws Exception {
        // Twelve notes with a page size of 10 put Notes 3–12 on the first page and Notes 1–2 on
        // the page brought by the pull-down, so the long pause after Note 2 sits exactly on that
        // page boundary.
        final String id = newReflection("Dialogue history", false);
        for (int i = 1; i <= 12; i++) {
            comment(id, "Note " + i, "");
            Thread.sleep(i == 2 ? 1000 : 2); // older pages are put in front only when older (whole seconds)
        }
        final ReflectionDialogueActivity d = openDialogue(id);
        // The first page is in place only once ten texts show, oldest at index 0 and newest at
        // index 9.
        waitFor(() -> texts(d).size() == 10, 10);
        assertEquals("Note 3", texts(d).get(0));
        assertEquals("Note 12", texts(d).get(9));
        pull(list(d), true);
        waitFor(() -> texts(d).size() == 12, 10);
        assertEquals("Note 1", texts(d).get(0));

        EditText edit = (EditText) d.findViewById(R.id.editText);
        edit.setText("Thanks");
        // Offset 6 is the end of "Thanks", so the emoji is inserted after the word rather than at
        // the start of the field.
        edit.setSelection(6);
        d.findViewById(R.id.action_show_emoji_panel).performClick();
        // Lays out the newly shown panel so its pager has a first page for pageGrid to reach.
        layout();
        pageGrid(d, R.id.emoji_list).performItemClick(null, 0, 0);
        final String sent = "Thanks [" + Emoji.getEmoji(0).text + "]";
        // The emoji lands as a bracketed token with a trailing space. The sent and displayed text
        // below is expected without that final space.
        assertEquals(sent + " ", edit.getText().toString());
        d.findViewById(R.id.send_btn).performClick();
        // The field is cleared as soon as the send is clicked, before the server has answered.
        assertEquals("", edit.getText().toString());
        // After sending there are 13 comments, yet the list reloads to a single page of 10 with
        // the new text last.
        waitFor(() -> texts(d).size() == 10 && sent.equals(texts(d).get(9)), 10);
        // The history lists newest first, so index 0 is the message just sent.
        assertEquals(sent, history(id).getJSONObject(0).getString("Text"));
        // A successful send leaves no outbox task for this reflection.
        assertTrue(SendBox.getTaskLogsFromDb(d, Guid.parse(id)).isEmpty());
    }

    /** A held recording is uploaded as an AMR attachment and sent; a too short one is not. */
    @Test
    public void voiceMessage() throws Exception {
        final String id = newReflection("Voice", false);
        ReflectionDialogueActivity d = openDialogue(id);
        // Switches the input area to voice mode, which shows the talk button.
        d.findViewById(R.id.action_voice).performClick();
        View talk = d.findViewById(R.id.sendAudio);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Gives the talk button a size; without layout, hold would touch at its 0,0 corner.
        layout();

        // A 0 ms hold is rejected with a toast, and nothing reaches the history.
        hold(talk, 0);
        assertEquals(d.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
        byte[] voice = "#!AMR\n recorded voice".getBytes(StandardCharsets.US_ASCII);
        // Written before the valid hold so the upload that follows the release finds content; the
        // byte comparison below proves the attachment is exactly this file.
        Files.write(new File(LeadersFolderUtility.tempPath, "record.amr").toPath(), voice); // the recorder's output
        // The 1600 ms hold is expected to be stored with a Duration of at least 2.
        hold(talk, 1600);
        waitFor(() -> history(id).length() == 1, 10);
        JSONObject a = lastAttachment(id);
        assertEquals("audio/leadergene.amr", a.getString("Mime"));
        assertTrue(a.getDouble("Duration") >= 2);
        assertArrayEquals(voice, attachment(id, a.getString("Id")));

        // a tap plays it; a tap on its row as drawn again (a new Attachment each bind) stops it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        row(d, 0).findViewById(R.id.attachment_record).performClick();
        // Fetched again because the row is rebound after the first click; the old view would no
        // longer belong to the playing attachment.
        View play = row(d, 0).findViewById(R.id.attachment_record);
        play.performClick();
        // A background back to the play selector means playback stopped.
        assertEquals(R.drawable.play_btn_selector, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    /** A camera photo goes to the image service, a built-in GIF and a chosen file to the reflection. */
    @Test
    public void imageGifAndFile() throws Exception {
        final String id = newReflection("Attachments", false);
        ReflectionDialogueActivity d = openDialogue(id);

        // Registers Media under the MediaStore authority so the camera path gets a file Uri back
        // from its call.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        d.findViewById(R.id.action_pick_image).performClick();
        // Item 0 of the pick-image dialog is the camera, confirmed by the capture intent it
        // starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo must exist before the result is delivered, because the camera result carries
        // no data of its own.
        Files.write(new File(LeadersFolderUtility.tempPath, "take.jpg").toPath(), jpeg()); // the camera's photo
        // Robolectric does not route activity results by itself, so the capture result is handed
        // to the dialogue here.
        shadowOf(d).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor(() -> history(id).length() == 1, 10);
        JSONObject photo = lastAttachment(id);
        assertEquals("image/jpeg", photo.getString("Mime"));
        // Camera photos are stored in the image service rather than in the reflection; the image
        // is fetched back by its attachment id plus a fixed name suffix.
        assertTrue(http(System.getProperty("IMAGE_SERVICE_URL") + "/" + Guids.imageServiceId + "/"
                + photo.getString("Id") + "_5_1_1.jpg", "GET", null).length > 0);

        d.findViewById(R.id.action_show_emoji_panel).performClick();
        // Turns the panel from emoji to built-in GIFs before the grid is read.
        d.findViewById(R.id.gif_switch).performClick();
        layout();
        pageGrid(d, R.id.gif_list).performItemClick(null, 0, 0);
        waitFor(() -> history(id).length() == 2, 10);
        JSONObject gif = lastAttachment(id);
        assertEquals("image/gif", gif.getString("Mime"));
        // The sent GIF must be byte-identical to the raw resource of built-in GIF 0.
        assertArrayEquals(d.getResources().openRawResource(BuildInGif.getBuildInGif(0).resourceId).readAllBytes(),
                attachment(id, gif.getString("Id")));

        byte[] notes = "Agenda for Monday".getBytes(StandardCharsets.UTF_8);
        // Placed at the root of external storage so the chooser's file tree lists it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), notes);
        d.findViewById(R.id.action_pick_file).performClick();
        ChooseFileActivity chooser = next(ChooseFileActivity.class, 5);
        ListView tree = (ListView) chooser.findViewById(R.id.file_tree);
        // Rows are matched by item value. If no row equals "notes.txt", nothing is clicked and the
        // isFinishing assertion fails.
        for (int i = 0; i < tree.getCount(); i++) {
            if ("notes.txt".equals(tree.getItemAtPosition(i))) {
                tree.performItemClick(null, i, i);
            }
        }
        assertTrue(chooser.isFinishing());
        // Hands the chooser's own result code and intent back to the dialogue, as the finishing
        // activity would.
        shadowOf(d).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> history(id).length() == 3, 10);
        JSONObject file = lastAttachment(id);
        assertEquals("text/plain", file.getString("Mime"));
        // The attachment keeps the chosen file's name as well as its bytes and its text/plain
        // type.
        assertEquals("notes.txt", file.getString("Name"));
        assertArrayEquals(notes, attachment(id, file.getString("Id")));
    }

    /** A gallery image with no file path (a content Uri of another app) is read through the resolver and sent. */
    @Test
    public void galleryImageWithoutFilePath() throws Exception {
        final String id = newReflection("Gallery image", false);
        ReflectionDialogueActivity d = openDialogue(id);
        Uri photo = Uri.parse("content://com.example.photos/photos/7");
        // The cursor's file-path column is null, which forces the image to be read from the input
        // stream registered below instead of from a file.
        shadowOf(d.getContentResolver()).setCursor(photo, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            // Any requested column maps to 0, so whichever column the activity asks for reads back
            // null.
            public int getColumnIndex(String column) {
                return 0;
            }

            public String getString(int column) {
                return null; // no file path
            }

            // A no-op close lets the activity close the cursor without effect.
            public void close() {
            }
        });
        shadowOf(d.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg()));
        d.findViewById(R.id.action_pick_image).performClick();
        // Item 1 of the pick-image dialog opens a chooser, which is answered with the content Uri
        // as its data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(d).receiveResult(started(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> history(id).length() == 1, 10);
        assertEquals("image/jpeg", lastAttachment(id).getString("Mime"));
    }

    /** An image opens full screen; another file is downloaded with progress, then opened by its type. */
    @Test
    public void openAttachments() throws Exception {
        String id = newReflection("Open attachments", false);
        byte[] jpeg = jpeg();
        String image = Guid.newGuid().toString();
        // The image goes straight to the image service under a fresh GUID, and the comment below
        // refers to it by that id.
        http(System.getProperty("IMAGE_SERVICE_URL") + "/" + Guids.imageServiceId + "/Management/" + image + "/Add", "POST", jpeg);
        comment(id, "", SendBox.generateAttachmentJsonByAttachment(Guid.parse(image), "image/jpeg", "photo", jpeg.length, 0));
        byte[] minutes = "Minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        // The text file is uploaded to the reflection's attachment endpoint; the JSON reply gives
        // the AttachmentId that the second comment refers to.
        String file = ((JSONObject) new org.json.JSONTokener(new String(http(System.getProperty("LEADER_ROOT_URL")
                + "/Reflections/" + id + "/Attachment/Add?mimeType=text/plain", "POST", minutes), StandardCharsets.UTF_8))
                .nextValue()).getString("AttachmentId");
        comment(id, "", SendBox.generateAttachmentJsonByAttachment(Guid.parse(file), "text/plain", "minutes.txt",
                minutes.length, 0));
        final ReflectionDialogueActivity d = openDialogue(id);
        // Row 0 is the image comment and row 1 the file comment, so the dialogue shows the oldest
        // first.
        waitFor(() -> comments(d).size() == 2, 10);

        row(d, 0).findViewById(R.id.attachment_type_icon).performClick();
        final ImageDetailActivity full = next(ImageDetailActivity.class, 5);
        // A GestureImageView child appears only once the full-screen image has loaded.
        waitFor(() -> ((ViewGroup) full.findViewById(R.id.full_image_view)).getChildAt(0) instanceof GestureImageView, 10);
        // Opening the image also leaves the downloaded bytes at its local attachment path.
        assertTrue(holds(new File(LeadersFolderUtility.getFilePath(Guid.parse(image), "image/jpeg")), jpeg));

        final View row = row(d, 1);
        // The first tap only downloads the file; the wait checks both the saved content and the
        // row's progress reaching 100.
        row.findViewById(R.id.attachment_type_icon).performClick();
        final File local = new File(LeadersFolderUtility.getFilePath(Guid.parse(file), "text/plain"));
        waitFor(() -> holds(local, minutes) && ((ProgressBar) row.findViewById(R.id.progress)).getProgress() == 100, 10);
        // A second tap on the row, fetched again after the download, opens the local file through
        // ACTION_VIEW with its mime type.
        row(d, 1).findViewById(R.id.attachment_type_icon).performClick();
        Intent open = started(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(local), open.getData());
        assertEquals("text/plain", open.getType());
    }

    /** A comment that could not be sent stays in the outbox; it can be resent, or deleted. */
    @Test
    public void resendOrDeleteFailedComment() throws Exception {
        final String id = newReflection("Outbox", false);
        final ReflectionDialogueActivity d = openDialogue(id);
        failToSend(d, "First try");
        // The failed send leaves exactly one outbox task for the reflection.
        assertEquals(1, SendBox.getTaskLogsFromDb(d, Guid.parse(id)).size());
        // Item 0 of the failed-row menu resends. The wait needs both the server copy and the row's
        // status to change to SENT.
        failedRowMenu(d).performItemClick(null, 0, 0);
        waitFor(() -> history(id).length() == 1 && comments(d).get(0).status == CommentSendStatus.SENT, 10);
        assertEquals("First try", history(id).getJSONObject(0).getString("Text"));
        assertTrue(SendBox.getTaskLogsFromDb(d, Guid.parse(id)).isEmpty());

        failToSend(d, "Second try");
        // Item 1 deletes. The text leaves the list and the outbox, and the server still holds only
        // the first comment.
        failedRowMenu(d).performItemClick(null, 1, 1);
        assertFalse(texts(d).contains("Second try"));
        assertTrue(SendBox.getTaskLogsFromDb(d, Guid.parse(id)).isEmpty());
        assertEquals(1, history(id).length());
    }

    /** The call button dials the coach's mobile from the directory after a confirmation. */
    @Test
    public void callTheCoach() throws Exception {
        ReflectionDialogueActivity d = openDialogue(newReflection("Call", false));
        final View call = d.findViewById(R.id.callBtn);
        // The call button becomes visible only after the coach's details have loaded.
        waitFor(() -> call.getVisibility() == View.VISIBLE, 10);
        call.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.forgot_pwd_tel_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button dials the coach's directory number directly with ACTION_CALL.
        assertEquals(Uri.parse("tel:+86 138 0000 0102"), started(Intent.ACTION_CALL).getData());
    }

    /** The grid of the pager's first page (emoji or built-in GIFs). */
    private static GridView pageGrid(Activity a, int pagerId) {
        // Both panels use a pager whose first child is page 0, holding a grid with the same
        // emoji_grid id.
        return (GridView) ((ViewGroup) a.findViewById(pagerId)).getChildAt(0).findViewById(R.id.emoji_grid);
    }

    /** Presses the talk button, holds it still (no move) for ms and lets go. */
    private static void hold(View talk, long ms) throws Exception {
        // The up event repeats the down event's time, so only the real sleep separates press and
        // release.
        long t = SystemClock.uptimeMillis();
        // The touch lands in the centre, which assumes the view has been laid out.
        float x = talk.getWidth() / 2f;
        float y = talk.getHeight() / 2f;
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(ms);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sends the text while the leader server cannot be reached; the row shows as failed. */
    private static void failToSend(final ReflectionDialogueActivity d, String text) throws Exception {
        // The index that the new row will take, checked after the send.
        final int at = comments(d).size();
        // The finally block restores reachability even if the wait fails, so later steps and tests
        // can send.
        leaderReachable(false);
        try {
            ((EditText) d.findViewById(R.id.editText)).setText(text);
            d.findViewById(R.id.send_btn).performClick();
            // Waits for the new row to show SENDFAILED rather than for it merely to appear.
            waitFor(() -> comments(d).size() > at && comments(d).get(at).status == CommentSendStatus.SENDFAILED, 10);
        } finally {
            leaderReachable(true);
        }
    }

    /** Taps the failed mark of the last row; returns the menu (resend, delete, cancel). */
    private static AdapterView<?> failedRowMenu(ReflectionDialogueActivity d) {
        // Assumes the failed comment is the last row, which holds right after failToSend.
        View mark = row(d, comments(d).size() - 1).findViewById(R.id.send_failed);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's items are, in order, resend, delete and cancel.
        return (AdapterView<?>) menu.findViewById(R.id.list_menu);
    }

    /** The host's media provider as far as starting the camera asks it (a file Uri to share); Robolectric has none. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers the call by wrapping the argument as a file Uri under EXTRA_STREAM. The
            // remaining methods return null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Encodes a black 40×30 RGB image as JPEG in memory with desktop ImageIO, giving valid image
     * bytes without any file.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
