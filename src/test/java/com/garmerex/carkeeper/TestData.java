package com.garmerex.carkeeper;

import static org.junit.Assert.assertTrue;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Consumption;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The cars, records, dates and schedules the tests start from, stored as the app stores them. */
public final class TestData {
    /** The schedule's items in the order of the item lists. */
    public static final String[] ITEMS = {"engine_oil", "oil_filter", "air_filter", "fuel_filter",
            "spark_plugs", "fuel_line", "coolant", "ac_system", "transmission_fluid", "break_fluid",
            "break_front", "break_rear", "belt", "power_steering_fluid"};

    private TestData() {
    }

    public static CarKeeperApplication app() {
        return (CarKeeperApplication) RuntimeEnvironment.getApplication();
    }

    public static <T extends Consumption> T add(T record, Car owner) {
        record.setCar(owner);
        assertTrue(app().getConsumptionHelper().addNewConsumption(record));
        return record;
    }

    public static Car addCar(String name) {
        Car car = new Car(name);
        assertTrue(app().getCarHelper().addNewCar(car));
        return car;
    }

    /** The cars as a fresh load from the database sees them. */
    public static CarHelper stored() {
        return new CarHelper(app().getDbAdapter(), app().getConfig(), app().getRetailerHelper());
    }

    /** The three service cycles ("km,months"), every item "0,0" (not needed). */
    public static JSONObject schedule(String first, String second, String next) throws Exception {
        JSONObject json = new JSONObject();
        json.put("first_service", first);
        json.put("second_service", second);
        json.put("next_service", next);
        for (String item : ITEMS) {
            json.put(item, "0,0");
        }
        return json;
    }

    /** A date and time; month 1 is January. */
    public static Date at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
    }

    /** Midnight of today, moved by the given days. */
    public static Date daysFromToday(int days) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    public static Date shift(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
