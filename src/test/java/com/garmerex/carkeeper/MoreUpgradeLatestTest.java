package com.garmerex.carkeeper;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;

import com.garmerex.carkeeper.stubserver.CarKeeperServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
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
    public void upgradeOfTheSameVersionSaysItIsTheLatest() throws Exception {
        Path data = Files.createTempFile("data", ".txt");
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8);
        Files.write(data, text.replaceFirst("(?m)^R\\|2\\|", "R|1|").getBytes(StandardCharsets.UTF_8));
        HttpServer server = start(data);
        try {
            ListActivity more = MoreJobsTest.moreMenu();
            MoreJobsTest.clickRow(more.getListView(), 4);
            String latest = more.getString(R.string.more_up_grade_is_last_version);
            MoreJobsTest.await(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, ShadowAlertDialog.getShownDialogs().size()); // the progress dialog only
        } finally {
            server.stop(0);
            Files.deleteIfExists(data);
        }
    }

    private static HttpServer start(Path data) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return CarKeeperServer.start(CarKeeperServer.DEFAULT_PORT, data,
                        Files.createTempFile("feedback", ".log"));
            } catch (BindException e) {
                // another build on this machine may hold the port for a while
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
