/*
 * Checks the edge rules behind recording costs by driving real screens through the Screens helpers
 * on data seeded with TestData. The rules covered are: falling back to the default car when the
 * current one is removed, updating a retailer the helper no longer caches, the alert toast after a
 * failed delete, fuel fields that fill each other in, the quick-start grid after a removal, and a
 * day header dropped with its last record. Each test starts from the application and default car
 * held in the instance fields, then asserts on views, toasts and stored data.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.RecordsJobsTest.rows;
import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.confirmDialog;
import static com.garmerex.carkeeper.Screens.longClick;
import static com.garmerex.carkeeper.Screens.tap;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.Screens.type;
import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.addCar;
import static com.garmerex.carkeeper.TestData.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.carkeeper.data.Retailer;
import com.garmerex.carkeeper.data.RetailerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** The rules, branches and error paths the records jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordsRulesTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets these fields afresh from
     * whatever TestData.app() returns, and uses that app's default car.
     */
    private final CarKeeperApplication app = TestData.app();
    private final Car car = app.getCarHelper().getDefaultCar();

    /**
     * Opens the detail screen the way a user does, by tapping the main screen's detail button and
     * then starting the activity that tap requested, so the screen returned has gone through its
     * full setup.
     */
    private Activity detail() throws Exception {
        Activity main = Screens.launch();
        tap(main, R.id.detail_button);
        return Screens.next(main);
    }

    @Test
    public void deletedCurrentCarFallsBackToTheDefaultCar() throws Exception {
        // There are three cars: the default one with a 5 toll, Truck with a 9 toll, and Van, which
        // is made current and then removed. Only the 5 row may show, which proves the fallback is
        // the default car and not just any remaining car.
        Car van = addCar("Van");
        add(new Consumption(ConsumptionType.TOLL, 5, new Date()), car);
        add(new Consumption(ConsumptionType.TOLL, 9, new Date()), addCar("Truck"));
        Utitily.setCurrentCar(app, van);
        assertTrue(app.getCarHelper().removeCar(van));

        assertEquals(car, Utitily.getCurrentCar(app));
        ListView list = (ListView) detail().findViewById(R.id.group_list);
        // Index 0 is skipped because the detail list leads with a day header, as the last test
        // shows, so the rest must be exactly the 5.0 amount.
        assertEquals(Arrays.<Object>asList(5.0), rows(list).subList(1, list.getCount()));
    }

    @Test
    public void aRetailerMissingFromTheCacheIsStillUpdated() throws Exception {
        Retailer shell = new Retailer("Shell");
        app.getRetailerHelper().addNewRetailer(shell);
        // After the reset, updateRetailer must still reach storage for a retailer it no longer
        // holds. A fresh RetailerHelper on the same db adapter reads the flag from storage, not
        // from a cache.
        app.getRetailerHelper().reset();
        shell.setFavorite(true);

        assertTrue(app.getRetailerHelper().updateRetailer(shell));
        assertTrue(new RetailerHelper(app.getDbAdapter()).getRetailerByName("Shell").isFavorite());
    }

    @Test
    public void failedDeleteInTheEditorShowsTheAlertIconForTheShortDuration() throws Exception {
        add(new Consumption(ConsumptionType.PARKING, 12, at(2024, 3, 10, 12, 0)), car);
        Activity main = Screens.launch();
        click((ListView) main.findViewById(R.id.last_record_list), 1);
        ConsumptionActivity editor = Screens.next(main);
        // Clearing the db adapter after the editor has opened on row 1, the only record, is what
        // makes the later delete fail.
        app.getDbAdapter().clear();

        tap(editor, R.id.delete_button);
        confirmDialog();
        // The failure toast must be short and centred and carry a custom view whose first child is
        // an image, and the editor must stay open.
        Toast shown = ShadowToast.getLatestToast();
        assertEquals(editor.getString(R.string.cansumption_dialog_deleted_fail), toast());
        assertEquals(Toast.LENGTH_SHORT, shown.getDuration());
        assertEquals(Gravity.CENTER, shown.getGravity());
        assertTrue(((ViewGroup) shown.getView()).getChildAt(0) instanceof ImageView);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void fuelFieldsCompleteEachOtherAndAFillNeverLowersTheCarMileage() throws Exception {
        Activity fuel = Screens.start(new Intent(app, FuelConsumptionActivity.class));
        // Each requestFocus moves focus as a user would, and the missing field is filled when
        // focus moves on. Price 8 and volume 12.5 give an amount of 8 × 12.5 = 100.00. With amount
        // 120 and the price kept at 8, the volume becomes 120 / 8 = 15.00.
        fuel.findViewById(R.id.fule_price_edit_Text).requestFocus();
        type(fuel, R.id.fule_price_edit_Text, "8");
        fuel.findViewById(R.id.fule_volume_edit_Text).requestFocus();
        type(fuel, R.id.fule_volume_edit_Text, "12.5");
        fuel.findViewById(R.id.amount_edit_text).requestFocus();
        assertEquals("100.00", text(fuel, R.id.amount_edit_text));
        type(fuel, R.id.amount_edit_text, "120");
        fuel.findViewById(R.id.fule_price_edit_Text).requestFocus();
        assertEquals(Arrays.asList("15.00", "8.00"),
                Arrays.asList(text(fuel, R.id.fule_volume_edit_Text), text(fuel, R.id.fule_price_edit_Text)));

        // The car is stored at 2000 before a fill is saved at 1500. The fill keeps its own 1500
        // and gets volume 100 / 8 = 12.5, but the car's total mileage stays 2000.
        car.setTotalMileage(2000);
        app.getCarHelper().updateCar(car);
        fuel = Screens.start(new Intent(app, FuelConsumptionActivity.class));
        type(fuel, R.id.amount_edit_text, "100");
        type(fuel, R.id.fule_price_edit_Text, "8");
        type(fuel, R.id.mileage_edit_text, "1500");
        tap(fuel, R.id.save_button);
        FuelConsumption saved = (FuelConsumption) app.getConsumptionHelper().getLastConsumption(car);
        assertEquals(Arrays.asList(12.5, 8.0, 1500.0),
                Arrays.asList(saved.getVolume(), saved.getPrice(), (double) saved.getMileage()));
        assertEquals(2000, car.getTotalMileage());
    }

    @Test
    public void gridShowsTheFirstThreeStoredShortcutsAndMovesUpTheNextOnRemoval() throws Exception {
        // The setting names four types, while the grid shows an item -1 at position 0 followed by
        // the first three. Removing TAX at position 1, through dialog item 1 and confirm, rewrites
        // the setting, so REPAIR moves up to position 3.
        app.getConfig().setConfig(Config.QUICK_START, "TAX OTHER CLEANING REPAIR");
        Activity main = Screens.launch();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.quick_start_grid);
        assertEquals(Arrays.<Object>asList(-1, ConsumptionType.TAX, ConsumptionType.OTHER, ConsumptionType.CLEANING),
                Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1),
                        grid.getItemAtPosition(2), grid.getItemAtPosition(3)));

        longClick(grid, 1);
        chooseInDialog(1);
        confirmDialog();
        assertEquals("OTHER CLEANING REPAIR", app.getConfig().getConfig(Config.QUICK_START));
        assertEquals(ConsumptionType.REPAIR, grid.getItemAtPosition(3));
    }

    @Test
    public void deleteInTheDetailListDropsTheDayHeaderWithItsLastRecord() throws Exception {
        // Two records on different days within the March range give a header, an amount, a header,
        // an amount. Deleting the 1.0 on 10 March also drops its header, because no other record
        // shares that day. Deleting the last record hides the list, shows the message layout and
        // leaves the car with no records.
        add(new Consumption(ConsumptionType.PARKING, 1, at(2024, 3, 10, 12, 0)), car);
        add(new Consumption(ConsumptionType.TOLL, 2, at(2024, 3, 9, 12, 0)), car);
        app.setStartDate(at(2024, 3, 1, 0, 0));
        app.setEndDate(at(2024, 3, 31, 0, 0));
        Activity detail = detail();
        ListView list = (ListView) detail.findViewById(R.id.group_list);
        assertEquals(Arrays.<Object>asList("2024-03-10 Sunday", 1.0, "2024-03-09 Saturday", 2.0), rows(list));

        longClick(list, 1);
        chooseInDialog(1);
        confirmDialog();
        assertEquals(detail.getString(R.string.cansumption_dialog_deleted_success), toast());
        assertEquals(Arrays.<Object>asList("2024-03-09 Saturday", 2.0), rows(list));
        longClick(list, 1);
        chooseInDialog(1);
        confirmDialog();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.message_layout).getVisibility());
        assertEquals(0, app.getConsumptionHelper().getLastConsumptionRecord(car, 10).size());
    }
}
