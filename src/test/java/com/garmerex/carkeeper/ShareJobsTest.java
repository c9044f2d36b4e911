/*
 * Drives the fuel-summary sharing flow from the main screen onward. openShareList stores three
 * fills, walks the main, fuel and statistics screens and presses the share button to reach the
 * share list, whose single row shows the service name and its connection state. The tests then tap
 * or long-press that row to sign in through the authorization web page, disconnect, reconnect, or
 * post text from the content screen. The "WeiboToken" config entry is the state the screens share:
 * the sign-in callback writes it, disconnecting clears it, and the list reads it to pick the row's
 * status. Posting answers from a worker thread, so post() clears old toasts and waits for a new
 * one.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.longClick;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sharing the fuel summary: the share list, connecting and disconnecting, posting. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * This is the text the statistics screen builds from the fills openShareList stores. Tests
     * compare the share text with it, and its length sets the expected remaining-character count.
     */
    private static final String SUMMARY =
            "My car has run 2000 km at 8.00 L/100 km, 50.00 km a day, 0.40 per km.";

    /**
     * openShareList or the first launch assigns this field, and openContent reuses it when it is
     * set, so one test can reach several screens on a single application.
     */
    private CarKeeperApplication app;

    @Test
    public void fuelSummaryShareOpensTheListWithItsText() throws Exception {
        // With no token stored the row reads Not connected. The summary reaches the list through
        // the application's extra data, not through the intent.
        ShareListActivity list = openShareList(null);
        assertEquals(SUMMARY, app.getExtraData(ShareListActivity.APP_EXTRA_SHARE_CONTENT));
        assertEquals(List.of("Weibo", "Not connected"), row(list));
    }

    @Test
    public void connectingGoesThroughTheSignInPageAndKeepsTheToken() throws Exception {
        ShareListActivity list = openShareList(null);
        // Tapping an unconnected row finishes the list, toasts that it is connecting and starts
        // the authorize screen. That screen's web view loads a localhost sign-in URL carrying a
        // token made of word characters.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(list.getString(R.string.share_connecting), toast());
        ShareAuthorizeActivity authorize = Screens.next(list);
        String url = shadowOf((WebView) authorize.findViewById(R.id.share_auth_webview)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://localhost/oauth/authorize\\?display=mobile&oauth_token=\\w+"));

        // the browser hands the callback to Android, which resolves it through the manifest
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("carkeeper://ShareListActivity?"
                + url.substring(url.indexOf("oauth_token=")) + "&oauth_verifier=4711"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The callback reuses the oauth_token parameter from the loaded URL and adds a verifier.
        // The activity the manifest picks for it must then store the credentials and show the row
        // as Connected.
        ResolveInfo info = app.getPackageManager().resolveActivity(callback, 0);
        ShareListActivity back = Screens.start(callback.setClassName(app, info.activityInfo.name));
        // The stored value is two runs of word characters joined by a comma, the shape the
        // stored-token test needs to count as Connected.
        assertTrue(app.getConfig().getConfig("WeiboToken").matches("\\w+,\\w+"));
        assertEquals(List.of("Weibo", "Connected"), row(back));
    }

    @Test
    public void longPressDisconnectsAndReconnects() throws Exception {
        ShareListActivity list = openShareList("tok,sec");
        assertEquals(List.of("Weibo", "Connected"), row(list));
        // With a token stored, the long-press dialog has only the disconnect item. Choosing it
        // removes the entry, after which the single item offered is connect, and that starts the
        // authorize screen.
        assertEquals(list.getString(R.string.share_disconnect_it), longPress(list));
        chooseInDialog(0);
        assertNull(app.getConfig().getConfig("WeiboToken"));
        assertEquals(List.of("Weibo", "Not connected"), row(list));

        assertEquals(list.getString(R.string.share_connect_it), longPress(list));
        chooseInDialog(0);
        assertTrue(Screens.next(list) instanceof ShareAuthorizeActivity);
    }

    @Test
    public void postingSharesTheSummaryText() throws Exception {
        ShareListActivity list = openShareList("tok,sec");
        // With a token stored, tapping the row opens the content screen rather than signing in.
        // The screen is titled for the service and prefilled with the summary, with 140 minus its
        // length remaining.
        list.getListView().performItemClick(list.getListView().getChildAt(0), 0, 0);
        ShareContentActivity content = Screens.next(list);
        assertEquals("Share to Weibo", content.getTitle().toString());
        assertEquals(SUMMARY, text(content, R.id.share_edit_text));
        assertEquals(String.valueOf(140 - SUMMARY.length()), text(content, R.id.remaining_char_text));
        post(content, null);
        assertEquals(content.getString(R.string.share_success), toast());
        assertTrue(content.isFinishing());
    }

    @Test
    public void storedTokenNeedsTwoNonEmptyParts() throws Exception {
        app = (CarKeeperApplication) Screens.launch().getApplication();
        // "abc," has an empty second part, so it shows Not connected, while "a,b" has two
        // non-empty parts. The first argument is the failure message, so a failure names the
        // stored value.
        for (String stored : new String[] {"abc,", "a,b"}) {
            app.getConfig().setConfig("WeiboToken", stored);
            ShareListActivity list = Screens.start(new Intent(app, ShareListActivity.class));
            assertEquals(stored, stored.equals("a,b") ? "Connected" : "Not connected", row(list).get(1));
        }
    }

    @Test
    public void textIsLimitedTo140CharactersAndAnswersAreShown() throws Exception {
        ShareContentActivity content = openContent("tok");
        TextView edit = content.findViewById(R.id.share_edit_text);
        // A count of 0 for 140 x's with spaces around them shows the spaces are not counted. At
        // 141 the label switches to the exceed text, the count shows the 1 extra, and the button
        // is disabled.
        edit.setText("  " + "x".repeat(140) + "  ");
        assertEquals("0", text(content, R.id.remaining_char_text));
        assertTrue(content.findViewById(R.id.share_button).isEnabled());
        edit.setText("x".repeat(141));
        assertEquals("1", text(content, R.id.remaining_char_text));
        assertEquals(content.getString(R.string.share_content_exceed), text(content, R.id.remaining_char_label));
        assertFalse(content.findViewById(R.id.share_button).isEnabled());
        // nanoTime keeps the status different from earlier runs, so the first post is new. Posting
        // the same text again counts as a duplicate and must still toast success.
        String status = "Same text " + System.nanoTime();
        post(content, status);
        ShareContentActivity again = openContent("tok");
        post(again, status);   // a duplicate counts as shared
        assertEquals(content.getString(R.string.share_success), toast());
        // Null token extras make the post fail, and the screen stays open so the user can try
        // again.
        ShareContentActivity noToken = openContent(null);
        post(noToken, "Some text");
        assertEquals(content.getString(R.string.share_failed), toast());
        assertFalse(noToken.isFinishing());
    }

    // ----- helpers -----

    /** Main screen, fuel, statistics, share: on the summary of three fills (8.00 L/100 km). */
    private ShareListActivity openShareList(String storedToken) throws Exception {
        Activity main = Screens.launch();
        app = (CarKeeperApplication) main.getApplication();
        // The token is stored before the share list starts, because the list reads it when it sets
        // up its row.
        if (storedToken != null) {
            app.getConfig().setConfig("WeiboToken", storedToken);
        }
        StatisticsJobsTest.fill(app, 30, -1, 40);
        StatisticsJobsTest.fill(app, 20, 1500, 40);
        StatisticsJobsTest.fill(app, 10, 2000, 40);
        main.findViewById(R.id.fuel_button).performClick();
        Activity fuel = Screens.next(main);
        fuel.findViewById(R.id.statistics_button).performClick();
        Activity summary = Screens.next(fuel);
        // The share button is found by its label among the touchable views of the summary window,
        // and each view that matches is clicked.
        for (View button : summary.getWindow().getDecorView().getTouchables()) {
            if (summary.getString(R.string.fuel_shareto).contentEquals(((TextView) button).getText())) {
                button.performClick();
            }
        }
        return Screens.next(summary);
    }

    private ShareContentActivity openContent(String token) throws Exception {
        // A test that never opened the share list launches the main screen just to obtain the
        // application.
        if (app == null) {
            app = (CarKeeperApplication) Screens.launch().getApplication();
        }
        return Screens.start(new Intent(app, ShareContentActivity.class)
                .putExtra(ShareContentActivity.INTENT_EXTRA_ACCESS_TOKEN, token)
                .putExtra(ShareContentActivity.INTENT_EXTRA_TOKEN_SECRET, token)
                .putExtra(ShareContentActivity.INTENT_EXTRA_SHARE_TO_ID, 1));
    }

    /** Shares the text (or what is there) and waits for the stand-in's answer on its worker thread. */
    private static void post(Activity content, String text) throws InterruptedException {
        if (text != null) {
            ((TextView) content.findViewById(R.id.share_edit_text)).setText(text);
        }
        // Clearing earlier toasts makes await wait for the toast this post produces instead of
        // returning on an old one.
        ShadowToast.reset();
        content.findViewById(R.id.share_button).performClick();
        Screens.await(() -> toast() != null);
    }

    private static List<String> row(ShareListActivity list) {
        // Gives the visible, non-empty texts of the first row in layout order, the service name
        // and then its status.
        return Screens.texts(list.getListView().getChildAt(0));
    }

    /** Long-presses the row; returns the one item of the dialog that opens. */
    private static String longPress(ShareListActivity list) {
        longClick(list.getListView(), 0);
        ListView items = dialog().getListView();
        // The dialog must offer exactly one item, either connect or disconnect depending on
        // whether a token is stored.
        assertEquals(1, items.getAdapter().getCount());
        return items.getAdapter().getItem(0).toString();
    }
}
