package com.garmerex.carkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The car jobs C1-C6, each started from the main screen through More → Cars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarsJobsTest {
    @ClassRule
    public static StubServer server = new StubServer();

    private static CarKeeperApplication app() {
        return (CarKeeperApplication) RuntimeEnvironment.getApplication();
    }

    /** Main screen → More → the Cars row. */
    static ManageCarActivity openCars() throws Exception {
        Activity main = Screens.launch();
        main.findViewById(R.id.more_button).performClick();
        MoreActivity more = Screens.next(main);
        more.getListView().performItemClick(null, 0, 0);
        ManageCarActivity cars = Screens.next(more);
        View root = cars.getWindow().getDecorView(); // rows exist once laid out
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return cars;
    }

    static Car addCar(String name, double spent) {
        Car car = new Car(name);
        app().getCarHelper().addNewCar(car);
        if (spent > 0) {
            Consumption c = new Consumption(ConsumptionType.PARKING, spent, new Date());
            c.setCar(car);
            app().getConsumptionHelper().addNewConsumption(c);
        }
        return car;
    }

    static int icon(ManageCarActivity cars, int row) {
        ImageView icon = (ImageView) cars.getListView().getChildAt(row).findViewById(R.id.manage_car_list_item_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static List<String> rows(ManageCarActivity cars) {
        return Screens.texts(cars.getListView());
    }

    static void longPress(ManageCarActivity cars, int position) {
        ListView list = cars.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Screens.idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            Screens.idle();
        }
    }

    /** Draws a dialog's window into target/screens/name.png, as Screens.shot does an activity's. */
    static void shot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 440, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(440, root.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return Screens.texts(view).get(0);
    }

    /** Stored cars as a fresh load from the database sees them. */
    static CarHelper stored() {
        return new CarHelper(app().getDbAdapter(), app().getConfig(), app().getRetailerHelper());
    }

    @Test
    public void c1ListsEachCarWithItsTotalAndMarksTheDefault() throws Exception {
        addCar("Van", 12.5);
        ManageCarActivity cars = openCars();
        Screens.shot(cars, "cars_list");

        assertEquals(Arrays.asList("My car", "Spent: 0.00", "Van", "Spent: 12.50"), rows(cars));
        assertEquals(R.drawable.more_car, icon(cars, 0));
        assertEquals(R.drawable.more_car_gray, icon(cars, 1));
    }

    @Test
    public void c2AddsACarOnceNamedWithItsBuyDateAndRetailer() throws Exception {
        ManageCarActivity cars = openCars();
        cars.findViewById(R.id.add_car_button).performClick();
        EditCarActivity edit = Screens.next(cars);

        edit.findViewById(R.id.name_button).performClick();
        clickNameDialog("   ");
        assertEquals(edit.getString(R.string.edit_car_missing_name), toastText());
        assertEquals(1, stored().getCars().size());

        edit.findViewById(R.id.buy_date_edit_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2012, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        edit.findViewById(R.id.retailer_button).performClick();
        Intent request = shadowOf(edit).peekNextStartedActivity();
        RetailerActivity retailers = Screens.next(edit);
        ((EditText) retailers.findViewById(R.id.new_retailer_eit_text)).setText("North Garage");
        retailers.findViewById(R.id.save_button).performClick();
        shadowOf(edit).receiveResult(request,
                shadowOf(retailers).getResultCode(), shadowOf(retailers).getResultIntent());

        edit.findViewById(R.id.name_button).performClick();
        clickNameDialog("  Van  ");
        Screens.idle();
        Screens.shot(edit, "cars_edit");

        assertEquals(Arrays.asList("Name", "Van", "Model", "Bought", "2012-05-20", "Retailer", "North Garage"),
                Screens.texts((View) edit.findViewById(R.id.name_button).getParent()).subList(0, 7));
        Car van = stored().getCars().get(1);
        assertEquals("Van", van.getName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2012-05-20"), van.getBuyDate());
        assertEquals("North Garage", van.getRetailer().getName());
        assertEquals(0, new JSONObject(van.getAddition()).getInt("ServerId"));
    }

    static void clickNameDialog(String name) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_car_name_edit_text)).setText(name);
        shot(dialog, "cars_name_dialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void c3c4EditsACarAndBindsTheModelChosenFromTheCatalogue() throws Exception {
        ManageCarActivity cars = openCars();
        cars.getListView().performItemClick(null, 0, 0);
        EditCarActivity edit = Screens.next(cars);
        edit.findViewById(R.id.name_button).performClick();
        clickNameDialog("Family car");

        edit.findViewById(R.id.car_style_button).performClick();
        Intent request = shadowOf(edit).peekNextStartedActivity();
        final SelectCarFromServerActivity select = Screens.next(edit);
        final ListView list = (ListView) select.findViewById(R.id.brand_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        Screens.shot(select, "cars_select_brand");
        assertEquals("(A)Aurora", Screens.texts(list).get(0));

        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter() != null);
        Screens.shot(select, "cars_select_series");
        assertEquals(Arrays.asList("Glide", "Summit"), Screens.texts(list));

        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter() != null);
        Screens.shot(select, "cars_select_style");
        assertEquals(Arrays.asList("Glide 1.6 Manual 2012", "Glide 1.8 Automatic 2012"), Screens.texts(list));
        list.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());

        shadowOf(edit).receiveResult(request,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        final Car car = app().getCarHelper().getCars().get(0);
        waitFor(() -> car.getMaintenance().length() > 0);
        Screens.shot(edit, "cars_edit_model");

        assertTrue(Screens.texts(edit.getWindow().getDecorView())
                .contains("Aurora Glide Glide 1.8 Automatic 2012"));
        assertEquals(View.GONE, edit.findViewById(R.id.alert_sync_layout).getVisibility());
        Car saved = stored().getCars().get(0);
        assertEquals("Family car", saved.getName());
        assertEquals(Arrays.asList("Aurora", "Glide", "Glide 1.8 Automatic 2012", 112),
                Arrays.asList(saved.getBrand(), saved.getSeries(), saved.getStyle(), saved.getBoundServerId()));
        assertEquals(17, saved.getMaintenance().length());
        assertEquals("5000,6", saved.getMaintenance().getString("first_service"));
        assertEquals("3,4", saved.getMaintenance().getString("transmission_fluid"));
    }

    @Test
    public void c5DeletesACarWithItsRecordsAndPassesTheDefaultOn() throws Exception {
        Car myCar = app().getCarHelper().getDefaultCar();
        Consumption c = new Consumption(ConsumptionType.TOLL, 7, new Date());
        c.setCar(myCar);
        app().getConsumptionHelper().addNewConsumption(c);
        Car van = addCar("Van", 0);
        ManageCarActivity cars = openCars();

        longPress(cars, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        shot(confirm, "cars_delete_confirm");
        assertEquals("Delete this car? Its 1 records are deleted too.",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        assertEquals(cars.getString(R.string.mange_car_dialog_deleted_success), toastText());
        assertEquals(Arrays.asList("Van", "Spent: 0.00"), rows(cars));
        CarHelper stored = stored();
        assertEquals(Arrays.asList(van.getUid()), Arrays.asList(stored.getCars().get(0).getUid()));
        assertEquals(van.getUid(), stored.getDefaultCar().getUid());
        assertEquals(0, app().getConsumptionHelper().allConsumptionCount());
    }

    @Test
    public void c6SetsTheDefaultCarWhoseRecordsTheMainScreenThenLists() throws Exception {
        addCar("Van", 12.5);
        ManageCarActivity cars = openCars();

        longPress(cars, 1);
        shot(ShadowAlertDialog.getLatestAlertDialog(), "cars_long_press_menu");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.shot(cars, "cars_default_set");
        assertEquals(R.drawable.more_car_gray, icon(cars, 0));
        assertEquals(R.drawable.more_car, icon(cars, 1));
        assertEquals("Van", stored().getDefaultCar().getName());

        Activity main = Screens.launch();
        List<String> texts = Screens.texts(main.findViewById(R.id.last_record_list));
        assertTrue(texts.toString(), texts.contains("12.50"));
        assertFalse(texts.contains(main.getString(R.string.detail_no_data)));
    }
}
