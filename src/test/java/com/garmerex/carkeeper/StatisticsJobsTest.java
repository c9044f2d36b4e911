/*
 * Drives the statistics screens through Robolectric the way a user reaches them from the main
 * screen, using records stored through TestData. It covers the fuel curve and its span dialog, car
 * switching from the fuel menu, the fuel summary, the per-category summary as bars or pie, and
 * stepping or picking the shown period. Each test calls start() first, which launches the main
 * activity and caches the application and its default car for fill() and the expense records.
 * Charts are checked by drawing them into an off-screen canvas that records the drawn texts and
 * arc sweeps, and screens are checked by the texts of their view trees.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.addCar;
import static com.garmerex.carkeeper.TestData.daysFromToday;
import static com.garmerex.carkeeper.TestData.format;
import static com.garmerex.carkeeper.TestData.shift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.FuelConsumption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The statistics jobs, each started from the main screen on fills and expenses made here. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

    /**
     * Set by start() and null before it, so fill() and any use of car must come after start().
     */
    private CarKeeperApplication app;
    private Car car;

    @Test
    public void fuelCurveShowsOnePointPerIntervalAndScrollsByDragging() throws Exception {
        Activity main = start();
        // Each fill is a full fill at 5 per litre, dated that many days back. A point is the
        // litres over the distance since the previous fill, e.g. 40 L over 1000 to 1500 km gives
        // 40 / 500 * 100 = 8.0 L/100 km.
        fill(200, 1000, 40);
        fill(185, 1500, 40);   // 8.0
        fill(170, 2000, 30);   // 6.0
        fill(30, 2500, 45);    // 9.0
        fill(15, 3000, 35);    // 7.0
        FuelActivity fuel = open(main, R.id.fuel_button);
        View chart = fuel.findViewById(R.id.fuel_chart);
        // With the default span only the newest points, from 30 and 15 days back, are drawn with
        // the axis titles. The 8.0 from 185 days back lies outside that span.
        List<String> recent = drawn(chart).texts;
        assertTrue(recent.toString(), recent.containsAll(List.of("9.0", "7.0", "L/100 km", "Date")));
        assertFalse(recent.contains("8.0"));

        long t = 0;
        // Dragging right from x 20 to 460 in steps of 20, inside the 480-pixel wide canvas that
        // drawn() uses, moves the view to older points. Afterwards 8.0 and 6.0 are drawn and the
        // newest 7.0 is not.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        for (int x = 20; x <= 460; x += 20) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 460, 50, 0));
        List<String> older = drawn(chart).texts;
        assertTrue(older.toString(), older.containsAll(List.of("8.0", "6.0")));
        assertFalse(older.contains("7.0"));
    }

    @Test
    public void curveSpanIsChosenFromTheDialogAndKept() throws Exception {
        Activity main = start();
        fill(200, 1000, 40);
        fill(185, 1500, 40);   // 8.0
        // 105 L over 1500 to 3000 km gives 7.0. The 8.0 point, 185 days back, is only reached with
        // a wider span.
        fill(15, 3000, 105);   // 7.0
        FuelActivity fuel = open(main, R.id.fuel_button);
        assertFalse(drawn(fuel.findViewById(R.id.fuel_chart)).texts.contains("8.0"));
        fuel.findViewById(R.id.range_button).performClick();
        // The span dialog offers four choices, and index 3 takes every fill.
        assertEquals(4, dialog().getListView().getCount());
        chooseInDialog(3);   // all

        // The choice is stored in the app config, which is why a freshly opened FuelActivity below
        // shows both points as well.
        assertEquals(FuelChart.FUEL_QUERY_ALL, app.getConfig().getFuelQueryRange());
        assertTrue(drawn(fuel.findViewById(R.id.fuel_chart)).texts.containsAll(List.of("8.0", "7.0")));
        FuelActivity again = open(main, R.id.fuel_button);
        assertTrue(drawn(again.findViewById(R.id.fuel_chart)).texts.containsAll(List.of("8.0", "7.0")));
    }

    @Test
    public void carIsSwitchedFromTheFuelMenu() throws Exception {
        Activity main = start();
        // Added before the fills, but fill() always writes to the default car, so the second car
        // stays without records.
        Car second = addCar("Second car");
        fill(20, 1000, 40);
        fill(10, 1500, 40);
        FuelActivity fuel = open(main, R.id.fuel_button);
        assertTrue(drawn(fuel.findViewById(R.id.fuel_chart)).texts.contains("8.0"));
        // Row 1 of the car dialog is the second car. Choosing it makes that car current, and the
        // chart redraws with the no-data text because the car has no fills.
        pickCar(fuel, 1);
        assertEquals(second.getId(), Utitily.getCurrentCar(app).getId());
        assertTrue(drawn(fuel.findViewById(R.id.fuel_chart)).texts.contains(fuel.getString(R.string.fuel_no_data)));
        // The same options menu also leads to the car management screen.
        clickMenu(fuel, R.string.more_car);
        assertTrue(Screens.next(fuel) instanceof ManageCarActivity);
    }

    @Test
    public void fuelSummaryCountsOnlyPairsOfValidFills() throws Exception {
        Activity main = start();
        // Mileage -1 makes this fill invalid, so only the pair from 1500 to 2000 km counts. 40 L
        // over 500 km is 8.00 L/100 km, and 200 spent over 500 km is 0.40 per km. 200 over the 10
        // days between the fills is 20.00 per day, or 20 × 365 / 12 = 608.33 per month.
        fill(30, -1, 40);
        fill(20, 1500, 40);
        fill(10, 2000, 40);
        FuelSummaryActivity summary = open(open(main, R.id.fuel_button), R.id.statistics_button);
        List<String> texts = texts(summary);
        // 120.00 L is all three fills of 40 L, the invalid one included. 50.00 km per day is the
        // valid pair's 500 km over 10 days, and 2000 km is the newest mileage.
        assertTrue(texts.toString(), texts.containsAll(List.of("8.00 L/100 km", "0.40 per km",
                "20.00 per day", "608.33 per month", "120.00 L", "50.00 km per day", "2000 km")));
    }

    @Test
    public void summaryShowsSpendingPerCategoryAsBarsOrPie() throws Exception {
        Activity main = start();
        // Parking totals 100 + 30 = 130, other is 50, and the fill below is 40 L × 5 = 200, so the
        // categories add up to 380.
        add(new Consumption(ConsumptionType.PARKING, 100, daysFromToday(0)), car);
        add(new Consumption(ConsumptionType.OTHER, 50, daysFromToday(0)), car);
        add(new Consumption(ConsumptionType.PARKING, 30, daysFromToday(0)), car);
        fill(0, -1, 40);   // 200
        SummaryActivity summary = open(open(main, R.id.detail_button), R.id.summary_button);
        View chart = summary.findViewById(R.id.detail_summary_chart);
        List<String> bars = drawn(chart).texts;
        // Categories without spending are drawn too, with 0.00. That is why the bars give 22 texts
        // and the pie below 11 arcs, although only three categories have spending.
        assertEquals(22, bars.size());
        assertTrue(bars.toString(), bars.containsAll(List.of("Fuel", "Parking", "Other",
                "200.00", "130.00", "50.00", "0.00")));

        // The pie choice is saved in the config and outlives the screen, so the summary opened
        // again below offers the switch back to bars.
        summary.findViewById(R.id.pie_chart_button).performClick();
        assertTrue(app.getConfig().isPieChart());
        List<Float> sweeps = drawn(chart).sweeps;
        assertEquals(11, sweeps.size());
        // Each sweep is a category's share of 360 degrees, e.g. fuel is 360 × 200 / 380 ≈ 189.47.
        // Index 2 is a category with no spending and index 10 is the other category.
        assertEquals(360f * 200 / 380, sweeps.get(0), 0.01f);
        assertEquals(360f * 130 / 380, sweeps.get(1), 0.01f);
        assertEquals(0f, sweeps.get(2), 0.01f);
        assertEquals(360f * 50 / 380, sweeps.get(10), 0.01f);
        SummaryActivity again = open(open(main, R.id.detail_button), R.id.summary_button);
        assertEquals(View.VISIBLE, again.findViewById(R.id.bar_chart_button).getVisibility());
    }

    @Test
    public void periodStepsBackAndForwardInDetailAndSummary() throws Exception {
        Activity main = start();
        Date monthStart = new Date(app.getStartDate().getTime());
        // Dated three days before the current period, so it only shows after stepping back one
        // month.
        add(new Consumption(ConsumptionType.TOLL, 7, shift(monthStart, Calendar.DAY_OF_MONTH, -3)), car);
        add(new Consumption(ConsumptionType.PARKING, 3, daysFromToday(0)), car);
        DetailActivity detail = open(main, R.id.detail_button);
        View last = detail.findViewById(R.id.last_month_button);
        assertTrue(last.isEnabled());
        last.performClick();
        Screens.idle();
        // A step back runs from the first of the previous month to the day before the current
        // period's start.
        String previousMonth = period(shift(monthStart, Calendar.MONTH, -1),
                shift(monthStart, Calendar.DAY_OF_MONTH, -1));
        assertEquals(previousMonth, text(detail, R.id.current_date_view));
        assertTrue(texts(detail).contains("7.00"));
        assertTrue(detail.findViewById(R.id.next_month_button).isEnabled());

        // The summary opened from the detail screen keeps the period stepped to there.
        SummaryActivity summary = open(detail, R.id.summary_button);
        assertEquals(previousMonth, text(summary, R.id.current_date_view));
        assertTrue(drawn(summary.findViewById(R.id.detail_summary_chart)).texts.contains("7.00"));
        summary.findViewById(R.id.next_month_button).performClick();
        // The current month ends the day before the first of the next month.
        Date monthEnd = shift(shift(monthStart, Calendar.MONTH, 1), Calendar.DAY_OF_MONTH, -1);
        assertEquals(period(monthStart, monthEnd), text(summary, R.id.current_date_view));
        List<String> now = drawn(summary.findViewById(R.id.detail_summary_chart)).texts;
        assertTrue(now.contains("3.00"));
        assertFalse(now.contains("7.00"));
    }

    @Test
    public void periodIsPickedInRangeActivity() throws Exception {
        Activity main = start();
        Date monthStart = new Date(app.getStartDate().getTime());
        DetailActivity detail = open(main, R.id.detail_button);
        detail.findViewById(R.id.range_button).performClick();
        // The range button starts RangeActivity for a result. The request is taken from the shadow
        // and started by hand, because Robolectric does not launch started activities itself.
        Intent request = shadowOf(detail).getNextStartedActivity();
        RangeActivity range = Screens.start(request);
        Spinner spinner = range.findViewById(R.id.quick_select_date_spinner);
        // Position 8 is selected when the screen opens.
        assertEquals(8, spinner.getSelectedItemPosition());
        spinner.setSelection(3);   // last month
        Screens.idle();
        range.findViewById(R.id.save_button).performClick();
        assertTrue(range.isFinishing());
        // The result is handed back to the detail screen by hand, after which it shows the
        // previous month and the application has switched to month steps.
        shadowOf(detail).receiveResult(request, shadowOf(range).getResultCode(), null);
        assertEquals(period(shift(monthStart, Calendar.MONTH, -1),
                shift(monthStart, Calendar.DAY_OF_MONTH, -1)), text(detail, R.id.current_date_view));
        assertEquals(RangeSwitchMode.MONTH, app.getSwitchMode());

        RangeActivity custom = open(detail, R.id.current_date_view);
        TextView end = custom.findViewById(R.id.end_date_edit_text);
        // A touch on the end date field shows the date picker, and the date chosen in it is
        // written into that field.
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePicker picker = custom.findViewById(R.id.range_date_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.updateDate(2020, 0, 1);
        assertEquals("2020-01-01", end.getText().toString());
        Screens.idle();
        custom.findViewById(R.id.save_button).performClick();
        // An end date of 2020-01-01 falls before the start of the chosen month, so saving is
        // refused with a toast and the screen stays open.
        assertEquals(custom.getString(R.string.range_date_error), toast());
        assertFalse(custom.isFinishing());
    }

    // ----- helpers -----

    private Activity start() throws Exception {
        // Must run first in each test, because it sets app and car for the other helpers.
        Activity main = Screens.launch();
        app = (CarKeeperApplication) main.getApplication();
        car = app.getCarHelper().getDefaultCar();
        return main;
    }

    /**
     * The result is cast to whatever type the caller assigns it to, so a different activity fails
     * with a ClassCastException at the call site.
     */
    private static <T extends Activity> T open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        return Screens.next(from);
    }

    private void fill(int daysAgo, int mileage, double litres) {
        fill(app, daysAgo, mileage, litres);
    }

    /** A full fill at 5 a litre on the default car, the previous fill recorded. */
    static void fill(CarKeeperApplication app, int daysAgo, int mileage, double litres) {
        FuelConsumption con = StatisticsRulesTest.full(mileage, litres);
        con.setOccur(daysFromToday(-daysAgo));
        add(con, app.getCarHelper().getDefaultCar());
    }

    /**
     * Built the way the screens print a period, e.g. 2025-02-01 to 2025-02-28.
     */
    private static String period(Date start, Date end) {
        return format(start) + " to " + format(end);
    }

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /**
     * Row is an index into the car dialog, in the order that dialog lists the cars.
     */
    private static void pickCar(Activity activity, int row) {
        clickMenu(activity, R.string.change_car);
        chooseInDialog(row);
    }

    /** Builds the options menu as the activity does and selects the item with this title. */
    private static void clickMenu(Activity activity, int title) {
        // Every item whose title matches is selected, and if none matches only the idle step runs.
        // contentEquals compares the String with the CharSequence title character by character.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        Screens.idle();
    }

    /** What a chart draws: its texts and the sweeps of its arcs. */
    private static class Drawn {
        /**
         * Texts are kept in drawing order, and sweeps in degrees in the order the arcs are drawn.
         */
        final List<String> texts = new ArrayList<String>();
        final List<Float> sweeps = new ArrayList<Float>();
    }

    private static Drawn drawn(View chart) {
        final Drawn drawn = new Drawn();
        // Only this drawText overload and drawArc with an oval are recorded, and nothing is drawn
        // for them. All other drawing reaches the 480 by 800 bitmap as usual.
        chart.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.texts.add(text);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                drawn.sweeps.add(sweep);
            }
        });
        return drawn;
    }
}
