/*
 * Tests the More menu reached from the main screen, driving it in Robolectric. Each test launches
 * the main screen, presses the More button and clicks a menu row by its position. It then checks
 * the activity that was started, a toast, a dialog, or the feedback log of the stub server. One
 * stub server is shared by all tests in the class, and setUp marks external storage as mounted
 * before each test. Rows are chosen by index, so the row order asserted in the first test is what
 * every other click position relies on.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.await;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.message;
import static com.garmerex.carkeeper.Screens.startedClass;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The More menu's jobs (O1-O4) from the main screen, feedback and upgrade against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * A class rule, so a single server instance serves every test here and its feedback log builds
     * up across them. That is why the feedback check uses contains rather than equality.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() {
        // The upgrade test writes the downloaded installer under the external storage directory,
        // so storage must report mounted before the app checks it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Public and static so the upgrade tests in MoreUpgradeLatestTest open the menu the same way.
     * The returned screen is whatever Screens.next yields after the More click.
     */
    public static ListActivity moreMenu() throws Exception {
        Activity main = Screens.launch();
        main.findViewById(R.id.more_button).performClick();
        return Screens.next(main);
    }

    @Test
    public void moreMenuListsItsRowsAndOpensCars() throws Exception {
        ListActivity more = moreMenu();
        // Positions 0 to 5 match these labels: Recommend is 2, Feedback 3, Check for updates 4 and
        // About 5, which are the indexes the later tests click.
        assertEquals(Arrays.asList("Cars", "Backup", "Recommend", "Feedback", "Check for updates",
                "About"), Screens.texts(more.getListView()));

        click(more.getListView(), 0);
        assertEquals(ManageCarActivity.class.getName(), startedClass(more));
    }

    @Test
    public void recommendSendsTheTextThroughAChooser() throws Exception {
        ListActivity more = moreMenu();
        click(more.getListView(), 2);

        // The chooser wraps the real send intent in EXTRA_INTENT, so the title is read from the
        // chooser and the subject and text from the inner intent.
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(more.getString(R.string.more_recommend), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(more.getString(R.string.more_recommend_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(more.getString(R.string.more_recommend_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackCountsRefusesBlankAndIsKeptByTheServer() throws Exception {
        ListActivity more = moreMenu();
        click(more.getListView(), 3);
        Activity feedback = Screens.next(more);
        EditText edit = (EditText) feedback.findViewById(R.id.feed_back_edit_text);
        TextView counter = (TextView) feedback.findViewById(R.id.remnant_char_text);
        View submit = feedback.findViewById(R.id.submit_button);
        // The counter starts at 500 and counts untrimmed characters, so three spaces leave 497
        // even though the blank check then refuses the submit.
        assertEquals("500", counter.getText().toString());

        edit.setText("   ");
        assertEquals("497", counter.getText().toString());
        submit.performClick();
        assertEquals(more.getString(R.string.more_feed_back_missing_content),
                toast());

        // an ideographic space survives the app's trim, and the server refuses it as blank
        edit.setText("\u3000");
        submit.performClick();
        // The expected toast is the failure text with the server's HTTP status, 400, appended.
        String refused = more.getString(R.string.more_feed_back_submit_fail) + "400";
        // Submitting is asynchronous, so the test polls until the toast appears instead of
        // asserting at once.
        await(() -> refused.equals(toast()));
        // A refused submit leaves the feedback screen open so the user can edit and retry.
        assertFalse(feedback.isFinishing());

        edit.setText("  Please add a tyre pressure log  ");
        submit.performClick();
        // Success is detected by the screen finishing; the toast is checked only after that.
        await(feedback::isFinishing);
        assertEquals(more.getString(R.string.more_feed_back_submit_success),
                toast());
        String log = new String(Files.readAllBytes(server.feedbackLog), StandardCharsets.UTF_8);
        // The logged body carries a fixed "from" value and the content with its outer spaces
        // removed.
        assertTrue(log, log.contains("\"from\":\"android client\",\"content\":\"Please add a tyre pressure log\""));
    }

    @Test
    public void upgradeShowsTheNewerReleaseAndOpensTheInstaller() throws Exception {
        ListActivity more = moreMenu();
        click(more.getListView(), 4);
        // A ProgressDialog is shown while the check runs, so the wait is for the dialog that
        // replaces it.
        await(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
        AlertDialog offer = dialog();
        // The message is the version label and name, a blank line, the features label, then one
        // feature per line.
        assertEquals(more.getString(R.string.more_up_grade_dialog_version_name) + "1.1.0\n\n"
                + more.getString(R.string.more_up_grade_dialog_new_features) + "\n"
                + "Car catalogue from the server\nMaintenance schedule download\nSmall fixes",
                message(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer downloads in the background, and the view intent is only started once it
        // has finished.
        await(() -> shadowOf(more).peekNextStartedActivity() != null);
        Intent install = shadowOf(more).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "carkeeper/carKeeper.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The whole 8192-byte payload served by the stub is on disk when the installer is opened.
        assertEquals(8192, apk.length());
    }

    @Test
    public void aboutShowsTheVersionAndTheTwoLinksInBothOrientations() throws Exception {
        ListActivity more = moreMenu();
        click(more.getListView(), 5);
        Activity about = Screens.next(more);
        assertEquals("Version 1.0", text(about, R.id.version_text_view));
        assertLink(about, R.id.sina_weibo_text_view, R.drawable.list_weibo, "http://weibo.com/sampleaccount");
        assertLink(about, R.id.tencent_weibo_text_view, R.drawable.list_qq, "http://ti.3g.qq.com/");

        // Adding the landscape qualifier and clicking About again builds a fresh screen from the
        // landscape resources, which use the small drawables.
        RuntimeEnvironment.setQualifiers("+land");
        click(more.getListView(), 5);
        about = Screens.next(more);
        assertEquals("Version 1.0", text(about, R.id.version_text_view));
        assertLink(about, R.id.sina_weibo_text_view, R.drawable.list_weibo_small, "http://weibo.com/");
        assertLink(about, R.id.tencent_weibo_text_view, R.drawable.list_qq_small, "http://ti.3g.qq.com/");
    }

    /** One link holding one image: the drawable the pinned id names, at its own size. */
    private static void assertLink(Activity about, int id, int drawable, String urlStart) {
        // The view's text must be a Spanned built from markup holding an image and a link; a plain
        // string would fail this cast.
        Spanned spanned = (Spanned) ((TextView) about.findViewById(id)).getText();
        ImageSpan[] images = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
        assertEquals(1, images.length);
        // The image span's source is the drawable resource id written as a decimal string, so it
        // is compared to String.valueOf(drawable).
        assertEquals(String.valueOf(drawable), images[0].getSource());
        // A positive width shows the drawable was resolved and given bounds, not left empty.
        assertTrue(images[0].getDrawable().getBounds().width() > 0);
        assertEquals(1, links.length);
        // Only a prefix is checked, so the landscape case can pass a shorter URL start.
        assertTrue(links[0].getURL(), links[0].getURL().startsWith(urlStart));
    }
}
