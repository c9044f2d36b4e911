/*
 * Tests the backup features reached from the More menu. It covers manual and automatic backups,
 * the backup list with restore, delete and send, CSV export, and CSV import through CsvRulesTest.
 * Backups are files named by a 14-digit timestamp with the .iche extension, kept in the manual and
 * auto folders under the app path, and exports go to the export folder. setUp marks external
 * storage as mounted before each test. writeBackup and stamp create backup files with chosen names
 * and sizes, so the list can be checked without making real backups.
 */
package com.garmerex.carkeeper.backup;

import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.confirmDialog;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.longClick;
import static com.garmerex.carkeeper.Screens.message;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.addCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.garmerex.carkeeper.CarKeeperActivity;
import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.MoreJobsTest;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.Screens;
import com.garmerex.carkeeper.Utitily;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.CsvRulesTest;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.Retailer;
import com.garmerex.carkeeper.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The backup jobs (B1-B8) from the main screen: More → Backup and the backup list. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    private CarKeeperApplication carApp;

    @Before
    public void setUp() {
        // One test switches storage to removed on purpose to see the missing-card message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        carApp = (CarKeeperApplication) RuntimeEnvironment.getApplication();
    }

    static File folder(String prefix) {
        return new File(Utitily.getAppPath() + prefix);
    }

    private static List<String> names(String prefix) {
        // File.list returns null for a missing folder, and Arrays.asList then fails, so the folder
        // must already exist.
        return Arrays.asList(folder(prefix).list());
    }

    private String text(int id) {
        return carApp.getString(id);
    }

    private Activity backupScreen() throws Exception {
        // Row 1 of the More list opens the backup screen.
        ListActivity more = MoreJobsTest.moreMenu();
        click(more.getListView(), 1);
        return Screens.next(more);
    }

    private ListActivity backupList() throws Exception {
        Activity backup = backupScreen();
        backup.findViewById(R.id.view_data_button).performClick();
        return Screens.next(backup);
    }

    private static Consumption addRecord(Car car, ConsumptionType type, double amount, Retailer retailer) {
        Consumption consumption = new Consumption(type, amount, new Date());
        consumption.setRetailer(retailer);
        return add(consumption, car);
    }

    /** The name of a backup made the given days ago. */
    static String stamp(int daysAgo) {
        // daysAgo × 24 × 3600 is multiplied as int before the long 1000L. E.g. 8 days is 691200 ×
        // 1000 = 691200000 ms back.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L));
    }

    static void writeBackup(String prefix, String timestamp, int size) throws Exception {
        folder(prefix).mkdirs();
        // The list shows the size of this text in KB, e.g. 1536 characters give 1.5 KB.
        char[] text = new char[size];
        Arrays.fill(text, 'x');
        assertTrue(FileUtils.writeFile(Utitily.getAppPath() + prefix + "/" + timestamp + ".iche",
                new String(text)));
    }

    /** Waits for the next second, so a backup's name (whole seconds) is later than the data. */
    private static void nextSecond() throws InterruptedException {
        // E.g. at 400 ms past a second it sleeps 610 ms, landing 10 ms into the next second.
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
    }

    @Test
    public void manualBackupSavesAFileOnlyAfterAChange() throws Exception {
        Activity backup = backupScreen();
        nextSecond();

        backup.findViewById(R.id.backup_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_success), toast());
        assertEquals(1, names("manual").size());
        assertTrue(names("manual").get(0).matches("\\d{14}\\.iche"));
        String saved = FileUtils.readFile(folder("manual").listFiles()[0].getPath());
        // The saved data holds the default car's name.
        assertTrue(saved.contains(text(R.string.my_car)));

        backup.findViewById(R.id.backup_button).performClick();
        // Nothing changed since the first backup, so no second file is written.
        Screens.idle();
        assertEquals(text(R.string.backup_no_data), toast());
        assertEquals(1, names("manual").size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        backup.findViewById(R.id.backup_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_no_sdcard), toast());
    }

    @Test
    public void autoBackupRunsAtStartAndAfterASaveAtMostWeekly() throws Exception {
        Activity main = Screens.launch();
        assertEquals(1, names("auto").size());

        // the last automatic backup is 8 days old: the next saved record gets a new one
        assertTrue(folder("auto").listFiles()[0].renameTo(new File(folder("auto"), stamp(8) + ".iche")));
        saveParkingRecord(main, "12");
        assertEquals(2, names("auto").size());

        // a week has not passed since that one
        saveParkingRecord(main, "5");
        assertEquals(2, names("auto").size());
        // Both parking records were still saved.
        assertEquals(2, carApp.getConsumptionHelper().allConsumptionCount());
    }

    /** The PARKING shortcut of the main screen (grid cell 2) → ConsumptionActivity → Save. */
    private static void saveParkingRecord(Activity main, String amount) throws Exception {
        // Cell 2 of the quick start grid opens the parking editor.
        click((GridView) main.findViewById(R.id.quick_start_grid), 2);
        Activity editor = Screens.next(main);
        ((EditText) editor.findViewById(R.id.amount_edit_text)).setText(amount);
        editor.findViewById(R.id.save_button).performClick();
        Screens.idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backupListShowsBothFoldersNewestFirst() throws Exception {
        writeBackup("manual", "20240305102000", 1536);
        writeBackup("manual", "20240306080000", 100);
        writeBackup("auto", "20240101090000", 2048);

        ListActivity list = backupList();
        // The rows are a header per folder and, for each backup, its date with weekday and its
        // size. Manual backups come first, newest first.
        List<String> texts = Screens.texts(list.getListView());
        // the app's start has added an automatic backup of its own, listed first under auto
        assertEquals(Arrays.asList(
                text(R.string.backup_manual) + " - carkeeper/manual/",
                "2024-03-06 08:00, Wednesday", "0.1 KB",
                "2024-03-05 10:20, Tuesday", "1.5 KB",
                text(R.string.backup_auto) + " - carkeeper/auto/"), texts.subList(0, 6));
        assertEquals(Arrays.asList("2024-01-01 09:00, Monday", "2.0 KB"),
                texts.subList(texts.size() - 2, texts.size()));
    }

    @Test
    public void restoreReplacesTheRecordsAndTheScreensShowThem() throws Exception {
        // Backed-up state: a van with the retailer Dealer, a parking record at Station on the
        // default car, a toll on the van, and fuel type 97.
        Car car = carApp.getCarHelper().getDefaultCar();
        Retailer dealer = new Retailer("Dealer");
        carApp.getRetailerHelper().addNewRetailer(dealer);
        Car van = new Car("Van");
        van.setRetailer(dealer);
        assertTrue(carApp.getCarHelper().addNewCar(van));
        addRecord(car, ConsumptionType.PARKING, 12.5, new Retailer("Station"));
        addRecord(van, ConsumptionType.TOLL, 3, null);
        carApp.getConfig().setConfig(Config.FUEL_TYPE, "97");
        new SDCardBackup(carApp).save("manual");

        // Changed after the backup, so the restore must undo each of these changes.
        addRecord(car, ConsumptionType.TAX, 99, null);
        carApp.getCarHelper().removeCar(van);
        carApp.getConfig().setConfig(Config.FUEL_TYPE, "93");

        ListActivity list = backupList();
        // Sets a current car, so the null check below shows that the restore clears it.
        Utitily.setCurrentCar(carApp, car);
        // Row 0 is the manual header and row 1 is the backup just made.
        click(list.getListView(), 1);
        String item = ((DataItem) list.getListView().getItemAtPosition(1)).getName();
        assertEquals(String.format(text(R.string.backup_restore_makesure), item), message(dialog()));
        confirmDialog();
        assertEquals(text(R.string.backup_restore_success), toast());
        assertNull(carApp.getExtraData(CarKeeperActivity.APP_EXTRA_CURRENT_CAR));

        // Both cars are back, with the van second, its retailer and its one record, and the saved
        // config value.
        assertEquals(2, carApp.getCarHelper().getCars().size());
        Car restoredVan = carApp.getCarHelper().getCars().get(1);
        assertEquals("Van", restoredVan.getName());
        assertEquals("Dealer", restoredVan.getRetailer().getName());
        assertEquals(1, carApp.getCarHelper().consumptionCount(restoredVan));
        assertEquals("97", carApp.getConfig().getConfig(Config.FUEL_TYPE));
        Car restoredCar = carApp.getCarHelper().getDefaultCar();
        // The default car keeps its uid, and Station and Dealer are the two retailers.
        assertEquals(car.getUid(), restoredCar.getUid());
        assertEquals("Station", carApp.getConsumptionHelper().getLastConsumption(restoredCar).getRetailer().getName());
        assertEquals(2, carApp.getRetailerHelper().getRetailerList().size());
        // The TAX record made after the backup is gone.
        assertEquals(2, carApp.getConsumptionHelper().allConsumptionCount());

        List<String> mainTexts = Screens.texts(Screens.launch().findViewById(R.id.last_record_list));
        assertTrue(mainTexts.toString(), mainTexts.contains("12.50"));
        assertFalse(mainTexts.contains("99.00"));
    }

    @Test
    public void deleteRemovesTheBackupAfterConfirming() throws Exception {
        writeBackup("manual", "20240305102000", 10);
        ListActivity list = backupList();
        int rows = list.getListView().getCount();

        // A long click opens the options for that backup, and choice 1 deletes it after a
        // confirmation.
        longClick(list.getListView(), 1);
        chooseInDialog(1);
        assertEquals(text(R.string.backup_data_delete_confirm), message(dialog()));
        confirmDialog();

        assertFalse(names("manual").contains("20240305102000.iche"));
        // The open list drops the row without being reopened.
        assertEquals(rows - 1, list.getListView().getCount());
    }

    @Test
    public void sendHandsTheFileToAChooser() throws Exception {
        writeBackup("manual", "20240305102000", 10);
        ListActivity list = backupList();

        longClick(list.getListView(), 1);
        chooseInDialog(2);

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title is the label of the send option itself.
        assertEquals(carApp.getResources().getStringArray(R.array.backup_data_options)[2],
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(folder("manual"), "20240305102000.iche")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exportWritesOneCsvFilePerCarWithRecords() throws Exception {
        Car car = carApp.getCarHelper().getDefaultCar();
        // The van has no records, so it gets no file.
        addCar("Van");
        addRecord(car, ConsumptionType.PARKING, 12.5, new Retailer("Station"));
        FuelConsumption fill = new FuelConsumption(40, new Date());
        fill.setMileage(1500);
        fill.setVolume(5.5);
        fill.setPrice(7.25);
        // Empty is set and LastRecorded is not, so the row below reads true, false.
        fill.setEmpty(true);
        fill.setFuel(93);
        add(fill, car);

        Activity backup = backupScreen();
        backup.findViewById(R.id.export_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_export_success), toast());

        File[] files = folder("export").listFiles();
        assertEquals(1, files.length);
        // The file name is the car's name, an underscore and a 14-digit timestamp.
        assertTrue(files[0].getName(), files[0].getName().matches(
                text(R.string.my_car) + "_\\d{14}\\.csv"));
        String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Rows end with CRLF, and the header starts with a byte order mark.
        String[] lines = csv.split("\r\n");
        assertEquals(3, lines.length);
        assertEquals("\uFEFFDate,Type,Amount,Retailer,Memo,Mileage,Volume,Price,Empty,"
                + "LastRecorded,FuelType,Maintenance", lines[0]);
        assertTrue(lines[1], lines[1].matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d,Parking,12\\.5,Station,,,,,,,,,"));
        assertTrue(lines[2], lines[2].matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d,Fuel,40\\.0,,,1500,5\\.5,7\\.25,true,false,93,,"));
    }

    @Test
    public void csvImportAddsTheRowsToTheDefaultCar() throws Exception {
        // The rows use yyyy/MM/dd dates and a type in capitals ("FUEL"). They also have a retailer
        // differing only in case, booleans written as 1 and 2, space-separated maintenance items,
        // and a short row with an unknown type.
        assertTrue(CsvRulesTest.load(
                "Date,Type,Amount,Retailer,Memo,Mileage,Volume,Price,Empty,LastRecorded,FuelType,Maintenance",
                "2024/03/05 10:20,Parking,12.5,Station,garage,,,,,,,",
                "2024/03/06 08:00,FUEL,300,station,,1500,40,7.5,1,2,93,",
                "2024/03/07 08:00,Maintenance,800,New garage,,20000,,,,,,EngineOil OilFilter Wipers",
                "2024/03/08 08:00,Snacks,4"));

        List<Consumption> records = CsvRulesTest.records();
        assertEquals(4, records.size());
        assertEquals(ConsumptionType.PARKING, records.get(0).getType());
        assertEquals("garage", records.get(0).getMemo());
        FuelConsumption fill = (FuelConsumption) records.get(1);
        assertEquals(Arrays.asList(300.0, 1500.0, 93.0),
                Arrays.asList(fill.getAmount(), (double) fill.getMileage(), (double) fill.getFuel()));
        assertTrue("booleans are read as integers", fill.isEmpty() && fill.isLastRecorded());
        // "station" is matched to the Station retailer from the first row, not added again.
        assertEquals(records.get(0).getRetailer().getUid(), fill.getRetailer().getUid());
        Maintenance service = (Maintenance) records.get(2);
        assertEquals(20000, service.getMileage());
        // EngineOil and OilFilter map to item keys, and Wipers maps to an empty string.
        assertEquals(Arrays.asList("engine_oil", "oil_filter", ""), service.getItems());
        assertEquals("New garage", service.getRetailer().getName());
        // Snacks is not a type, so the row is stored as OTHER.
        assertEquals(ConsumptionType.OTHER, records.get(3).getType());
        // Station and New garage are the only retailers after the import.
        assertEquals(2, carApp.getRetailerHelper().getRetailerList().size());
    }
}
