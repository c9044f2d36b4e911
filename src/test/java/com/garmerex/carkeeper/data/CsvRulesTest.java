/*
 * Imports hand-written CSV through CSVDataHelper.loadFromCSV and exports records through
 * SaveToCSV, checking which rows the import takes and how the export formats cells. load puts the
 * lines where the import reads them, and records reads back what reached the database. Each test
 * adds or imports records, then compares row counts or cell text.
 */
package com.garmerex.carkeeper.data;

import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.app;
import static com.garmerex.carkeeper.TestData.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.Utitily;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The CSV reader's and writer's own rules (backup.md §6). */
@RunWith(RobolectricTestRunner.class)
public class CsvRulesTest {
    private final CarKeeperApplication carApp = app();
    /**
     * Records added in these tests belong to the default car, the one records() reads.
     */
    private final Car car = carApp.getCarHelper().getDefaultCar();

    @Before
    public void setUp() {
        // The import needs a mounted card: with the card removed, loadFromCSV returns false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Writes the lines as the import's data.csv and imports it. */
    public static boolean load(String... lines) throws Exception {
        StringBuilder csv = new StringBuilder();
        for (String line : lines) {
            // Every line, the last included, ends in CRLF.
            csv.append(line).append("\r\n");
        }
        Files.write(new File(Environment.getExternalStorageDirectory(), "data.csv").toPath(),
                csv.toString().getBytes(StandardCharsets.UTF_8));
        return new CSVDataHelper(app(), app()).loadFromCSV();
    }

    /** Exports the records and gives the lines of the first file written. */
    private String[] exported() throws Exception {
        new CSVDataHelper(carApp, carApp).SaveToCSV();
        File[] files = new File(Utitily.getAppPath() + "export").listFiles();
        // Splitting on CRLF alone keeps a bare line break inside a quoted cell in the same
        // element, and split drops the trailing empty string, so a header plus one record gives
        // two elements.
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).split("\r\n");
    }

    /** The default car's records, oldest first. */
    public static List<Consumption> records() throws Exception {
        // The wide range takes in every record date these tests use.
        return app().getConsumptionHelper().getConsumptionByDate(app().getCarHelper().getDefaultCar(),
                at(2000, 1, 1, 0, 0), at(2030, 1, 1, 0, 0), false);
    }

    @Test
    public void importSkipsUndatedRowsAndStopsAtARowLongerThanTheHeader() throws Exception {
        // Columns are found by header name whatever their case or order. The dashed date and the
        // empty date are skipped, and the five-cell row under a four-cell header ends the import,
        // so the 03/06 row is lost too; the import still reports true.
        assertTrue(load("type,DATE,amount,retailer",
                "Toll,2024/03/01 08:00,1",
                "Toll,2024-03-02 08:00,2",
                "Toll,,3",
                "Toll,2024/03/04 08:00,4",
                "Toll,2024/03/05 08:00,5,Station,extra",
                "Toll,2024/03/06 08:00,6"));

        List<Consumption> records = records();
        assertEquals(2, records.size());
        assertEquals(1, records.get(0).getAmount(), 0);
        assertEquals(4, records.get(1).getAmount(), 0);
    }

    @Test
    public void importReadsALastLineWithoutCrlf() throws Exception {
        // The memo cell keeps its inner spaces and is still read, though no CRLF ends the row.
        Files.write(new File(Environment.getExternalStorageDirectory(), "data.csv").toPath(),
                ("Date,Type,Amount,Memo\r\n2024/03/01 08:00,Toll,1,first\r\n"
                        + "2024/03/02 08:00,Toll,2,second of the day").getBytes(StandardCharsets.UTF_8));
        assertTrue(new CSVDataHelper(carApp, carApp).loadFromCSV());

        List<Consumption> records = records();
        assertEquals(2, records.size());
        assertEquals("second of the day", records.get(1).getMemo());
    }

    @Test
    public void importWithoutAStorageCardDoesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(load("Date,Type,Amount", "2024/03/01 08:00,Toll,1"));
        assertEquals(0, records().size());
    }

    @Test
    public void exportWritesMaintenanceItemsAndLeavesOutDeletedRecords() throws Exception {
        Maintenance service = new Maintenance(800, at(2024, 3, 2, 8, 0));
        service.setMileage(20000);
        service.setItems(Arrays.asList("engine_oil", "belt"));
        add(service, car);
        // The tax record is added and then removed, so it must not show in the export; the only
        // row left is the service.
        carApp.getConsumptionHelper().removeConsumption(add(new Consumption(ConsumptionType.TAX, 50, new Date()), car));

        String[] lines = exported();
        assertEquals(2, lines.length);
        // The service's mileage is not written, and each item becomes its export name followed by
        // a space.
        assertEquals("2024-03-02 08:00,Maintenance,800.0,,,,,,,,,EngineOil Belt ", lines[1]);
    }

    /**
     * Under a German locale decimals could print with a comma; the cells must still hold 5.5 and
     * 7.25.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void exportWritesFuelNumbersWithAPointOnACommaLocale() throws Exception {
        FuelConsumption fill = new FuelConsumption(40, at(2024, 3, 2, 8, 0));
        fill.setMileage(1500);
        fill.setVolume(5.5);
        fill.setPrice(7.25);
        add(fill, car);

        assertEquals("2024-03-02 08:00,Fuel,40.0,,,1500,5.5,7.25,false,false,0,,", exported()[1]);
    }

    @Test
    public void exportQuotesRetailerAndMemoCellsHoldingACommaQuoteOrLineBreak() throws Exception {
        Consumption toll = new Consumption(ConsumptionType.TOLL, 4, at(2024, 3, 2, 8, 0));
        toll.setRetailer(new Retailer("Bridge, north"));
        toll.setMemo("Lane \"3\"\nback");
        add(toll, car);

        // Both cells are wrapped in quotes, the memo's quotes are doubled and its line break is
        // written raw inside the quotes.
        assertEquals("2024-03-02 08:00,Toll,4.0,\"Bridge, north\",\"Lane \"\"3\"\"\nback\",,,,,,,,",
                exported()[1]);
    }
}
