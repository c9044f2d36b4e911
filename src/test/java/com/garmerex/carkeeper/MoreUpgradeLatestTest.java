/*
 * Tests the update check, with each test starting and stopping its own stub server instead of a
 * class rule. This lets one test serve altered data and the other stop the server partway through.
 * The first test serves a release equal to the installed one and expects the "latest version"
 * toast with no offer dialog. The second test lets the offer appear, stops the server, plants a
 * stale installer file, and expects the failed download to remove it.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.await;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The upgrade check against a stub server of each test's own: a release that is not newer than
 * the app (versionCode 1), on a copy of the server's data whose release is verCode 1, and a server
 * that is gone when the installer is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreUpgradeLatestTest {

    @Test
    public void upgradeOfTheSameVersionSaysItIsTheLatest() throws Throwable {
        Path data = Files.createTempFile("data", ".txt");
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8);
        // With (?m), ^ matches at every line start, and replaceFirst rewrites only the first line
        // beginning "R|2|" to begin "R|1|".
        Files.write(data, text.replaceFirst("(?m)^R\\|2\\|", "R|1|").getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(data);
        // The server is not a rule here, so before and after are called by hand; finally stops it
        // and deletes the temp file even when an assertion fails.
        server.before();
        try {
            ListActivity more = MoreJobsTest.moreMenu();
            click(more.getListView(), 4);
            String latest = more.getString(R.string.more_up_grade_is_last_version);
            await(() -> latest.equals(toast()));
            // A count of one means only the progress dialog was shown and no upgrade offer
            // followed.
            assertEquals(1, ShadowAlertDialog.getShownDialogs().size()); // the progress dialog only
        } finally {
            server.after();
            Files.deleteIfExists(data);
        }
    }

    @Test
    public void aFailedInstallerDownloadLeavesNoOldInstallerBehind() throws Throwable {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = new StubServer();
        server.before();
        ListActivity more;
        try {
            more = MoreJobsTest.moreMenu();
            click(more.getListView(), 4);
            await(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
        } finally {
            // The server is stopped once the offer is on screen, so confirming it makes the
            // installer fetch fail.
            server.after();
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "carkeeper/carKeeper.apk");
        // The stale file is written after the offer appears and before it is confirmed, so only
        // the failed download can remove it.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "an older release".getBytes(StandardCharsets.UTF_8));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = more.getString(R.string.more_up_grade_dialog_download_apk_fail);
        await(() -> failed.equals(toast()));
        // The failed fetch must leave no file at the installer path, including the one written
        // above.
        assertFalse(apk.exists());
    }
}
