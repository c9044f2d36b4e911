package com.garmerex.carkeeper.data;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The CSV reader's and writer's own rules (backup.md §6). */
@RunWith(RobolectricTestRunner.class)
public class CsvRulesTest {
    private CarKeeperApplication carApp;
    private Car car;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        carApp = (CarKeeperApplication) RuntimeEnvironment.getApplication();
        car = carApp.getCarHelper().getDefaultCar();
    }

    private boolean load(String... lines) throws Exception {
        StringBuilder csv = new StringBuilder();
        for (String line : lines) {
            csv.append(line).append("\r\n");
        }
        Files.write(new File(Environment.getExternalStorageDirectory(), "data.csv").toPath(),
                csv.toString().getBytes(StandardCharsets.UTF_8));
        return new CSVDataHelper(carApp, carApp).loadFromCSV();
    }

    private List<Consumption> records() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return carApp.getConsumptionHelper().getConsumptionByDate(car, day.parse("2000-01-01"),
                day.parse("2030-01-01"), false);
    }

    @Test
    public void importSkipsUndatedRowsAndStopsAtARowLongerThanTheHeader() throws Exception {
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
    public void importReadsTypesFlagsRetailersAndItemsInItsOwnFormat() throws Exception {
        Retailer station = new Retailer("Station");
        carApp.getRetailerHelper().addNewRetailer(station);

        assertTrue(load("Date,Type,Amount,Retailer,Memo,Mileage,Volume,Price,Empty,LastRecorded,FuelType,Maintenance",
                "2024/03/01 08:00,FUEL,300,station,,1500,40,7.5,true,2,97,",
                "2024/03/02 08:00,Maintenance,800,New garage,,20000,,,,,,EngineOil OilFilter Wipers",
                "2024/03/03 08:00,Snacks,4"));

        List<Consumption> records = records();
        assertEquals(3, records.size());
        FuelConsumption fill = (FuelConsumption) records.get(0);
        assertFalse("booleans are read as integers", fill.isEmpty());
        assertTrue(fill.isLastRecorded());
        assertEquals(97, fill.getFuel());
        assertEquals(station.getUid(), fill.getRetailer().getUid());

        Maintenance service = (Maintenance) records.get(1);
        assertEquals(20000, service.getMileage());
        assertEquals(Arrays.asList("engine_oil", "oil_filter", ""), service.getItems());
        assertEquals("New garage", service.getRetailer().getName());
        assertEquals(2, carApp.getRetailerHelper().getReailerList().size());

        assertEquals(ConsumptionType.OTHER, records.get(2).getType());
    }

    @Test
    public void importWithoutAStorageCardDoesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(load("Date,Type,Amount", "2024/03/01 08:00,Toll,1"));
        assertEquals(0, records().size());
    }

    @Test
    public void exportWritesMaintenanceItemsAndLeavesOutDeletedRecords() throws Exception {
        Maintenance service = new Maintenance(800, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-02 08:00"));
        service.setCar(car);
        service.setMileage(20000);
        service.setItems(Arrays.asList("engine_oil", "belt"));
        carApp.getConsumptionHelper().addNewConsumption(service);
        Consumption gone = new Consumption(ConsumptionType.TAX, 50, new Date());
        gone.setCar(car);
        carApp.getConsumptionHelper().addNewConsumption(gone);
        carApp.getConsumptionHelper().removeConsumption(gone);

        new CSVDataHelper(carApp, carApp).SaveToCSV();

        File[] files = new File(Utitily.getAppPath() + "export").listFiles();
        String[] lines = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8)
                .split("\r\n");
        assertEquals(2, lines.length);
        assertEquals("2024-03-02 08:00,Maintenance,800.0,,,,,,,,,EngineOil Belt ", lines[1]);
    }
}
