/*
 * Checks the rules under the statistics screens. It tests FuelSummaryUtil's curve points and
 * summary figures on short lists of fills, then uses Robolectric to check how the detail and
 * summary screens step their period in each switch mode and which dates each quick range of
 * RangeActivity sets. list() dates the fills ten days apart in argument order, so the first
 * argument is the oldest fill. full() and empty() build fills priced at 5 per litre.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.at;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.chart.model.DateItemSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The rules under the statistics jobs: curve intervals, summary pairs, period steps, quick ranges. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRulesTest {

    private final FuelSummaryUtil util = new FuelSummaryUtil();

    @Test
    public void curveHasOnePointPerClosedIntervalWithinBounds() {
        // full to full: the newer fill's volume; empty to empty: the older one's
        assertEquals(List.of(8.0), points(full(1000, 40), full(1500, 40)));
        // Empty to empty uses the older fill's 40 L, so 40 over 500 km gives 8.0, where the newer
        // 10 L would give 2.0.
        assertEquals(List.of(8.0), points(empty(1000, 40), empty(1500, 10)));
        // an invalid fill breaks the chain; a fill whose previous one went unrecorded restarts it
        assertEquals(List.of(8.0), points(full(1000, 90), full(-1, 40), full(1500, 90), full(2000, 40)));
        FuelConsumption unrecorded = full(1500, 90);
        unrecorded.setLastRecorded(false);
        // The unrecorded fill has no interval behind it, so 1000 to 1500 is dropped and 1500 to
        // 2000 gives 8.0.
        assertEquals(List.of(8.0), points(full(1000, 40), unrecorded, full(2000, 40)));
        // mixed full / empty closes nothing; values at or outside 1..60 L/100 km are dropped
        assertEquals(List.of(), points(full(1000, 40), empty(1500, 40)));
        // 40 L over 50 km is 80 L/100 km, above the range, and 1 L over 1000 km is 0.1, below it.
        assertEquals(List.of(), points(full(1000, 40), full(1050, 40), full(2050, 1)));
        assertEquals(List.of(), points(full(1000, 40)));
    }

    @Test
    public void summaryTakesTheNewestFiveValidPairs() {
        // With no pair, every figure stays zero.
        FuelSummaryData none = util.calculateSummary(list(full(1000, 40)));
        assertEquals(0.0, none.fuelPerMileage, 0.0);
        assertEquals(0, none.totalMileage);

        // one pair of full fills: the newer volume at the older price
        FuelConsumption older = full(1000, 30);
        older.setPrice(5);
        FuelConsumption newer = full(1500, 40);
        newer.setPrice(6);
        FuelSummaryData one = util.calculateSummary(list(older, newer));
        assertEquals(8.0, one.fuelPerMileage, 1e-9);
        // 40 L at the older price of 5 is 200 over 500 km, which is 0.4 per km. The newer price of
        // 6 would give 0.48.
        assertEquals(0.4, one.costPerKilometer, 1e-9);

        // six pairs: the oldest one (100 L) is left out
        FuelSummaryData five = util.calculateSummary(list(full(500, 100), full(1000, 40),
                full(1500, 40), full(2000, 40), full(2500, 40), full(3000, 40), full(3500, 40)));
        assertEquals(8.0, five.fuelPerMileage, 1e-9);
        assertEquals(3500, five.totalMileage);
        // Five pairs of 500 km over five gaps of 10 days give 2500 / 50 = 50 km per day.
        assertEquals(500.0 * 5 / (5 * 10), five.dailyMileage, 1e-9);
    }

    @Test
    public void periodStepsFollowTheSwitchMode() throws Exception {
        Activity main = Screens.launch();
        for (Class<?> screen : Arrays.asList(DetailActivity.class, SummaryActivity.class)) {
            // A week steps back seven days, so 2025-03-02 to 03-08 becomes 02-23 to 03-01.
            step(main, screen, RangeSwitchMode.WEEK, "2025-03-02", "2025-03-08", false,
                    "2025-02-23 to 2025-03-01");
            // Custom ranges step within their month. Back from 03-10..03-31 gives 03-01..03-09,
            // and back from 03-01..03-09 gives all of February. Forward from 03-01..03-09 gives
            // 03-10..03-31.
            step(main, screen, RangeSwitchMode.CUSTOM, "2025-03-10", "2025-03-31", false,
                    "2025-03-01 to 2025-03-09");
            step(main, screen, RangeSwitchMode.CUSTOM, "2025-03-01", "2025-03-09", false,
                    "2025-02-01 to 2025-02-28");
            step(main, screen, RangeSwitchMode.CUSTOM, "2025-03-01", "2025-03-09", true,
                    "2025-03-10 to 2025-03-31");
            step(main, screen, RangeSwitchMode.SEASON, "2025-01-01", "2025-03-31", true,
                    "2025-04-01 to 2025-06-30");
            step(main, screen, RangeSwitchMode.YEAR, "2025-01-01", "2025-12-31", false,
                    "2024-01-01 to 2024-12-31");
        }
    }

    @Test
    public void quickRangesStartAtMidnightAndSetTheMode() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        int hour = new GregorianCalendar(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour offset so the default zone reads 15:xx. E.g. 20:xx UTC gives (15 - 20
        // + 24) % 24 = 19, written as -5. A quick range that kept the time of day would then miss
        // midnight.
        int offset = (15 - hour + 24) % 24;   // a zone where it is 15:xx now
        // Offsets above 12 are counted from the other side, which keeps the zone between GMT-11:00
        // and GMT+12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            Activity main = Screens.launch();
            CarKeeperApplication app = (CarKeeperApplication) main.getApplication();
            Car car = app.getCarHelper().getDefaultCar();
            // Month 4 is May in day(). These records, 2020-05-05 and 2021-07-07, set the span the
            // last quick range takes.
            add(new Consumption(ConsumptionType.TAX, 1, day(2020, 4, 5)), car);
            add(new Consumption(ConsumptionType.TAX, 1, day(2021, 6, 7)), car);
            GregorianCalendar now = new GregorianCalendar();
            int y = now.get(Calendar.YEAR);
            int m = now.get(Calendar.MONTH);
            // DAY_OF_WEEK is 1 on Sunday, so Wednesday the 5th (4) gives 5 - 4 + 1 = 2. A zero or
            // negative day rolls into the previous month, because GregorianCalendar is lenient.
            Date sunday = day(y, m, now.get(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_WEEK) + 1);
            // The first month of the quarter, e.g. August (7) gives 6, July.
            int q = m / 3 * 3;
            // Rows follow the spinner positions. Months below 0 or above 11 roll into the next
            // year, so day(y, -1, 1) is 1 December of y - 1.
            Object[][] expected = {
                {RangeSwitchMode.WEEK, sunday, shift(sunday, 6)},
                {RangeSwitchMode.WEEK, shift(sunday, -7), shift(sunday, -1)},
                {RangeSwitchMode.MONTH, day(y, m, 1), shift(day(y, m + 1, 1), -1)},
                {RangeSwitchMode.MONTH, day(y, m - 1, 1), shift(day(y, m, 1), -1)},
                {RangeSwitchMode.SEASON, day(y, q, 1), shift(day(y, q + 3, 1), -1)},
                {RangeSwitchMode.SEASON, day(y, q - 3, 1), shift(day(y, q, 1), -1)},
                {RangeSwitchMode.YEAR, day(y, 0, 1), day(y, 11, 31)},
                {RangeSwitchMode.YEAR, day(y - 1, 0, 1), day(y - 1, 11, 31)},
                {RangeSwitchMode.CUSTOM, day(y - 1, 0, 1), day(y - 1, 11, 31)},   // kept from row 7
                {RangeSwitchMode.CUSTOM, day(2020, 4, 5), day(2021, 6, 7)},
            };
            for (int i = 0; i < expected.length; i++) {
                RangeActivity range = Screens.start(new Intent(main, RangeActivity.class));
                ((Spinner) range.findViewById(R.id.quick_select_date_spinner)).setSelection(i);
                Screens.idle();
                range.findViewById(R.id.save_button).performClick();
                assertEquals("row " + i, Activity.RESULT_OK, shadowOf(range).getResultCode());
                assertEquals("row " + i, expected[i][0], app.getSwitchMode());
                // Compared as Dates, so start and end must fall exactly on midnight.
                assertEquals("row " + i, expected[i][1], app.getStartDate());
                assertEquals("row " + i, expected[i][2], app.getEndDate());
            }
        } finally {
            // Restored even when an assertion fails, so later tests keep the machine's zone.
            TimeZone.setDefault(saved);
        }
    }

    // ----- helpers -----

    private void step(Activity main, Class<?> screen, int mode, String start, String end,
            boolean forward, String expected) throws Exception {
        CarKeeperApplication app = (CarKeeperApplication) main.getApplication();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Mode and dates are set before the screen is started.
        app.setSwitchMode(mode);
        app.setStartDate(format.parse(start));
        app.setEndDate(format.parse(end));
        Activity activity = Screens.start(new Intent(main, screen));
        activity.findViewById(forward ? R.id.next_month_button : R.id.last_month_button).performClick();
        assertEquals(screen.getSimpleName() + " mode " + mode, expected, text(activity, R.id.current_date_view));
        // The stepped period is also stored in the application, not only shown.
        assertEquals(expected, format.format(app.getStartDate()) + " to " + format.format(app.getEndDate()));
    }

    /** A day at midnight; month 0 is January. */
    private static Date day(int year, int month, int day) {
        return at(year, month + 1, day, 0, 0);
    }

    private static Date shift(Date date, int days) {
        return TestData.shift(date, Calendar.DAY_OF_MONTH, days);
    }

    private List<Double> points(FuelConsumption... fills) {
        DateItemSeries series = util.calcDateItemSeries(list(fills));
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < series.size(); i++) {
            // Rounded to two decimals so the results compare equal to values such as 8.0.
            values.add(Math.round(series.getItem(i).getValue() * 100) / 100.0);
        }
        return values;
    }

    private static List<FuelConsumption> list(FuelConsumption... fills) {
        List<FuelConsumption> list = new ArrayList<FuelConsumption>();
        for (int i = 0; i < fills.length; i++) {
            // Overwrites the date that full() set, giving 2025-01-01, 01-11, 01-21 and so on.
            fills[i].setOccur(day(2025, 0, 1 + 10 * i));
            list.add(fills[i]);
        }
        return list;
    }

    static FuelConsumption full(int mileage, double litres) {
        // The amount is litres at 5 each, e.g. 40 L costs 200.
        FuelConsumption con = new FuelConsumption(litres * 5, new Date());
        con.setMileage(mileage);
        con.setVolume(litres);
        con.setPrice(5);
        con.setFull(true);
        con.setLastRecorded(true);
        return con;
    }

    private static FuelConsumption empty(int mileage, double litres) {
        FuelConsumption con = full(mileage, litres);
        con.setFull(false);
        con.setEmpty(true);
        return con;
    }
}
