package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.await;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.toast;
import static org.junit.Assert.assertEquals;

import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The upgrade check when the server's release is not newer than the app (versionCode 1): the
 * stub server runs on a copy of its data whose release is verCode 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreUpgradeLatestTest {

    @Test
    public void upgradeOfTheSameVersionSaysItIsTheLatest() throws Throwable {
        Path data = Files.createTempFile("data", ".txt");
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8);
        Files.write(data, text.replaceFirst("(?m)^R\\|2\\|", "R|1|").getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(data);
        server.before();
        try {
            ListActivity more = MoreJobsTest.moreMenu();
            click(more.getListView(), 4);
            String latest = more.getString(R.string.more_up_grade_is_last_version);
            await(() -> latest.equals(toast()));
            assertEquals(1, ShadowAlertDialog.getShownDialogs().size()); // the progress dialog only
        } finally {
            server.after();
            Files.deleteIfExists(data);
        }
    }
}
