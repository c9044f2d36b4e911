package com.garmerex.carkeeper.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.Screens;
import com.garmerex.carkeeper.Utitily;
import com.garmerex.carkeeper.data.CSVDataHelper;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.carkeeper.data.Retailer;
import com.garmerex.carkeeper.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The backup jobs (B1-B8) from the main screen: More → Backup and the backup list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupJobsTest {
    private CarKeeperApplication carApp;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        carApp = (CarKeeperApplication) RuntimeEnvironment.getApplication();
    }

    private static File folder(String prefix) {
        return new File(Utitily.getAppPath() + prefix);
    }

    private static List<String> names(String prefix) {
        return Arrays.asList(folder(prefix).list());
    }

    private String text(int id) {
        return carApp.getString(id);
    }

    private Activity backupScreen() throws Exception {
        Activity main = Screens.launch();
        main.findViewById(R.id.more_button).performClick();
        ListActivity more = Screens.next(main);
        clickRow(more.getListView(), 1);
        return Screens.next(more);
    }

    private ListActivity backupList() throws Exception {
        Activity backup = backupScreen();
        backup.findViewById(R.id.view_data_button).performClick();
        return Screens.next(backup);
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        Screens.idle();
    }

    private static void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        Screens.idle();
    }


    private Consumption addRecord(Car car, ConsumptionType type, double amount, Retailer retailer) {
        Consumption consumption = new Consumption(type, amount, new Date());
        consumption.setCar(car);
        consumption.setRetailer(retailer);
        assertTrue(carApp.getConsumptionHelper().addNewConsumption(consumption));
        return consumption;
    }

    private static void writeBackup(String prefix, String timestamp, int size) throws Exception {
        folder(prefix).mkdirs();
        char[] text = new char[size];
        Arrays.fill(text, 'x');
        assertTrue(FileUtils.writeFile(Utitily.getAppPath() + prefix + "/" + timestamp + ".iche",
                new String(text)));
    }

    /** Waits for the next second, so a backup's name (whole seconds) is later than the data. */
    private static void nextSecond() throws InterruptedException {
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
    }

    @Test
    public void manualBackupSavesAFileOnlyAfterAChange() throws Exception {
        Activity backup = backupScreen();
        Screens.shot(backup, "backup");
        nextSecond();

        backup.findViewById(R.id.backup_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, names("manual").size());
        assertTrue(names("manual").get(0).matches("\\d{14}\\.iche"));
        String saved = FileUtils.readFile(folder("manual").listFiles()[0].getPath());
        assertTrue(saved.contains(text(R.string.my_car)));

        backup.findViewById(R.id.backup_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(1, names("manual").size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        backup.findViewById(R.id.backup_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_no_sdcard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoBackupRunsAtStartAndAfterASaveAtMostWeekly() throws Exception {
        Activity main = Screens.launch();
        assertEquals(1, names("auto").size());

        // the last automatic backup is 8 days old: the next saved record gets a new one
        String old = new SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        assertTrue(folder("auto").listFiles()[0].renameTo(new File(folder("auto"), old + ".iche")));
        saveParkingRecord(main, "12");
        assertEquals(2, names("auto").size());

        // a week has not passed since that one
        saveParkingRecord(main, "5");
        assertEquals(2, names("auto").size());
        assertEquals(2, carApp.getConsumptionHelper().allConsumptionCount());
    }

    /** The PARKING shortcut of the main screen (grid cell 2) → ConsumptionActivity → Save. */
    private static void saveParkingRecord(Activity main, String amount) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.quick_start_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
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
        Screens.shot(list, "backup_list");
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
        Car car = carApp.getCarHelper().getDefaultCar();
        Retailer dealer = new Retailer("Dealer");
        carApp.getRetailerHelper().addNewRetailer(dealer);
        Car van = new Car("Van");
        van.setRetailer(dealer);
        carApp.getCarHelper().addNewCar(van);
        addRecord(car, ConsumptionType.PARKING, 12.5, new Retailer("Station"));
        addRecord(van, ConsumptionType.TOLL, 3, null);
        carApp.getConfig().setConfig(Config.FUEL_TYPE, "97");
        new SDCardBackup(carApp).save("manual");

        addRecord(car, ConsumptionType.TAX, 99, null);
        carApp.getCarHelper().removeCar(van);
        carApp.getConfig().setConfig(Config.FUEL_TYPE, "93");

        ListActivity list = backupList();
        clickRow(list.getListView(), 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String item = ((DataItem) list.getListView().getItemAtPosition(1)).getName();
        assertEquals(String.format(text(R.string.backup_restore_makesure), item),
                shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_restore_success), ShadowToast.getTextOfLatestToast());

        assertEquals(2, carApp.getCarHelper().getCars().size());
        Car restoredVan = carApp.getCarHelper().getCars().get(1);
        assertEquals("Van", restoredVan.getName());
        assertEquals("Dealer", restoredVan.getRetailer().getName());
        assertEquals(1, carApp.getCarHelper().consumptionCount(restoredVan));
        assertEquals("97", carApp.getConfig().getConfig(Config.FUEL_TYPE));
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

        longPressRow(list.getListView(), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.backup_data_delete_confirm), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        assertFalse(names("manual").contains("20240305102000.iche"));
        assertEquals(rows - 1, list.getListView().getCount());
    }

    @Test
    public void sendHandsTheFileToAChooser() throws Exception {
        writeBackup("manual", "20240305102000", 10);
        ListActivity list = backupList();

        longPressRow(list.getListView(), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.idle();

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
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
        carApp.getCarHelper().addNewCar(new Car("Van"));
        addRecord(car, ConsumptionType.PARKING, 12.5, new Retailer("Station"));
        FuelConsumption fill = new FuelConsumption(40, new Date());
        fill.setCar(car);
        fill.setMileage(1500);
        fill.setVolume(5.5);
        fill.setPrice(7.25);
        fill.setEmpty(true);
        fill.setFuel(93);
        carApp.getConsumptionHelper().addNewConsumption(fill);

        Activity backup = backupScreen();
        backup.findViewById(R.id.export_button).performClick();
        Screens.idle();
        assertEquals(text(R.string.backup_export_success), ShadowToast.getTextOfLatestToast());

        File[] files = folder("export").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches(
                text(R.string.my_car) + "_\\d{14}\\.csv"));
        String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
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
        Files.write(new File(Environment.getExternalStorageDirectory(), "data.csv").toPath(), (
                "Date,Type,Amount,Retailer,Memo,Mileage,Volume,Price,Empty,LastRecorded,FuelType,"
                        + "Maintenance\r\n"
                        + "2024/03/05 10:20,Parking,12.5,Station,garage,,,,,,,\r\n"
                        + "2024/03/06 08:00,Fuel,300,Station,,1500,40,7.5,1,0,93,\r\n")
                .getBytes(StandardCharsets.UTF_8));

        assertTrue(new CSVDataHelper(carApp, carApp).loadFromCSV());

        Car car = carApp.getCarHelper().getDefaultCar();
        List<Consumption> records = carApp.getConsumptionHelper().getConsumptionByDate(car,
                new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"),
                new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-06"), false);
        assertEquals(2, records.size());
        assertEquals(ConsumptionType.PARKING, records.get(0).getType());
        assertEquals("garage", records.get(0).getMemo());
        FuelConsumption fill = (FuelConsumption) records.get(1);
        assertEquals(300, fill.getAmount(), 0);
        assertEquals(1500, fill.getMileage());
        assertTrue(fill.isEmpty());
        assertEquals(1, carApp.getRetailerHelper().getReailerList().size());
    }
}
