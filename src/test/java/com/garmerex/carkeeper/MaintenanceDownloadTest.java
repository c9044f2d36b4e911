/*
 * Robolectric tests of downloading a car's maintenance schedule from the StubServer held as a
 * class rule. bind gives the default car a model and a catalogue style id and saves it. The tests
 * then open the maintenance overview with MaintenanceJobsTest.open, start a download from the
 * schedule screen or from the overview's record button, confirm the dialog and wait for the
 * downloaded toast. With the stub server, styles 111 and 112 get a schedule and 211 gets
 * not-found; results are read from the screens and, through stored(), from the saved car.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.MaintenanceJobsTest.model;
import static com.garmerex.carkeeper.MaintenanceJobsTest.open;
import static com.garmerex.carkeeper.MaintenanceJobsTest.value;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.message;
import static com.garmerex.carkeeper.Screens.press;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.TestData.format;
import static com.garmerex.carkeeper.TestData.shift;
import static com.garmerex.carkeeper.TestData.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The schedule downloaded from the stub server, from the schedule screen and from the overview. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceDownloadTest {

    /**
     * Started once for the class, and every download in these tests goes to it.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void downloadFromTheScheduleScreen() throws Exception {
        Activity main = Screens.launch();
        CarHelper cars = ((CarKeeperApplication) main.getApplication()).getCarHelper();
        Car car = bind(cars, 111);
        Activity overview = open(main);
        overview.findViewById(R.id.set_maintenance_button).performClick();
        Activity screen = Screens.next(overview);

        // The download button asks for confirmation before it requests anything.
        screen.findViewById(R.id.download_maintenance_button).performClick();
        assertEquals(screen.getString(R.string.set_maintenance_redownload_dialog_message), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The request runs in the background, so the test waits until the success toast appears.
        Screens.await(() -> screen.getString(R.string.maintenance_info_downloaded).equals(toast()));

        assertEquals("5000km/6months", value(screen, R.id.first_service_button));
        assertEquals("10000km/12months", value(screen, R.id.next_service_button));
        // The stored pair shows as a multiple of the later cycle: 4 × 10000 km and 4 × 12 months
        // give Every 40000km/48months.
        assertEquals("Every 40000km/48months", value(screen, R.id.fuel_filter_button));   // "3,4"
        JSONObject stored = stored().getCarById(car.getId()).getMaintenance();
        // The saved schedule has 17 keys, the same count the hand-set schedule reaches in
        // MaintenanceJobsTest.
        assertEquals(17, stored.length());
        assertEquals("3,4", stored.getString("fuel_filter"));
        assertEquals("5,6", stored.getString("power_steering_fluid"));
    }

    @Test
    public void downloadFromTheOverviewWhenTheCarHasNoSchedule() throws Exception {
        Activity main = Screens.launch();
        CarHelper cars = ((CarKeeperApplication) main.getApplication()).getCarHelper();
        Car car = bind(cars, 112);
        Activity overview = open(main);
        // The car is bound to 112 but has no schedule yet, so the overview says the maintenance
        // info is missing.
        assertEquals(overview.getString(R.string.maintenance_info_missing), text(overview, R.id.next_service_text_view));

        // Without a schedule, the record button offers a download instead of opening the table.
        overview.findViewById(R.id.record_button).performClick();
        assertEquals(overview.getString(R.string.maintenance_download_dialog_message), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> overview.getString(R.string.maintenance_info_downloaded).equals(toast()));

        // bind set the buy date 3 months back, so the first service of 5000 km and 6 months falls
        // on that date plus 6 months.
        String first = format(shift(car.getBuyDate(), Calendar.MONTH, 6));
        assertEquals("Next service at 5000 km on " + first, text(overview, R.id.next_service_text_view));
        // The schedule is on the car object that bind returned as well as in its saved row.
        assertEquals("3,4", car.getMaintenance().getString("break_fluid"));
        assertEquals(17, stored().getCarById(car.getId()).getMaintenance().length());
        // with a schedule, the table opens
        overview.findViewById(R.id.record_button).performClick();
        // Now that a schedule exists, the same button starts the table activity.
        assertEquals(MaintenanceRecordActivity.class.getName(),
                shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDownloadChecksTheCarTheBindingAndTheNetworkFirst() throws Exception {
        Activity main = Screens.launch();
        CarHelper cars = ((CarKeeperApplication) main.getApplication()).getCarHelper();
        // Here the default car has no model yet.
        Car car = cars.getDefaultCar();
        Activity overview = open(main);

        // no model yet: complete the car in EditCarActivity
        overview.findViewById(R.id.record_button).performClick();
        // With no model, the record button asks the user to complete the car's data.
        assertEquals(overview.getString(R.string.maintenance_finish_car_info_dialog_message), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the editor for this car, with its id passed in the intent.
        Intent edit = shadowOf(overview).getNextStartedActivity();
        assertEquals(EditCarActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(car.getId(), edit.getLongExtra(EditCarActivity.SELECT_CAR_ID_INTENT_EXTRA_NAME, 0));

        // a model typed by hand, not bound to the catalogue
        model(car, 3);
        // A model typed by hand and saved without a bound id makes the next-service button ask to
        // sync the car with the catalogue first.
        cars.updateCar(car);
        overview.findViewById(R.id.next_maintenance_button).performClick();
        assertEquals(overview.getString(R.string.maintenance_sync_car_info_dialog_message), message(dialog()));

        // a style the server has no schedule for
        bind(cars, 211);
        // Bound to 211, the download runs but the server has no schedule for it, so a not-found
        // toast appears and the schedule stays empty.
        overview.findViewById(R.id.record_button).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> overview.getString(R.string.response_code_not_found).equals(toast()));
        assertEquals(0, car.getMaintenance().length());

        // no network
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the record button asks about the network before making any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        overview.findViewById(R.id.record_button).performClick();
        assertEquals(overview.getString(R.string.network_confirm), message(dialog()));
    }

    /** Binds the default car to a catalogue style as EditCarActivity does after the pick. */
    private static Car bind(CarHelper cars, int styleId) {
        // Changes and saves the helper's default car, returning that object so tests can read its
        // id and buy date.
        Car car = cars.getDefaultCar();
        model(car, 3);
        car.setBoundServerId(styleId);
        cars.updateCar(car);
        return car;
    }
}
