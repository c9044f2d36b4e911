/*
 * Tests the record-keeping jobs by driving the real activities under Robolectric. Records and cars
 * are seeded through TestData into the application's helpers, then the main screen is launched.
 * From there, grid clicks, list clicks and dialog choices lead to editors, and saved results are
 * read back through ConsumptionHelper, CarHelper or Config. setUp fetches the helpers and the
 * default car before each test, and tests change that car and the stored data that later
 * assertions read. Grid and list positions are fixed indexes, so they depend on the quick-start
 * order, the category order and the day-header rows.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.confirmDialog;
import static com.garmerex.carkeeper.Screens.longClick;
import static com.garmerex.carkeeper.Screens.returnTo;
import static com.garmerex.carkeeper.Screens.startedClass;
import static com.garmerex.carkeeper.Screens.tap;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.Screens.type;
import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.addCar;
import static com.garmerex.carkeeper.TestData.at;
import static com.garmerex.carkeeper.TestData.format;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.Retailer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/** The records jobs, each run from the main screen through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    /**
     * Fields filled in setUp from the running application; car is its default car, which the main
     * list and the editors' car spinner start from.
     */
    private CarKeeperApplication app;
    private CarHelper cars;
    private ConsumptionHelper records;
    private Car car;

    @Before
    public void setUp() {
        app = (CarKeeperApplication) RuntimeEnvironment.getApplication();
        cars = app.getCarHelper();
        records = app.getConsumptionHelper();
        car = cars.getDefaultCar();
    }

    /**
     * Turns each list item into a plain value: a Consumption becomes its amount as a double, and
     * anything else, such as a day-header string, is kept. A list can then be compared with
     * something like ["2024-03-10 Sunday", 1.0, ...].
     */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            rows.add(row instanceof Consumption ? ((Consumption) row).getAmount() : row);
        }
        return rows;
    }

    @Test
    public void mainScreenListsTheNewestRecordsOfTheDefaultCarUnderDayHeaders() throws Exception {
        for (int i = 0; i < 12; i++) {
            // For i 0 to 5 the records fall on the 10th at 20:00 down to 15:00 with amounts 1 to
            // 6; for i 6 to 11 they fall on the 9th at the same hours with amounts 7 to 12.
            add(new Consumption(ConsumptionType.PARKING, i + 1, at(2024, 3, i < 6 ? 10 : 9, 20 - i % 6, 0)), car);
        }
        // A record for another car, which must not show on the default car's list.
        add(new Consumption(ConsumptionType.TOLL, 99, at(2024, 3, 11, 8, 0)), addCar("Van"));
        // Added and then removed, so although it is this car's newest record it must not appear.
        records.removeConsumption(add(new Consumption(ConsumptionType.TOLL, 98, at(2024, 3, 11, 9, 0)), car));

        Activity main = Screens.launch();
        ListView list = (ListView) main.findViewById(R.id.last_record_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.message_layout).getVisibility());
        // Only ten records appear, newest first under a header per day: 1 to 6 at 20:00 to 15:00
        // on the 10th, then 7 to 10 on the 9th, while 11 and 12 (16:00 and 15:00) are dropped.
        assertEquals(Arrays.<Object>asList("2024-03-10 Sunday", 1.0, 2.0, 3.0, 4.0, 5.0, 6.0,
                "2024-03-09 Saturday", 7.0, 8.0, 9.0, 10.0), rows(list));
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        // The row views show the category label, the amount with two decimals and the time as
        // HH:mm.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2024-03-10 Sunday", "Parking", "1.00", "20:00")));
    }

    @Test
    public void quickStartShortcutsOpenTheirEditorsAndAreAddedAndRemoved() throws Exception {
        Activity main = Screens.launch();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.quick_start_grid);
        // With the default shortcuts, slot 1 opens the fuel editor and slot 2 opens the plain
        // editor with PARKING passed under the "ConsumptionType" extra.
        click(grid, 1);
        assertEquals(FuelConsumptionActivity.class.getName(), startedClass(main));
        click(grid, 2);
        Intent parking = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsumptionActivity.class.getName(), parking.getComponent().getClassName());
        assertEquals(ConsumptionType.PARKING, parking.getSerializableExtra("ConsumptionType"));

        // Long-clicking a shortcut and choosing option 1, then confirming, removes it: the config
        // keeps "FUEL PARKING" and slot 3 now holds the integer 0.
        longClick(grid, 3);
        chooseInDialog(1);
        confirmDialog();
        assertEquals("FUEL PARKING", app.getConfig().getConfig(Config.QUICK_START));
        assertEquals(0, grid.getItemAtPosition(3));

        // The emptied slot opens the category chooser, which offers 9 types starting with Toll;
        // choosing row 1 appends MAINTAINANCE to the space-separated config value.
        click(grid, 3);
        SelectCategoryActivity select = Screens.next(main);
        ListView offered = (ListView) select.findViewById(R.id.category_items_list);
        assertEquals(9, offered.getCount());
        assertEquals("Toll", ((Map<?, ?>) offered.getItemAtPosition(0)).get("text"));
        click(offered, 1);
        returnTo(main, select);
        assertEquals("FUEL PARKING MAINTAINANCE", app.getConfig().getConfig(Config.QUICK_START));
        assertTrue(Screens.texts(grid).contains("Maintenance"));
        click(grid, 3);
        assertEquals(MaintenanceConsumptionActivity.class.getName(), startedClass(main));

        // Option 0 of the long-click dialog opens the shortcut's editor, the same as a plain
        // click.
        longClick(grid, 1);
        chooseInDialog(0);
        assertEquals(FuelConsumptionActivity.class.getName(), startedClass(main));
    }

    @Test
    public void categoryGridFromTheMainScreenAndTheDetailScreenOpensTheEditorOfTheType() throws Exception {
        Activity main = Screens.launch();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.quick_start_grid);
        // Slot 0 opens the full grid of 11 categories; cell 9 is TAX, and the grid screen finishes
        // once it has started the editor.
        click(grid, 0);
        ConsumptionCategoryActivity categories = Screens.next(main);
        AdapterView<?> cells = (AdapterView<?>) categories.findViewById(R.id.consumption_category_grid);
        assertEquals(11, cells.getCount());
        click(cells, 9);
        Intent tax = shadowOf(categories).getNextStartedActivity();
        assertEquals(ConsumptionActivity.class.getName(), tax.getComponent().getClassName());
        assertEquals(ConsumptionType.TAX, tax.getSerializableExtra("ConsumptionType"));
        assertTrue(categories.isFinishing());

        // The detail screen's add button opens the same category grid, where cell 0 starts the
        // fuel editor.
        tap(main, R.id.detail_button);
        DetailActivity detail = Screens.next(main);
        tap(detail, R.id.add_record_button);
        categories = Screens.next(detail);
        click((AdapterView<?>) categories.findViewById(R.id.consumption_category_grid), 0);
        assertEquals(FuelConsumptionActivity.class.getName(), startedClass(categories));
    }

    @Test
    public void expenseIsSavedWithAmountDateTimeCarRetailerAndMemo() throws Exception {
        Car van = addCar("Van");
        Activity main = Screens.launch();
        click((AdapterView<?>) main.findViewById(R.id.quick_start_grid), 2);
        ConsumptionActivity editor = Screens.next(main);
        assertEquals("New Parking", editor.getTitle().toString());
        Spinner carSpinner = (Spinner) editor.findViewById(R.id.car_spinner);
        // The car spinner starts on the default car, and saving with no amount only toasts and
        // keeps the editor open.
        assertEquals(car, carSpinner.getSelectedItem());

        tap(editor, R.id.save_button);
        assertEquals(editor.getString(R.string.consumption_missing_amount), toast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.amount_edit_text, "12.5");
        tap(editor, R.id.occur_date_button);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 here is March, which the button shows as
        // 2024-03-05.
        date.updateDate(2024, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        tap(editor, R.id.occur_time_button);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Selecting the van by its index in the car list makes it own the record, so it is read
        // back with getLastConsumption(van).
        carSpinner.setSelection(cars.getCars().indexOf(van));

        tap(editor, R.id.retailer_button);
        RetailerActivity retailers = Screens.next(editor);
        // A retailer named in the retailer screen is stored on save; the record then holds it with
        // a positive id and a frequency of 1.
        type(retailers, R.id.new_retailer_eit_text, "City Garage");
        tap(retailers, R.id.save_button);
        returnTo(editor, retailers);
        tap(editor, R.id.memo_button);
        EditMemoActivity memo = Screens.next(editor);
        // The memo is trimmed, so the button and the record show "weekly pass".
        type(memo, R.id.memo_edit_text, "  weekly pass ");
        tap(memo, R.id.save_button);
        returnTo(editor, memo);

        assertEquals(Arrays.asList("2024-03-05", "14:30", "City Garage", "weekly pass"),
                Arrays.asList(text(editor, R.id.occur_date_button), text(editor, R.id.occur_time_button),
                        text(editor, R.id.retailer_button), text(editor, R.id.memo_button)));
        tap(editor, R.id.save_button);
        assertEquals(editor.getString(R.string.consumption_save_success), toast());
        assertTrue(editor.isFinishing());

        Consumption saved = records.getLastConsumption(van);
        assertEquals(ConsumptionType.PARKING, saved.getType());
        assertEquals(12.5, saved.getAmount(), 0);
        assertEquals(at(2024, 3, 5, 14, 30), saved.getOccur());
        assertEquals("weekly pass", saved.getMemo());
        assertEquals("City Garage", saved.getRetailer().getName());
        assertTrue(saved.getRetailer().getId() > 0);
        assertEquals(1, saved.getRetailer().getFrequency());
    }

    @Test
    public void fuelFillDerivesTheVolumeKeepsTypeAndPriceAndRaisesTheCarMileage() throws Exception {
        GregorianCalendar tenDaysAgo = new GregorianCalendar();
        tenDaysAgo.set(Calendar.SECOND, 0);
        tenDaysAgo.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds are zeroed and 240 hours taken away, so the first fill is
        // exactly ten days ago at a whole minute.
        tenDaysAgo.add(Calendar.HOUR_OF_DAY, -240);
        FuelConsumption first = new FuelConsumption(280, tenDaysAgo.getTime());
        first.setMileage(1000);
        first.setVolume(40);
        first.setPrice(7);
        first.setFull(true);
        add(first, car);

        Activity main = Screens.launch();
        click((AdapterView<?>) main.findViewById(R.id.quick_start_grid), 1);
        FuelConsumptionActivity fuel = Screens.next(main);
        assertEquals("New Fuel", fuel.getTitle().toString());
        type(fuel, R.id.amount_edit_text, "300");
        // Focus moves to price before typing and then to volume, and the volume is worked out on
        // that focus change: 300 / 7.5 = 40.00.
        fuel.findViewById(R.id.fule_price_edit_Text).requestFocus();
        type(fuel, R.id.fule_price_edit_Text, "7.5");
        fuel.findViewById(R.id.fule_volume_edit_Text).requestFocus();
        assertEquals("40.00", text(fuel, R.id.fule_volume_edit_Text));
        type(fuel, R.id.mileage_edit_text, "1500");
        ((CheckBox) fuel.findViewById(R.id.is_full_checkbox)).setChecked(true);
        ((Spinner) fuel.findViewById(R.id.fuel_spinner)).setSelection(3);
        tap(fuel, R.id.save_button);
        assertEquals(fuel.getString(R.string.consumption_save_success), toast());

        FuelConsumption saved = (FuelConsumption) records.getLastConsumption(car);
        assertEquals(Arrays.asList(300.0, 7.5, 40.0, 1500.0, 100.0),
                Arrays.asList(saved.getAmount(), saved.getPrice(), saved.getVolume(),
                        (double) saved.getMileage(), (double) saved.getFuel()));
        // The new fill is full, counts as the last recorded one and is not empty.
        assertTrue(saved.isFull() && saved.isLastRecorded() && !saved.isEmpty());
        assertEquals("100", app.getConfig().getConfig(Config.FUEL_TYPE));
        assertEquals("7.5", app.getConfig().getConfig(Config.FUEL_PRICE));
        // The car's mileage record time moves to the new fill's time.
        assertEquals(saved.getOccur(), car.getTotalMileageRecordTime());
        // Calling onStart again refreshes the main list, whose row 1, after the day header, is the
        // new 300 record.
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(main);
        assertEquals(300.0, rows((ListView) main.findViewById(R.id.last_record_list)).get(1));

        click((AdapterView<?>) main.findViewById(R.id.quick_start_grid), 1);
        FuelConsumptionActivity next = Screens.next(main);
        // The next fuel editor starts from the remembered fuel type position and price.
        assertEquals(3, ((Spinner) next.findViewById(R.id.fuel_spinner)).getSelectedItemPosition());
        assertEquals("7.5", text(next, R.id.fule_price_edit_Text));
        app.reloadData();
        Car stored = app.getCarHelper().getDefaultCar();
        // After a reload the car's total is 1500, and its daily mileage is (1500 − 1000) km over
        // 10 days = 50.
        assertEquals(Arrays.asList(1500.0, 50.0),
                Arrays.asList((double) stored.getTotalMileage(), (double) stored.getDailyMileage()));
    }

    @Test
    public void maintenanceRecordIsSavedWithItemsOfTheCarSchedule() throws Exception {
        // The car needs a maintenance schedule before the items screen can list what is due;
        // updateCar stores it.
        car.setMaintenance(MaintenanceJobsTest.schedule());
        cars.updateCar(car);
        Activity main = Screens.launch();
        click((AdapterView<?>) main.findViewById(R.id.quick_start_grid), 0);
        ConsumptionCategoryActivity categories = Screens.next(main);
        // Category cell 3 opens the maintenance editor, whose items button shows the empty text
        // until items are picked.
        click((AdapterView<?>) categories.findViewById(R.id.consumption_category_grid), 3);
        MaintenanceConsumptionActivity editor = Screens.next(categories);
        assertEquals(editor.getString(R.string.maintenance_items_empty), text(editor, R.id.maintenance_items_button));
        tap(editor, R.id.maintenance_items_button);
        MaintenanceItemsActivity items = Screens.next(editor);
        // Setting the calling activity lets the items screen hand its result back to the editor
        // when fixed.
        shadowOf(items).setCallingActivity(editor.getComponentName());
        ListView list = (ListView) items.findViewById(R.id.maintenance_items_list);
        assertEquals(14, list.getCount());
        // Rows show their next-due interval, or a "cannot find" text when none can be derived, as
        // for row 5.
        assertEquals("10000km / 12months", ((Map<?, ?>) list.getItemAtPosition(0)).get("next"));
        assertEquals(items.getString(R.string.maintenance_item_con_not_find_from_next),
                ((Map<?, ?>) list.getItemAtPosition(5)).get("next"));
        click(list, 0);
        click(list, 1);
        tap(items, R.id.fix_maintenance_button);
        returnTo(editor, items);
        // Picking rows 0 and 1 shows EngineOil and OilFilter; the record stores them as engine_oil
        // and oil_filter.
        assertEquals("EngineOil OilFilter", text(editor, R.id.maintenance_items_button));

        type(editor, R.id.mileage_edit_text, "5000");
        // An amount of only spaces counts as missing, and mileage is required as well; each
        // failure toasts and keeps the editor open.
        type(editor, R.id.amount_edit_text, "  ");
        tap(editor, R.id.save_button);
        assertEquals(editor.getString(R.string.consumption_missing_amount), toast());
        type(editor, R.id.mileage_edit_text, "");
        type(editor, R.id.amount_edit_text, "80");
        tap(editor, R.id.save_button);
        assertEquals(editor.getString(R.string.consumption_missing_mileage), toast());
        assertFalse(editor.isFinishing());
        type(editor, R.id.mileage_edit_text, "5000");
        tap(editor, R.id.save_button);
        assertEquals(editor.getString(R.string.save_maintenance_success), toast());
        assertTrue(editor.isFinishing());

        Maintenance saved = (Maintenance) records.getLastConsumption(car);
        assertEquals(Arrays.asList(80.0, 5000.0), Arrays.asList(saved.getAmount(), (double) saved.getMileage()));
        assertEquals(Arrays.asList("engine_oil", "oil_filter"), saved.getItems());
        // Saving raises the total mileage on the very car object held by the test to the record's
        // 5000.
        assertEquals(5000, car.getTotalMileage());
    }

    @Test
    public void retailerIsChosenStarredOrClearedAndTheMemoCountsItsCharacters() throws Exception {
        Retailer shell = new Retailer("Shell");
        app.getRetailerHelper().addNewRetailer(shell);
        app.getRetailerHelper().addNewRetailer(new Retailer("Esso"));
        Activity main = Screens.launch();
        // With the default shortcuts, slot 3 opens the plain editor used here for the retailer and
        // memo checks.
        click((AdapterView<?>) main.findViewById(R.id.quick_start_grid), 3);
        ConsumptionActivity editor = Screens.next(main);

        tap(editor, R.id.retailer_button);
        RetailerActivity retailers = Screens.next(editor);
        // Saving with no retailer name returns to the editor, which shows the missing-name text on
        // the button.
        tap(retailers, R.id.save_button);
        returnTo(editor, retailers);
        assertEquals(editor.getString(R.string.retailer_missing_name), text(editor, R.id.retailer_button));

        tap(editor, R.id.retailer_button);
        retailers = Screens.next(editor);
        ListView list = (ListView) retailers.findViewById(R.id.retailer_list);
        assertEquals(2, list.getCount());
        // The row order of the two retailers is not fixed, so Esso's position is looked up first.
        int esso = ((Retailer) list.getItemAtPosition(0)).getName().equals("Esso") ? 0 : 1;
        ImageView star = (ImageView) list.getChildAt(esso).findViewById(R.id.retailer_item_fav_image);
        // Tapping the star shows the list_start drawable at once, and Esso reads back as a
        // favourite after a reload.
        star.performClick();
        assertEquals(R.drawable.list_start, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The other row, Shell, is chosen; saving the record makes Shell's frequency 1.
        click(list, 1 - esso);
        returnTo(editor, retailers);
        assertEquals("Shell", text(editor, R.id.retailer_button));

        tap(editor, R.id.memo_button);
        EditMemoActivity memo = Screens.next(editor);
        assertEquals("100", text(memo, R.id.remnant_char_text));
        type(memo, R.id.memo_edit_text, "full tank ");
        // The counter starts at 100 and counts the trailing space, so "full tank " leaves 90; the
        // saved memo is trimmed.
        assertEquals("90", text(memo, R.id.remnant_char_text));
        tap(memo, R.id.save_button);
        returnTo(editor, memo);
        assertEquals("full tank", text(editor, R.id.memo_button));

        type(editor, R.id.amount_edit_text, "5");
        tap(editor, R.id.save_button);
        Consumption saved = records.getLastConsumption(car);
        assertEquals(shell.getId(), saved.getRetailer().getId());
        assertEquals("full tank", saved.getMemo());
        app.reloadData();
        assertTrue(app.getRetailerHelper().getRetailerByName("Esso").isFavorite());
        assertEquals(1, app.getRetailerHelper().getRetailerByName("Shell").getFrequency());
    }

    @Test
    public void recordOpensInItsEditorAndKeepsItsIdentityWhenChanged() throws Exception {
        Consumption parking = add(new Consumption(ConsumptionType.PARKING, 12, at(2024, 3, 10, 12, 0)), car);
        add(new FuelConsumption(300, at(2024, 3, 10, 11, 0)), car);
        Maintenance service = add(new Maintenance(80, at(2024, 3, 9, 10, 0)), car);
        Activity main = Screens.launch();
        ListView list = (ListView) main.findViewById(R.id.last_record_list);
        // Rows are: header, parking 12 at 12:00, fuel 300 at 11:00, header, maintenance 80 on the
        // 9th.
        assertEquals(Arrays.<Object>asList("2024-03-10 Sunday", 12.0, 300.0, "2024-03-09 Saturday", 80.0), rows(list));

        click(list, 2);
        assertEquals(FuelConsumptionActivity.class.getName(), startedClass(main));
        click(list, 4);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MaintenanceConsumptionActivity.class.getName(), opened.getComponent().getClassName());
        // Long-click option 0 opens the editor for the record's type and passes the record itself
        // under the editor-specific extra key.
        longClick(list, 4);
        chooseInDialog(0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MaintenanceConsumptionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(service, opened.getSerializableExtra("com.garmerex.carkeeper.MaintenanceConsumptionActivity.Consumption"));
        longClick(list, 2);
        chooseInDialog(0);
        assertEquals(FuelConsumptionActivity.class.getName(), startedClass(main));

        // Editing shows an "Edit" title, the amount with two decimals and a visible delete button.
        click(list, 1);
        ConsumptionActivity editor = Screens.next(main);
        assertEquals("Edit Parking", editor.getTitle().toString());
        assertEquals("12.00", text(editor, R.id.amount_edit_text));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.delete_button).getVisibility());
        type(editor, R.id.amount_edit_text, "15");
        tap(editor, R.id.save_button);
        Consumption changed = records.getLastConsumption(car);
        // Saving an edit updates the stored record in place: the id, uid and time are kept and the
        // count stays 3.
        assertEquals(parking.getId(), changed.getId());
        assertEquals(parking.getUid(), changed.getUid());
        assertEquals(15, changed.getAmount(), 0);
        assertEquals(at(2024, 3, 10, 12, 0), changed.getOccur());
        assertEquals(3, records.getLastConsumptionRecord(car, 10).size());

        // The app's date range is set to March 2024 so the detail list holds these records; its
        // row 4 is the maintenance record.
        app.setStartDate(at(2024, 3, 1, 0, 0));
        app.setEndDate(at(2024, 3, 31, 0, 0));
        tap(main, R.id.detail_button);
        DetailActivity detail = Screens.next(main);
        longClick((ListView) detail.findViewById(R.id.group_list), 4);
        chooseInDialog(0);
        assertEquals(MaintenanceConsumptionActivity.class.getName(), startedClass(detail));
    }

    @Test
    public void recordIsDeletedFromTheMainListOrFromItsEditor() throws Exception {
        add(new Consumption(ConsumptionType.PARKING, 12, at(2024, 3, 10, 12, 0)), car);
        add(new FuelConsumption(300, at(2024, 3, 10, 11, 0)), car);
        Activity main = Screens.launch();
        ListView list = (ListView) main.findViewById(R.id.last_record_list);

        click(list, 2);
        FuelConsumptionActivity editor = Screens.next(main);
        // Deleting from the editor takes a confirmation, then toasts, finishes the editor and
        // leaves one record.
        tap(editor, R.id.delete_button);
        confirmDialog();
        assertEquals(editor.getString(R.string.cansumption_dialog_deleted_success), toast());
        assertTrue(editor.isFinishing());
        assertEquals(1, records.getLastConsumptionRecord(car, 10).size());

        // The main screen is launched again so its list reflects the deletion.
        main = Screens.launch();
        list = (ListView) main.findViewById(R.id.last_record_list);
        assertEquals(Arrays.<Object>asList("2024-03-10 Sunday", 12.0), rows(list));
        longClick(list, 1);
        // Long-click option 1 deletes after confirmation; once no records are left, the list is
        // hidden and the message layout is shown.
        chooseInDialog(1);
        confirmDialog();
        assertEquals(main.getString(R.string.cansumption_dialog_deleted_success), toast());
        assertEquals(0, records.getLastConsumptionRecord(car, 10).size());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_layout).getVisibility());
    }

    @Test
    public void detailListsTheCurrentCarByPeriodAndChangesCar() throws Exception {
        Car van = addCar("Van");
        GregorianCalendar lastMonth = new GregorianCalendar();
        lastMonth.add(Calendar.MONTH, -1);
        // The tax record falls on the 15th of last month, outside the current period that holds
        // today's tolls.
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        add(new Consumption(ConsumptionType.TOLL, 5, new Date()), car);
        add(new Consumption(ConsumptionType.TAX, 300, lastMonth.getTime()), car);
        add(new Consumption(ConsumptionType.TOLL, 7, new Date()), van);
        // The app's period is read before launch so the date label can be checked against it.
        Date start = app.getStartDate();
        Date end = app.getEndDate();

        Activity main = Screens.launch();
        tap(main, R.id.detail_button);
        DetailActivity detail = Screens.next(main);
        ListView list = (ListView) detail.findViewById(R.id.group_list);
        assertEquals(5.0, rows(list).get(1));
        // A header and the default car's toll of 5 make two rows; the van's toll is not shown.
        assertEquals(2, list.getCount());
        assertEquals(format(start) + " to " + format(end), text(detail, R.id.current_date_view));
        assertTrue(detail.findViewById(R.id.last_month_button).isEnabled());
        // In the starting period, back is enabled and forward is disabled.
        assertFalse(detail.findViewById(R.id.next_month_button).isEnabled());

        // One step back shows the 300 tax record, disables back and enables forward.
        tap(detail, R.id.last_month_button);
        assertEquals(300.0, rows(list).get(1));
        assertFalse(detail.findViewById(R.id.last_month_button).isEnabled());
        assertTrue(detail.findViewById(R.id.next_month_button).isEnabled());
        click(list, 1);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConsumptionActivity.class.getName(), opened.getComponent().getClassName());

        // The first menu item opens a car chooser; picking the van makes it current, and with no
        // van records in that month the list is hidden.
        shadowOf(detail).clickMenuItem(Menu.FIRST);
        chooseInDialog(cars.getCars().indexOf(van));
        assertEquals(van, Utitily.getCurrentCar(app));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.message_layout).getVisibility());
        // Stepping forward again shows the van's toll of 7.
        tap(detail, R.id.next_month_button);
        assertEquals(7.0, rows(list).get(1));

        // The second menu item opens car management, and the range and summary buttons open their
        // screens.
        shadowOf(detail).clickMenuItem(Menu.FIRST + 1);
        assertEquals(ManageCarActivity.class.getName(), startedClass(detail));
        tap(detail, R.id.range_button);
        assertEquals(RangeActivity.class.getName(), startedClass(detail));
        tap(detail, R.id.summary_button);
        assertEquals(SummaryActivity.class.getName(), startedClass(detail));
    }

    @Test
    public void backOnTheMainScreenGoesHome() throws Exception {
        Activity main = Screens.launch();
        // Back on the main screen starts the home screen and does not finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
