package com.garmerex.carkeeper.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garmerex.carkeeper.CarKeeperActivity;
import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.Utitily;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.Retailer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDCardBackupTest {
    private CarKeeperApplication carApp;
    private SDCardBackup backup;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        carApp = (CarKeeperApplication) RuntimeEnvironment.getApplication();
        backup = new SDCardBackup(carApp);
    }

    private File folder(String prefix) {
        File dir = new File(Utitily.getAppPath() + prefix);
        dir.mkdirs();
        return dir;
    }

    private void backupFile(String prefix, String timestamp) throws Exception {
        new File(folder(prefix), timestamp + ".iche").createNewFile();
    }

    private Consumption addRecord(Car car, double amount, Retailer retailer) {
        Consumption consumption = new Consumption(ConsumptionType.PARKING, amount, new Date());
        consumption.setCar(car);
        consumption.setRetailer(retailer);
        assertTrue(carApp.getConsumptionHelper().addNewConsumption(consumption));
        return consumption;
    }

    @Test
    public void needBackupDecidesByCardChangesAndAge() throws Exception {
        // the fresh database holds the default car, so there is data to back up
        assertTrue(backup.needBackup("auto", 7));

        backupFile("auto", "20990101000000");
        assertFalse("unchanged since the newest backup", backup.needBackup("auto", 7));

        new File(folder("auto"), "20990101000000.iche").delete();
        backupFile("auto", daysAgo(3));
        assertFalse("newest backup younger than 7 days", backup.needBackup("auto", 7));
        assertTrue("a manual backup has no age limit", backup.needBackup("auto", 0));

        backupFile("auto", "notatimestamp");
        assertFalse("unparsable names are skipped", backup.needBackup("auto", 7));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(backup.needBackup("manual", 0));
    }

    private static String daysAgo(int days) {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
    }

    @Test
    public void saveKeepsTheNewestBackupMaxFiles() throws Exception {
        carApp.getConfig().setConfig(Config.BACKUP_MAX, "2");
        backupFile("manual", "20200101000000");
        backupFile("manual", "20210101000000");

        assertTrue(backup.save("manual"));

        List<String> names = Arrays.asList(folder("manual").list());
        assertEquals(2, names.size());
        assertFalse(names.contains("20200101000000.iche"));
        assertTrue(names.contains("20210101000000.iche"));
    }

    @Test
    public void loadReplacesTheDatabaseWithTheFile() throws Exception {
        Car car = carApp.getCarHelper().getDefaultCar();
        Car second = new Car("Second");
        carApp.getCarHelper().addNewCar(second);
        addRecord(car, 12.5, new Retailer("Station"));
        addRecord(second, 3, null);
        Utitily.setCurrentCar(carApp, second);
        assertTrue(backup.save("manual"));
        String path = folder("manual").listFiles()[0].getPath();

        addRecord(car, 99, null);
        carApp.getCarHelper().removeCar(second);

        assertTrue(backup.load(path));

        assertNull(carApp.getExtraData(CarKeeperActivity.APP_EXTRA_CURRENT_CAR));
        List<Car> cars = carApp.getCarHelper().getCars();
        assertEquals(2, cars.size());
        assertEquals(car.getUid(), carApp.getCarHelper().getDefaultCar().getUid());
        assertEquals(2, carApp.getConsumptionHelper().allConsumptionCount());
        Consumption restored = carApp.getConsumptionHelper()
                .getLastConsumption(carApp.getCarHelper().getDefaultCar());
        assertEquals(12.5, restored.getAmount(), 0);
        assertEquals("Station", restored.getRetailer().getName());
        assertEquals(1, carApp.getRetailerHelper().getReailerList().size());
    }

    @Test
    public void loadOfAnUnreadableFileLeavesTheDatabase() throws Exception {
        File bad = new File(folder("manual"), "20200101000000.iche");
        bad.createNewFile();
        assertFalse(backup.load(bad.getPath()));
        assertEquals(1, carApp.getCarHelper().getCars().size());
    }
}
