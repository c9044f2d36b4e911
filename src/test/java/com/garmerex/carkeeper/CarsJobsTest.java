/*
 * Runs the car jobs C1 to C6 through the screens a user would use, with StubServer held as a class
 * rule for the whole class. openCars goes through MoreJobsTest's menu, then lays out the list so
 * its rows and icons can be read. TestData adds cars and records before a screen opens, and
 * stored() gives a CarHelper on which saved values are checked beside what the screen shows. c3c4
 * waits on the catalogue lists and the schedule with await, and c6 relaunches the main screen to
 * see the new default car's records.
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.Screens.await;
import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.click;
import static com.garmerex.carkeeper.Screens.confirmDialog;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.longClick;
import static com.garmerex.carkeeper.Screens.message;
import static com.garmerex.carkeeper.Screens.returnTo;
import static com.garmerex.carkeeper.Screens.toast;
import static com.garmerex.carkeeper.TestData.add;
import static com.garmerex.carkeeper.TestData.addCar;
import static com.garmerex.carkeeper.TestData.app;
import static com.garmerex.carkeeper.TestData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionType;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The car jobs C1-C6, each started from the main screen through More → Cars. */
@RunWith(RobolectricTestRunner.class)
public class CarsJobsTest {
    /**
     * One stub server serves every test in the class.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /** Main screen → More → the Cars row. */
    static ManageCarActivity openCars() throws Exception {
        ListActivity more = MoreJobsTest.moreMenu();
        // Row 0 of the More menu is the Cars row.
        click(more.getListView(), 0);
        ManageCarActivity cars = Screens.next(more);
        View root = cars.getWindow().getDecorView(); // rows exist once laid out
        // Measured and laid out at an exact 480 by 800, so the ListView creates the child rows
        // that icon reads.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return cars;
    }

    static int icon(ManageCarActivity cars, int row) {
        // getChildAt counts laid-out children, so row is an on-screen position.
        ImageView icon = (ImageView) cars.getListView().getChildAt(row).findViewById(R.id.manage_car_list_item_icon);
        // The resource id the icon drawable was loaded from, compared below with the car
        // drawables.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static List<String> rows(ManageCarActivity cars) {
        // Two texts per car: the name, then the "Spent" total.
        return Screens.texts(cars.getListView());
    }

    @Test
    public void c1ListsEachCarWithItsTotalAndMarksTheDefault() throws Exception {
        // Only Van gets a record, so the default "My car" shows 0.00 and Van shows 12.50, both
        // with two decimals.
        add(new Consumption(ConsumptionType.PARKING, 12.5, new Date()), addCar("Van"));
        ManageCarActivity cars = openCars();

        assertEquals(Arrays.asList("My car", "Spent: 0.00", "Van", "Spent: 12.50"), rows(cars));
        // The default car's row has the coloured icon and every other row the grey one.
        assertEquals(R.drawable.more_car, icon(cars, 0));
        assertEquals(R.drawable.more_car_gray, icon(cars, 1));
    }

    @Test
    public void c2AddsACarOnceNamedWithItsBuyDateAndRetailer() throws Exception {
        ManageCarActivity cars = openCars();
        cars.findViewById(R.id.add_car_button).performClick();
        EditCarActivity edit = Screens.next(cars);

        edit.findViewById(R.id.name_button).performClick();
        // A whitespace-only name is refused with a toast, and only the default car is stored.
        clickNameDialog("   ");
        assertEquals(edit.getString(R.string.edit_car_missing_name), toast());
        assertEquals(1, stored().getCars().size());

        edit.findViewById(R.id.buy_date_edit_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 is May and the button shows 2012-05-20.
        picker.updateDate(2012, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        edit.findViewById(R.id.retailer_button).performClick();
        RetailerActivity retailers = Screens.next(edit);
        ((EditText) retailers.findViewById(R.id.new_retailer_eit_text)).setText("North Garage");
        // Saves the typed retailer; returnTo brings the result back to the edit screen.
        retailers.findViewById(R.id.save_button).performClick();
        returnTo(edit, retailers);

        edit.findViewById(R.id.name_button).performClick();
        // The padded name is stored trimmed, as "Van".
        clickNameDialog("  Van  ");
        // Lets posted work finish before the screen and the store are checked.
        Screens.idle();

        // Label and value texts in order; "Model" has no value because nothing was chosen from the
        // catalogue.
        assertEquals(Arrays.asList("Name", "Van", "Model", "Bought", "2012-05-20", "Retailer", "North Garage"),
                Screens.texts((View) edit.findViewById(R.id.name_button).getParent()).subList(0, 7));
        Car van = stored().getCars().get(1);
        assertEquals("Van", van.getName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2012-05-20"), van.getBuyDate());
        assertEquals("North Garage", van.getRetailer().getName());
        // ServerId 0 in the car's addition JSON means no catalogue model is bound.
        assertEquals(0, new JSONObject(van.getAddition()).getInt("ServerId"));
    }

    static void clickNameDialog(String name) throws Exception {
        ((EditText) dialog().findViewById(R.id.input_car_name_edit_text)).setText(name);
        confirmDialog();
    }

    @Test
    public void c3c4EditsACarAndBindsTheModelChosenFromTheCatalogue() throws Exception {
        ManageCarActivity cars = openCars();
        // Row 0 is the default car.
        cars.getListView().performItemClick(null, 0, 0);
        EditCarActivity edit = Screens.next(cars);
        edit.findViewById(R.id.name_button).performClick();
        clickNameDialog("Family car");

        edit.findViewById(R.id.car_style_button).performClick();
        final SelectCarFromServerActivity select = Screens.next(edit);
        final ListView list = (ListView) select.findViewById(R.id.brand_list);
        // The brand list loads asynchronously, so the test waits for all four entries before
        // reading them.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("(A)Aurora", Screens.texts(list).get(0));

        // Picking a brand refills the same ListView with its series, so the test waits on the
        // adapter again.
        list.performItemClick(null, 0, 0);
        await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Glide", "Summit"), Screens.texts(list));

        list.performItemClick(null, 0, 0);
        await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Glide 1.6 Manual 2012", "Glide 1.8 Automatic 2012"), Screens.texts(list));
        // Position 1 is "Glide 1.8 Automatic 2012".
        list.performItemClick(null, 1, 1);
        returnTo(edit, select);
        final Car car = app().getCarHelper().getCars().get(0);
        // The schedule arrives after the style is chosen, so the test waits until the car's
        // maintenance JSON has keys.
        await(() -> car.getMaintenance().length() > 0);

        assertTrue(Screens.texts(edit.getWindow().getDecorView())
                .contains("Aurora Glide Glide 1.8 Automatic 2012"));
        // The sync alert is hidden once the car has a bound model.
        assertEquals(View.GONE, edit.findViewById(R.id.alert_sync_layout).getVisibility());
        Car saved = stored().getCars().get(0);
        assertEquals("Family car", saved.getName());
        // 112 is the server id bound from the chosen style.
        assertEquals(Arrays.asList("Aurora", "Glide", "Glide 1.8 Automatic 2012", 112),
                Arrays.asList(saved.getBrand(), saved.getSeries(), saved.getStyle(), saved.getBoundServerId()));
        assertEquals(17, saved.getMaintenance().length());
        // The schedule values are stored as strings and compared exactly.
        assertEquals("5000,6", saved.getMaintenance().getString("first_service"));
        assertEquals("3,4", saved.getMaintenance().getString("transmission_fluid"));
    }

    @Test
    public void c5DeletesACarWithItsRecordsAndPassesTheDefaultOn() throws Exception {
        // One toll record on the default car, which is the car this test deletes.
        add(new Consumption(ConsumptionType.TOLL, 7, new Date()), app().getCarHelper().getDefaultCar());
        Car van = addCar("Van");
        ManageCarActivity cars = openCars();

        // Long click on row 0, the default car, then menu item 1, delete.
        longClick(cars.getListView(), 0);
        chooseInDialog(1);
        // The confirmation names how many records go with the car, here 1.
        assertEquals("Delete this car? Its 1 records are deleted too.", message(dialog()));
        confirmDialog();

        assertEquals(cars.getString(R.string.mange_car_dialog_deleted_success), toast());
        assertEquals(Arrays.asList("Van", "Spent: 0.00"), rows(cars));
        CarHelper stored = stored();
        // Only Van is left, and it becomes the default car.
        assertEquals(Arrays.asList(van.getUid()), Arrays.asList(stored.getCars().get(0).getUid()));
        assertEquals(van.getUid(), stored.getDefaultCar().getUid());
        // The deleted car's record is gone, so no consumptions remain at all.
        assertEquals(0, app().getConsumptionHelper().allConsumptionCount());
    }

    @Test
    public void c6SetsTheDefaultCarWhoseRecordsTheMainScreenThenLists() throws Exception {
        add(new Consumption(ConsumptionType.PARKING, 12.5, new Date()), addCar("Van"));
        ManageCarActivity cars = openCars();

        // Long click on Van's row, then menu item 2 makes it the default.
        longClick(cars.getListView(), 1);
        chooseInDialog(2);
        assertEquals(R.drawable.more_car_gray, icon(cars, 0));
        assertEquals(R.drawable.more_car, icon(cars, 1));
        assertEquals("Van", stored().getDefaultCar().getName());

        // A relaunched main screen lists the new default car's 12.50 record instead of the no-data
        // text.
        Activity main = Screens.launch();
        List<String> texts = Screens.texts(main.findViewById(R.id.last_record_list));
        assertTrue(texts.toString(), texts.contains("12.50"));
        assertFalse(texts.contains(main.getString(R.string.detail_no_data)));
    }
}
