/*
 * Builds a car from a buy date and a schedule in the JSON form TestData.schedule writes, and
 * checks what MaintenanceHelper derives from it: the list of service points, the items due at
 * each, the next service and the current mileage. The cycles are "km,months" pairs; the first two
 * points come from the first and second cycles, and the rest repeat the later cycle. A new helper
 * is built after every change to the car.
 */
package com.garmerex.carkeeper.data;

import static com.garmerex.carkeeper.TestData.at;
import static com.garmerex.carkeeper.TestData.daysFromToday;
import static com.garmerex.carkeeper.TestData.format;
import static com.garmerex.carkeeper.TestData.schedule;
import static com.garmerex.carkeeper.TestData.shift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The schedule rules of MaintenanceHelper: service points, items due, the next service. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceRulesTest {

    @Test
    public void servicePointsComeFromTheBuyDateAndTheCycles() throws Exception {
        Car car = car(at(2020, 1, 15, 0, 0), schedule("5000,6", "10000,12", "10000,12"));
        // 21 is the two first points plus 20000 to 200000 km in 10000 steps, which gives 19 more
        // points.
        List<Maintenance> points = new MaintenanceHelper(car).getAllMaintenances();
        // first, second, then every 10000 km / 12 months up to 200000 km
        assertEquals(21, points.size());
        assertPoint(points.get(0), "2020-07-15", 5000);
        assertPoint(points.get(1), "2021-01-15", 10000);
        assertPoint(points.get(2), "2022-01-15", 20000);
        // The last point is 19 yearly steps after 2021-01-15.
        assertPoint(points.get(20), "2040-01-15", 200000);

        // at most 40 points
        car.setMaintenance(schedule("5000,6", "10000,12", "2000,1"));
        points = new MaintenanceHelper(car).getAllMaintenances();
        assertEquals(40, points.size());
        // The 40 cap cuts the list at 2 + 38 later points: 10000 + 38 × 2000 = 86000 km, and
        // 2021-01-15 plus 38 months is 2024-03-15.
        assertPoint(points.get(39), "2024-03-15", 86000);

        // a zero later-service cycle leaves the first two points only
        car.setMaintenance(schedule("5000,6", "10000,12", "0,12"));
        assertEquals(2, new MaintenanceHelper(car).getAllMaintenances().size());

        // no schedule at all
        car.setMaintenance(new JSONObject());
        // Without a schedule the list is null, not empty.
        assertNull(new MaintenanceHelper(car).getAllMaintenances());
    }

    @Test
    public void anItemIsDueAtItsStartAndEveryIntervalAfter() throws Exception {
        JSONObject json = schedule("5000,6", "10000,12", "10000,12");
        // Read against the asserts below, air_filter "2,3" falls on the 2nd, 5th and 8th points
        // (indices 1, 4, 7) and engine_oil "1,1" on every point; spark_plugs with a 0 repeat and
        // belt with a 0 start appear at none of the checked points.
        json.put("engine_oil", "1,1");
        json.put("air_filter", "2,3");
        json.put("spark_plugs", "3,0");
        json.put("belt", "0,2");
        List<Maintenance> points = new MaintenanceHelper(car(at(2020, 1, 15, 0, 0), json)).getAllMaintenances();
        assertEquals(Arrays.asList("engine_oil"), points.get(0).getItems());
        assertEquals(Arrays.asList("engine_oil", "air_filter"), points.get(1).getItems());
        assertEquals(Arrays.asList("engine_oil"), points.get(2).getItems());
        assertEquals(Arrays.asList("engine_oil", "air_filter"), points.get(4).getItems());
        assertEquals(Arrays.asList("engine_oil", "air_filter"), points.get(7).getItems());
    }

    @Test
    public void theNextServiceIsTheFirstPointAheadInDateAndMileage() throws Exception {
        // 5000 km in 5 months is passed by mileage already: the second point is next
        Car car = car(daysFromToday(0), schedule("5000,5", "10000,12", "10000,12"));
        // 6000 km already passes the first point's 5000, though its date is five months ahead.
        car.setTotalMileage(6000);
        car.setTotalMileageRecordTime(new Date());
        Maintenance next = new MaintenanceHelper(car).getNextMaintenance();
        assertEquals(10000, next.getMileage());
        assertEquals(format(shift(car.getBuyDate(), Calendar.MONTH, 12)), format(next.getOccur()));

        // every point passed by date
        car.setBuyDate(at(1990, 1, 1, 0, 0));
        // Bought in 1990, even the 200000 km point falls in 2010, so none lies ahead.
        assertNull(new MaintenanceHelper(car).getNextMaintenance());
        // no valid buy date, or no schedule
        car.setBuyDate(null);
        assertNull(new MaintenanceHelper(car).getNextMaintenance());
        car.setBuyDate(new Date());
        car.setMaintenance(new JSONObject());
        assertNull(new MaintenanceHelper(car).getNextMaintenance());
    }

    @Test
    public void theDailyMileageMovesTheNextServiceToWhicheverComesFirst() throws Exception {
        // the mileage comes first: 1000 km at 50 a day is reached in 20 days, before day 60
        Car car = car(daysFromToday(60), schedule("11000,0", "20000,12", "10000,12"));
        // A zero month count puts the first point on the buy date itself, day 60.
        car.setTotalMileage(10000);
        car.setTotalMileageRecordTime(new Date());
        car.setDailyMileage(50);
        Maintenance next = new MaintenanceHelper(car).getNextMaintenance();
        assertEquals(11000, next.getMileage());
        assertEquals(format(daysFromToday(20)), format(next.getOccur()));

        // the date comes first: at 15000 km in 30 days, the mileage then is 10000 + 30 * 50
        car.setBuyDate(daysFromToday(30));
        // Reaching 15000 km at 50 a day would take 100 days, so the buy date on day 30 wins.
        car.setMaintenance(schedule("15000,0", "20000,12", "10000,12"));
        next = new MaintenanceHelper(car).getNextMaintenance();
        assertEquals(11500, next.getMileage());
        assertEquals(format(daysFromToday(30)), format(next.getOccur()));
    }

    @Test
    public void theCurrentMileageIsUnknownWithoutAReadingDate() throws Exception {
        Car car = car(at(2020, 1, 15, 0, 0), new JSONObject());
        car.setTotalMileage(12000);
        // A mileage with no reading time gives 0 rather than 12000.
        assertEquals(0, new MaintenanceHelper(car).getCurrentMileage());
    }

    private static Car car(Date buyDate, JSONObject maintenance) {
        // The schedule is handed over as its JSON string.
        return new Car(1, "uid", new Date(), false, "Test car", "Aurora", "Glide", "Glide 1.6",
                buyDate, maintenance.toString(), null);
    }

    private static void assertPoint(Maintenance point, String date, int mileage) {
        // Dates compare as yyyy-MM-dd, so the time of day is ignored.
        assertEquals(date, format(point.getOccur()));
        assertEquals(mileage, point.getMileage());
    }
}
