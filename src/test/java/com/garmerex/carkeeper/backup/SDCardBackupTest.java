/*
 * Checks SDCardBackup against real files in the backup folders: when needBackup asks for a backup,
 * how save prunes old files to the configured maximum, and that a failed write or load reports
 * false. Each test works on the Robolectric application, whose fresh database holds one default
 * car.
 */
package com.garmerex.carkeeper.backup;

import static com.garmerex.carkeeper.backup.BackupJobsTest.folder;
import static com.garmerex.carkeeper.backup.BackupJobsTest.stamp;
import static com.garmerex.carkeeper.backup.BackupJobsTest.writeBackup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.TestData;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDCardBackupTest {
    private final CarKeeperApplication carApp = TestData.app();
    private final SDCardBackup backup = new SDCardBackup(carApp);

    @Before
    public void setUp() {
        // needBackup answers false without a card, so each test starts with one mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void needBackupDecidesByCardChangesAndAge() throws Exception {
        // the fresh database holds the default car, so there is data to back up
        assertTrue(backup.needBackup("auto", 7));

        writeBackup("auto", "20990101000000", 1);
        // The 2099 stamp is later than the database's last change, so the data counts as
        // unchanged.
        assertFalse("unchanged since the newest backup", backup.needBackup("auto", 7));

        new File(folder("auto"), "20990101000000.iche").delete();
        writeBackup("auto", stamp(3), 1);
        // The database changed after this stamp, so only the age check stops the backup; days 0
        // skips that check.
        assertFalse("newest backup younger than 7 days", backup.needBackup("auto", 7));
        assertTrue("a manual backup has no age limit", backup.needBackup("auto", 0));

        writeBackup("auto", "notatimestamp", 1);
        // The name without a timestamp is left out of the listing, so the stamp(3) backup stays
        // the newest.
        assertFalse("unparsable names are skipped", backup.needBackup("auto", 7));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(backup.needBackup("manual", 0));
    }

    @Test
    public void saveKeepsTheNewestBackupMaxFiles() throws Exception {
        carApp.getConfig().setConfig(Config.BACKUP_MAX, "2");
        writeBackup("manual", "20200101000000", 1);
        writeBackup("manual", "20210101000000", 1);

        // The new backup sorts newest of the three, so keeping the first two of the newest-first
        // list deletes only the 2020 file.
        assertTrue(backup.save("manual"));

        List<String> names = Arrays.asList(folder("manual").list());
        assertEquals(2, names.size());
        assertFalse(names.contains("20200101000000.iche"));
        assertTrue(names.contains("20210101000000.iche"));
    }

    @Test
    public void aWriteWhoseFlushFindsTheStorageFullIsNotReportedDone() throws Exception {
        // /dev/full opens but fails every write for lack of space, so writeFile must return false.
        assertFalse(FileUtils.writeFile("/dev/full", "{}"));
    }

    @Test
    public void loadOfAnUnreadableFileLeavesTheDatabase() throws Exception {
        writeBackup("manual", "20200101000000", 1);
        assertFalse(backup.load(new File(folder("manual"), "20200101000000.iche").getPath()));
        // Whether the read or an import step fails, the car count stays at the one default car:
        // either the database is never touched, or its transaction ends without being marked
        // successful and rolls back.
        assertEquals(1, carApp.getCarHelper().getCars().size());
    }
}
