/*
 * Robolectric tests of the maintenance screens: the overview, the schedule editor, the schedule
 * table and chart, booking by phone and recording a service. The instance helpers share state.
 * launch starts the main screen and must run first, filling app, cars and car with the default
 * car. prepare then gives that car a model bought three months ago, a schedule and a 2000 km
 * reading taken now, and saves it. open, model and value are static and also used by
 * MaintenanceDownloadTest, while cycle and item fill the schedule screen's dialogs and press their
 * positive button.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.message;
import static com.garmerex.carkeeper.Screens.press;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.TestData.ITEMS;
import static com.garmerex.carkeeper.TestData.addCar;
import static com.garmerex.carkeeper.TestData.daysFromToday;
import static com.garmerex.carkeeper.TestData.format;
import static com.garmerex.carkeeper.TestData.shift;
import static com.garmerex.carkeeper.TestData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.Retailer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The maintenance jobs, each from the main screen's maintenance button or the maintenance editor. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobsTest {

    /**
     * Set by launch; JUnit makes a new instance for each test, so each test calls launch before
     * using these fields.
     */
    CarKeeperApplication app;
    CarHelper cars;
    /**
     * The default car as launch read it; prepare and the tests change this object and save it
     * through cars.
     */
    Car car;

    @Test
    public void overviewFromTheMainScreenShowsTheCurrentCar() throws Exception {
        Activity main = launch();
        Date bought = prepare(schedule());
        // A past service 20 days ago at 1500 km that changed the engine oil, saved so that the
        // last-maintenance row shows its date and mileage.
        Maintenance last = new Maintenance(300, daysFromToday(-20));
        last.setCar(car);
        last.setMileage(1500);
        last.setItems(new ArrayList<String>(Arrays.asList("engine_oil")));
        app.getConsumptionHelper().addNewConsumption(last);

        Activity overview = open(main);
        // With first_service at 5000,6, the next service is at 5000 km, dated 6 months after the
        // buy date.
        String first = format(shift(bought, Calendar.MONTH, 6));
        assertEquals(car.getName(), text(overview, R.id.car_name_text_view));
        assertEquals("Next service at 5000 km on " + first, text(overview, R.id.next_service_text_view));
        // Engine oil (1,1) and oil filter (1,2) are due from the first service; air filter (2,2)
        // starts at the second, so it is not listed.
        assertEquals("5000km " + first + " EngineOil OilFilter", value(overview, R.id.next_maintenance_button));
        assertEquals(format(daysFromToday(-20)) + " 1500km", value(overview, R.id.last_maintenance_button));
        // The car name row joins brand, series and style.
        assertEquals("Aurora Glide Glide 1.6 Manual 2012", value(overview, R.id.car_name_button));
        assertEquals("2000km", value(overview, R.id.current_mileage_button));
        assertEquals(format(bought), value(overview, R.id.buy_date_button));
    }

    @Test
    public void overviewFromTheMaintenanceEditorShowsTheEditorsCar() throws Exception {
        Activity main = launch();
        Car van = addCar("Van");
        cars.setDefaultCar(van);           // the editor preselects the default car
        Utitily.setCurrentCar(app, car);   // the maintenance tab would show this one

        // The path runs from the main screen through the detail list and the category grid to the
        // consumption editor.
        main.findViewById(R.id.detail_button).performClick();
        Activity detail = Screens.next(main);
        detail.findViewById(R.id.add_record_button).performClick();
        Activity categories = Screens.next(detail);
        click((GridView) categories.findViewById(R.id.consumption_category_grid), 3);   // MAINTAINANCE
        Activity editor = Screens.next(categories);
        // The editor's car, Van, has no model, so the items button first asks the user to finish
        // the car's data.
        editor.findViewById(R.id.maintenance_items_button).performClick();
        AlertDialog dialog = dialog();
        assertEquals(editor.getString(R.string.consumption_maintenance_finish_dialog_message), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // Confirming opens the overview for the editor's car, passed by id in the intent, rather
        // than for the current car.
        Activity overview = Screens.next(editor);
        assertTrue(overview instanceof MaintenanceActivity);
        assertEquals(van.getId(), overview.getIntent().getLongExtra("com.garmerex.carkeeper.MaintenanceActivity.CarId", 0));
        assertEquals("Van", text(overview, R.id.car_name_text_view));
        assertEquals(overview.getString(R.string.maintenance_car_information_not_Complete),
                text(overview, R.id.next_service_text_view));
    }

    @Test
    public void updatingTheMileageMovesTheNextService() throws Exception {
        Activity main = launch();
        prepare(schedule());
        // A daily mileage together with a reading one day old makes the overview project the
        // mileage forward.
        car.setDailyMileage(50);
        car.setTotalMileageRecordTime(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        cars.updateCar(car);
        Activity overview = open(main);
        // 2050 today; 2950 km left at 50 a day: 59 days
        assertEquals("Next service at 5000 km on " + format(daysFromToday(59)), text(overview, R.id.next_service_text_view));

        overview.findViewById(R.id.current_mileage_button).performClick();
        // Confirming the mileage dialog with an empty field is refused with a toast and leaves the
        // mileage at 2000.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(overview.getString(R.string.maintenance_input_mileage_empty), toast());
        assertEquals(2000, car.getTotalMileage());

        overview.findViewById(R.id.current_mileage_button).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.input_mileage_edit_text)).setText("4000");
        // 4000 km counts as read today, so 1000 km remain at 50 a day, which is 20 days.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("4000km", value(overview, R.id.current_mileage_button));
        assertEquals("Next service at 5000 km on " + format(daysFromToday(20)), text(overview, R.id.next_service_text_view));

        Car stored = stored().getCarById(car.getId());
        assertEquals(4000, stored.getTotalMileage());
        // The record time is reset to now; comparing formatted dates checks only the day.
        assertEquals(format(new Date()), format(stored.getTotalMileageRecordTime()));
    }

    @Test
    public void bookingByPhoneKeepsTheNumberOnTheRetailerAndDials() throws Exception {
        Activity overview = open(launch());
        overview.findViewById(R.id.reservation_button).performClick();
        AlertDialog dialog = dialog();
        TextView retailerButton = (TextView) dialog.findViewById(R.id.input_retailer_button);
        // With no retailer set yet, booking opens a dialog whose retailer button shows the hint
        // text.
        assertEquals(overview.getString(R.string.retailer_value_hint), retailerButton.getText().toString());
        retailerButton.performClick();
        // The retailer button starts RetailerActivity for a result, and receiveResult feeds back a
        // chosen Retailer as that activity would.
        Intent pick = shadowOf(overview).getNextStartedActivityForResult().intent;
        assertEquals(RetailerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(overview).receiveResult(pick, Activity.RESULT_OK,
                new Intent(pick).putExtra(RetailerActivity.RETAILER_INTENT_EXTRA_NAME, new Retailer("City Garage")));
        assertEquals("City Garage", retailerButton.getText().toString());
        ((EditText) dialog.findViewById(R.id.input_phone_edit_text)).setText("5550100");
        // Confirming with a phone number dials it.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertDialled(overview, "tel:5550100");

        // the number is known now: the next booking dials at once
        ShadowAlertDialog.reset();
        // After the reset, a null latest dialog shows that the second booking opened no dialog and
        // dialled the saved number at once.
        overview.findViewById(R.id.reservation_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertDialled(overview, "tel:5550100");

        // Both the retailer and its phone number are saved on the car.
        Retailer stored = stored().getCarById(car.getId()).getRetailer();
        assertEquals("City Garage", stored.getName());
        assertEquals("5550100", stored.getAttribute(Retailer.TELEPHONE));
    }

    @Test
    public void theScheduleSetByHandIsSavedOnTheCar() throws Exception {
        Activity main = launch();
        // An empty schedule makes the overview say the info is missing and leaves every item
        // unset.
        Date bought = prepare(new JSONObject());
        Activity overview = open(main);
        assertEquals(overview.getString(R.string.maintenance_info_missing), text(overview, R.id.next_service_text_view));
        overview.findViewById(R.id.set_maintenance_button).performClick();
        Activity screen = Screens.next(overview);

        cycle(screen, R.id.first_service_button, "5000", "6");
        cycle(screen, R.id.second_service_button, "10000", "12");
        cycle(screen, R.id.next_service_button, "10000", "12");
        // Start 1 with spinner position 0 is stored as 1,1 and position 1 as 1,2, so the multiple
        // is the position plus one; against the later cycle of 10000 km and 12 months these show
        // as every 10000/12 and every 20000/24.
        press(item(screen, R.id.engine_oil_button, "1", 0), DialogInterface.BUTTON_POSITIVE);
        press(item(screen, R.id.oil_filter_button, "1", 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals("5000km/6months", value(screen, R.id.first_service_button));
        assertEquals("10000km/12months", value(screen, R.id.next_service_button));
        assertEquals("Every 10000km/12months", value(screen, R.id.engine_oil_button));
        assertEquals("Every 20000km/24months", value(screen, R.id.oil_filter_button));
        // An item never set, such as belt, shows the not-found text and is stored as 0,0.
        assertEquals(screen.getString(R.string.maintenance_item_con_not_find_from_next), value(screen, R.id.belt_button));

        // back on the overview, the next service is known
        screen.finish();
        ((MaintenanceActivity) overview).onRestart();
        ((MaintenanceActivity) overview).onStart();
        // Calling onRestart and onStart by hand makes the overview refresh as it would on return,
        // and it now finds the next service.
        assertEquals("Next service at 5000 km on " + format(shift(bought, Calendar.MONTH, 6)), text(overview, R.id.next_service_text_view));
        assertEquals("5000km " + format(shift(bought, Calendar.MONTH, 6)) + " EngineOil OilFilter", value(overview, R.id.next_maintenance_button));

        JSONObject stored = stored().getCarById(car.getId()).getMaintenance();
        // The saved schedule has 17 keys, with cycles stored as mileage,months and items as
        // start,multiple.
        assertEquals(17, stored.length());
        for (String[] pair : new String[][] {{"first_service", "5000,6"}, {"second_service", "10000,12"},
                {"next_service", "10000,12"}, {"engine_oil", "1,1"}, {"oil_filter", "1,2"}, {"belt", "0,0"}}) {
            assertEquals(pair[1], stored.getString(pair[0]));
        }
    }

    @Test
    public void theScheduleScreenTakesOnlyValuesInRange() throws Exception {
        Activity main = launch();
        prepare(new JSONObject());
        Activity overview = open(main);
        overview.findViewById(R.id.set_maintenance_button).performClick();
        Activity screen = Screens.next(overview);

        // items need the three cycles first
        ShadowAlertDialog.reset();
        // Before the three cycles exist, an item button only shows a toast; a null latest dialog
        // after the reset shows that no dialog opened.
        screen.findViewById(R.id.engine_oil_button).performClick();
        assertEquals("Set the first, second and later service cycles first", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String mileage = "The mileage must be between 2000 and 20000 km";
        String months = "The months must be between 1 and 24";
        // A mileage outside 2000..20000, an empty mileage, and months outside 1..24 are each
        // refused with their toast and leave the row empty.
        String[][] refused = {{"1999", "6", mileage}, {"20001", "6", mileage}, {"", "6", mileage},
                {"5000", "0", months}, {"5000", "25", months}};
        for (String[] values : refused) {
            cycle(screen, R.id.first_service_button, values[0], values[1]);
            assertEquals(values[2], toast());
            assertEquals("", value(screen, R.id.first_service_button));
        }
        // Both ends of each range are accepted.
        cycle(screen, R.id.first_service_button, "2000", "1");
        cycle(screen, R.id.second_service_button, "20000", "24");
        assertEquals("2000km/1months", value(screen, R.id.first_service_button));
        assertEquals("20000km/24months", value(screen, R.id.second_service_button));
        // not saved before all three cycles are set; Back asks first
        assertEquals(0, car.getMaintenance().length());
        // With only two cycles set, nothing is saved, and Back asks whether to save instead of
        // closing.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(screen.getString(R.string.save_maintenance_items_back_dialog_message), message(dialog()));
        assertTrue(!screen.isFinishing());

        // The third cycle completes the schedule, which is saved at once with its 17 keys.
        cycle(screen, R.id.next_service_button, "20000", "24");
        assertEquals(17, car.getMaintenance().length());

        String start = "The start must be between 1 and 24";
        // Starts of 0, 25 and empty are refused, and the item keeps 0,0.
        for (String value : new String[] {"0", "25", ""}) {
            press(item(screen, R.id.engine_oil_button, value, 0), DialogInterface.BUTTON_POSITIVE);
            assertEquals(start, toast());
            assertEquals("0,0", car.getMaintenance().getString("engine_oil"));
        }
        // 24 is the highest start accepted, stored as 24,1.
        press(item(screen, R.id.engine_oil_button, "24", 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals("24,1", car.getMaintenance().getString("engine_oil"));
        // "not needed" stores 0,0 again
        AlertDialog dialog = item(screen, R.id.engine_oil_button, "24", 0);
        ((CheckBox) dialog.findViewById(R.id.set_maintenance_item_cycle_can_not_find)).setChecked(true);
        // Ticking the not-needed box overrides the typed start and stores 0,0 again.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0,0", car.getMaintenance().getString("engine_oil"));
    }

    @Test
    public void theScheduleTableHasAColumnPerServicePoint() throws Exception {
        Activity overview = open(launch());
        // The schedule is saved after the overview opened, yet the table's 21 points come from it.
        prepare(schedule());
        overview.findViewById(R.id.record_button).performClick();
        Activity table = Screens.next(overview);
        assertTrue(table instanceof MaintenanceRecordActivity);
        // 21 points (5000, 10000, then every 10000 km up to 200000), 90 dp each
        float density = table.getResources().getDisplayMetrics().density;
        // Each point is 90 dp plus one unscaled pixel, and the total is cut to an int: at density
        // 1, 21 × 91 = 1911.
        assertEquals((int) (21 * (90 * density + 1)), table.findViewById(R.id.maintenance_chart).getMeasuredWidth());
    }

    @Test
    public void aTableWithNamesAndDataIsWideEnoughForBoth() throws Exception {
        Activity overview = open(launch());
        prepare(schedule());
        // MeasureSpec.UNSPECIFIED is 0, which as a whole spec means unspecified with size 0, so
        // the chart picks its own width.
        MaintenanceChart chart = new MaintenanceChart(overview, true, true);
        chart.setCar(car);
        chart.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // the name column of 100 dp, then the 21 points
        float density = overview.getResources().getDisplayMetrics().density;
        // At density 1 this is 101 + 1911 = 2012 pixels.
        assertEquals((int) (100 * density + 1 + 21 * (90 * density + 1)), chart.getMeasuredWidth());
    }

    @Test
    public void aRowsValueTakesTheGravitySetLater() throws Exception {
        Activity overview = open(launch());
        KeyValueButton row = (KeyValueButton) overview.findViewById(R.id.car_name_button);
        // The gravity is set after the row was laid out; child 1 is the value text, and the mask
        // drops the vertical bits before comparing.
        row.setValueGravity(Gravity.LEFT);
        assertEquals(Gravity.LEFT, ((TextView) row.getChildAt(1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void recordingTheNextServiceOpensTheEditorFilledIn() throws Exception {
        Activity main = launch();
        prepare(schedule());
        Activity overview = open(main);
        // With a schedule, the next-maintenance button opens the items list of 14 rows.
        overview.findViewById(R.id.next_maintenance_button).performClick();
        Activity items = Screens.next(overview);
        assertTrue(items instanceof MaintenanceItemsActivity);
        ListView list = (ListView) items.findViewById(R.id.maintenance_items_list);
        assertEquals(14, list.getCount());
        List<String> checked = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is a map whose isChecked entry marks an item as due, and row i is read as
            // ITEMS[i].
            if ((Boolean) ((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("isChecked")) {
                checked.add(ITEMS[i]);
            }
        }
        // The due items match those the overview listed for the next service.
        assertEquals(Arrays.asList("engine_oil", "oil_filter"), checked);

        // This button opens the consumption editor filled in with the due items, the service's
        // 5000 km and the car.
        items.findViewById(R.id.fix_maintenance_button).performClick();
        Activity editor = Screens.next(items);
        assertTrue(editor instanceof MaintenanceConsumptionActivity);
        assertEquals("EngineOil OilFilter", ((TextView) editor.findViewById(R.id.maintenance_items_button)).getText().toString());
        assertEquals("5000", ((EditText) editor.findViewById(R.id.mileage_edit_text)).getText().toString());
        assertEquals(car, ((Spinner) editor.findViewById(R.id.car_spinner)).getSelectedItem());
    }

    // --- helpers ---

    Activity launch() throws Exception {
        // Every test calls this before prepare or any use of the fields.
        Activity main = Screens.launch();
        app = (CarKeeperApplication) main.getApplication();
        cars = app.getCarHelper();
        car = cars.getDefaultCar();
        return main;
    }

    /** The default car: model, bought 3 months ago, the given schedule, 2000 km read now. */
    Date prepare(JSONObject schedule) {
        // The buy date is returned so tests can derive the due dates from it.
        Date bought = model(car, 3);
        car.setMaintenance(schedule);
        car.setTotalMileage(2000);
        // Read now, so no time has passed for the overview to add daily mileage, and it shows
        // 2000km.
        car.setTotalMileageRecordTime(new Date());
        cars.updateCar(car);
        return bought;
    }

    static Activity open(Activity main) throws Exception {
        // The main screen's maintenance button opens the overview for the current car.
        main.findViewById(R.id.maintenance_button).performClick();
        return Screens.next(main);
    }

    /** The model of style 111 bought the given months ago; returns the buy date. */
    static Date model(Car car, int monthsAgo) {
        car.setBrand("Aurora");
        car.setSeries("Glide");
        car.setStyle("Glide 1.6 Manual 2012");
        // Counted in calendar months back from today's date.
        Date bought = shift(daysFromToday(0), Calendar.MONTH, -monthsAgo);
        car.setBuyDate(bought);
        return bought;
    }

    /** 5000 km / 6 months, 10000 / 12, then every 10000 / 12; engine oil every service, oil filter every other. */
    static JSONObject schedule() throws Exception {
        // The three cycles come from TestData.schedule, and the item entries are added on top.
        JSONObject json = TestData.schedule("5000,6", "10000,12", "10000,12");
        json.put("engine_oil", "1,1");
        json.put("oil_filter", "1,2");
        json.put("air_filter", "2,2");
        return json;
    }

    /**
     * Opens a cycle dialog, fills its first two text fields with mileage and months, and confirms.
     */
    static void cycle(Activity screen, int button, String mileage, String month) {
        screen.findViewById(button).performClick();
        AlertDialog dialog = dialog();
        List<EditText> fields = new ArrayList<EditText>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        // The fields come in depth-first view order, so this relies on the mileage field being
        // placed before the months field.
        fields.get(0).setText(mileage);
        fields.get(1).setText(month);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens an item's dialog and fills in the start and the multiple (position in the list). */
    static AlertDialog item(Activity screen, int button, String start, int every) {
        // Clearing the not-needed box first lets the typed start count; every is the spinner
        // position, which the screen stores as the position plus one.
        screen.findViewById(button).performClick();
        AlertDialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.id.set_maintenance_item_cycle_can_not_find)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.set_maintenance_item_start)).setText(start);
        ((Spinner) dialog.findViewById(R.id.set_maintenance_item_next)).setSelection(every);
        return dialog;
    }

    /**
     * Visits a parent before its children, so fields come out in layout order; the loop condition
     * doubles as the ViewGroup check, so leaves recurse no further.
     */
    private static void collectEditTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectEditTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void assertDialled(Activity from, String uri) {
        // getNextStartedActivity takes the intent off the queue, so consecutive calls check
        // separate dials.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(uri, dial.getData().toString());
    }

    static String value(Activity activity, int id) {
        // Reads the value part of a KeyValueButton row, which is the text the tests compare.
        return ((KeyValueButton) activity.findViewById(id)).getValue();
    }
}
