package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.CarsJobsTest.addCar;
import static com.garmerex.carkeeper.CarsJobsTest.longPress;
import static com.garmerex.carkeeper.CarsJobsTest.openCars;
import static com.garmerex.carkeeper.CarsJobsTest.stored;
import static com.garmerex.carkeeper.CarsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the car jobs rest on: the long-press menu, the editor's Back, the catalogue's filter and typed names. */
@RunWith(RobolectricTestRunner.class)
public class CarsRulesTest {
    @ClassRule
    public static StubServer server = new StubServer();

    private static List<CharSequence> menu() {
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void longPressOffersDeleteOnlyWithTwoCarsAndSetDefaultOnlyForOthers() throws Exception {
        ManageCarActivity cars = openCars();
        longPress(cars, 0);
        assertEquals(Arrays.asList("Edit the car"), menu());

        addCar("Van", 0);
        cars = openCars();
        longPress(cars, 0);
        assertEquals(Arrays.asList("Edit the car", "Delete the car"), menu());
        longPress(cars, 1);
        assertEquals(Arrays.asList("Edit the car", "Delete the car", "Make it the default car"), menu());

        // deleting a car without records that is not the default: no count, the default stays
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this car?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("My car"), Arrays.asList(stored().getDefaultCar().getName()));
        assertEquals(1, stored().getCars().size());
    }

    @Test
    public void backOnAnUnnamedCarWithFieldsAsksForANameAndDiscardKeepsNothing() throws Exception {
        ManageCarActivity cars = openCars();
        cars.findViewById(R.id.add_car_button).performClick();
        EditCarActivity edit = Screens.next(cars);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ((KeyValueButton) edit.findViewById(R.id.retailer_button)).setValue("North Garage");
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.edit_car_alert_input_name_dialog_message),
                shadowOf(ask).getMessage().toString());
        assertTrue(!edit.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(edit.isFinishing());
        assertEquals(1, stored().getCars().size());
    }

    private static SelectCarFromServerActivity openCatalogue(EditCarActivity edit) throws Exception {
        edit.findViewById(R.id.car_style_button).performClick();
        SelectCarFromServerActivity select = Screens.next(edit);
        waitFor(() -> !loading(select));
        return select;
    }

    private static boolean loading(SelectCarFromServerActivity select) {
        return select.findViewById(R.id.loading_list_progress_bar).getVisibility() == View.VISIBLE;
    }

    private static void type(SelectCarFromServerActivity select, String text) {
        ((EditText) select.findViewById(R.id.filte_key_edit_text)).setText(text);
    }

    private static List<String> listed(SelectCarFromServerActivity select) {
        ListView list = (ListView) select.findViewById(R.id.brand_list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static String message(SelectCarFromServerActivity select) {
        return ((TextView) select.findViewById(R.id.message_text_view)).getText().toString();
    }

    private static EditCarActivity editFirstCar() throws Exception {
        ManageCarActivity cars = openCars();
        cars.getListView().performItemClick(null, 0, 0);
        return Screens.next(cars);
    }

    @Test
    public void brandFilterMatchesTheIndexLetterOrPartOfTheName() throws Exception {
        SelectCarFromServerActivity select = openCatalogue(editFirstCar());
        type(select, "d");
        assertEquals(Arrays.asList("(C)Cedar", "(D)Dune Motors"), listed(select));
        type(select, "MOT");
        assertEquals(Arrays.asList("(D)Dune Motors"), listed(select));
        type(select, "x");
        assertEquals(Arrays.asList(), listed(select));
        assertEquals(select.getString(R.string.select_car_request_brand_empty), message(select));
        type(select, "");
        assertEquals(4, listed(select).size());
    }

    @Test
    public void backStepsToTheBrandsWithoutANewRequestThenCloses() throws Exception {
        SelectCarFromServerActivity select = openCatalogue(editFirstCar());
        ((ListView) select.findViewById(R.id.brand_list)).performItemClick(null, 1, 1);
        waitFor(() -> !loading(select));
        assertEquals(Arrays.asList("Polar"), listed(select));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(false, loading(select));
        assertEquals(Arrays.asList("(B)Borealis"), listed(select));
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(select.isFinishing());
    }

    @Test
    public void typedNamesAreSentByNameAndUnbindTheCar() throws Exception {
        CarHelper carHelper = ((CarKeeperApplication) RuntimeEnvironment.getApplication()).getCarHelper();
        Car car = carHelper.getDefaultCar();
        car.setBoundServerId(111);
        car.setMaintenance(new JSONObject("{\"first_service\":\"5000,6\"}"));
        carHelper.updateCar(car);
        EditCarActivity edit = editFirstCar();
        assertEquals(View.GONE, edit.findViewById(R.id.alert_sync_layout).getVisibility());
        SelectCarFromServerActivity select = openCatalogue(edit);
        Intent request = select.getIntent();

        type(select, "Zephyr");
        select.findViewById(R.id.set_filte_button).performClick();
        waitFor(() -> !loading(select));
        assertEquals(select.getString(R.string.response_code_not_found), message(select));
        type(select, "Coupe");
        select.findViewById(R.id.set_filte_button).performClick();
        waitFor(() -> !loading(select));
        assertEquals(select.getString(R.string.response_code_not_found), message(select));
        type(select, "Z 2.0");
        select.findViewById(R.id.set_filte_button).performClick();
        assertTrue(select.isFinishing());

        shadowOf(edit).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Screens.idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.alert_sync_layout).getVisibility());
        assertEquals(0, car.getMaintenance().length());
        Car saved = stored().getCars().get(0);
        assertEquals(Arrays.asList("Zephyr", "Coupe", "Z 2.0", 0),
                Arrays.asList(saved.getBrand(), saved.getSeries(), saved.getStyle(), saved.getBoundServerId()));
    }

    @Test
    public void offlineTheCatalogueOffersTheSettingsAndSaysSo() throws Exception {
        EditCarActivity edit = editFirstCar();
        ConnectivityManager cm = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectCarFromServerActivity select = openCatalogue(edit);
        assertEquals(select.getString(R.string.edit_car_network_off_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(select.getString(R.string.response_code_offline), message(select));
        assertEquals(0, ((ListView) select.findViewById(R.id.brand_list)).getCount());
    }
}
