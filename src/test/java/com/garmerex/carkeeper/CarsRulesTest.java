/*
 * Robolectric tests that drive the car list, the car editor and the catalogue picker through the
 * Screens helpers, with one StubServer answering the catalogue requests for the whole class. The
 * private helpers build on each other: editFirstCar opens the editor for the list's first row,
 * openCatalogue clicks its style button and waits until the progress bar hides, type sets the
 * filter text, and listed reads every text of every row in the brand list. Results are checked on
 * the screens and, for saved data, through stored().
 */
package com.garmerex.carkeeper;

import static com.garmerex.carkeeper.CarsJobsTest.openCars;
import static com.garmerex.carkeeper.Screens.await;
import static com.garmerex.carkeeper.Screens.chooseInDialog;
import static com.garmerex.carkeeper.Screens.confirmDialog;
import static com.garmerex.carkeeper.Screens.dialog;
import static com.garmerex.carkeeper.Screens.longClick;
import static com.garmerex.carkeeper.Screens.message;
import static com.garmerex.carkeeper.Screens.press;
import static com.garmerex.carkeeper.Screens.returnTo;
import static com.garmerex.carkeeper.Screens.text;
import static com.garmerex.carkeeper.TestData.addCar;
import static com.garmerex.carkeeper.TestData.app;
import static com.garmerex.carkeeper.TestData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the car jobs rest on: the long-press menu, the editor's Back, the catalogue's filter and typed names. */
@RunWith(RobolectricTestRunner.class)
public class CarsRulesTest {
    /**
     * A static class rule, so the stub server starts once before the first test and stops after
     * the last, and every catalogue request in this class goes to it.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Reads the items of the latest dialog in their order, which is how the long-press menu is
     * compared after each longClick.
     */
    private static List<CharSequence> menu() {
        return Arrays.asList(shadowOf(dialog()).getItems());
    }

    @Test
    public void longPressOffersDeleteOnlyWithTwoCarsAndSetDefaultOnlyForOthers() throws Exception {
        // The starting data holds a single car, the default, so its menu offers no delete.
        ManageCarActivity cars = openCars();
        longClick(cars.getListView(), 0);
        assertEquals(Arrays.asList("Edit the car"), menu());

        addCar("Van");
        // The list is reopened so that the added car appears in it.
        cars = openCars();
        longClick(cars.getListView(), 0);
        assertEquals(Arrays.asList("Edit the car", "Delete the car"), menu());
        // Row 0 got no default entry above, so it is the default car; row 1 is the other car and
        // gains the third entry.
        longClick(cars.getListView(), 1);
        assertEquals(Arrays.asList("Edit the car", "Delete the car", "Make it the default car"), menu());

        // deleting a car without records that is not the default: no count, the default stays
        chooseInDialog(1);
        // chooseInDialog(1) picked the menu's second entry, Delete the car, which asks for
        // confirmation before anything is removed.
        assertEquals("Delete this car?", message(dialog()));
        confirmDialog();
        // The default is still the starting car, and two cars minus the deleted one leaves one in
        // the store.
        assertEquals(Arrays.asList("My car"), Arrays.asList(stored().getDefaultCar().getName()));
        assertEquals(1, stored().getCars().size());
    }

    @Test
    public void aSavedCarIsFoundInAHashSetByAnUnsavedCarOfItsName() throws Exception {
        // The set finds the new Car only if Car's hashCode and equals agree for a saved car
        // carrying its id and an unsaved one that has just the same name.
        assertTrue(new HashSet<Car>(Arrays.asList(addCar("Van"))).contains(new Car("Van")));
    }

    @Test
    public void backOnAnUnnamedCarWithFieldsAsksForANameAndDiscardKeepsNothing() throws Exception {
        ManageCarActivity cars = openCars();
        // The add button opens a blank editor, which Screens.next returns as the started activity.
        cars.findViewById(R.id.add_car_button).performClick();
        EditCarActivity edit = Screens.next(cars);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ((KeyValueButton) edit.findViewById(R.id.retailer_button)).setValue("North Garage");
        // Back with a field filled but no name must not leave: it shows the ask-for-name dialog
        // and the editor stays open.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(edit.getString(R.string.edit_car_alert_input_name_dialog_message), message(dialog()));
        assertTrue(!edit.isFinishing());
        // The negative button discards the entry, so the editor finishes and the store still holds
        // only the starting car.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        assertEquals(1, stored().getCars().size());
    }

    /**
     * The list loads from the stub server in the background, so this waits until the progress bar
     * is gone; reading the list earlier would race the load.
     */
    private static SelectCarFromServerActivity openCatalogue(EditCarActivity edit) throws Exception {
        edit.findViewById(R.id.car_style_button).performClick();
        SelectCarFromServerActivity select = Screens.next(edit);
        await(() -> !loading(select));
        return select;
    }

    /**
     * The tests treat a visible progress bar as a request still in flight.
     */
    private static boolean loading(SelectCarFromServerActivity select) {
        return select.findViewById(R.id.loading_list_progress_bar).getVisibility() == View.VISIBLE;
    }

    /**
     * Setting the text alone refilters the list, as the filter test reads the list right after
     * typing; the set button is clicked separately where a typed name must be sent.
     */
    private static void type(SelectCarFromServerActivity select, String text) {
        ((EditText) select.findViewById(R.id.filte_key_edit_text)).setText(text);
    }

    /**
     * Builds each row view anew from the adapter and collects all its texts, so a row with two
     * text views adds two entries; with no adapter the loop ends at once and the list is empty.
     */
    private static List<String> listed(SelectCarFromServerActivity select) {
        ListView list = (ListView) select.findViewById(R.id.brand_list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * A click on row 0 opens the editor for that car.
     */
    private static EditCarActivity editFirstCar() throws Exception {
        ManageCarActivity cars = openCars();
        cars.getListView().performItemClick(null, 0, 0);
        return Screens.next(cars);
    }

    @Test
    public void brandFilterMatchesTheIndexLetterOrPartOfTheName() throws Exception {
        // Filtering is case-insensitive and matches either the bracketed letter or part of the
        // name: d keeps Cedar through its name and Dune Motors through its letter D, MOT keeps
        // only Dune Motors, and x keeps nothing and shows the empty-brand message.
        SelectCarFromServerActivity select = openCatalogue(editFirstCar());
        type(select, "d");
        assertEquals(Arrays.asList("(C)Cedar", "(D)Dune Motors"), listed(select));
        type(select, "MOT");
        assertEquals(Arrays.asList("(D)Dune Motors"), listed(select));
        type(select, "x");
        assertEquals(Arrays.asList(), listed(select));
        assertEquals(select.getString(R.string.select_car_request_brand_empty), text(select, R.id.message_text_view));
        // Clearing the filter brings back all four brands the stub server returned.
        type(select, "");
        assertEquals(4, listed(select).size());
    }

    @Test
    public void backStepsToTheBrandsWithoutANewRequestThenCloses() throws Exception {
        SelectCarFromServerActivity select = openCatalogue(editFirstCar());
        ((ListView) select.findViewById(R.id.brand_list)).performItemClick(null, 1, 1);
        // Picking row 1 starts the series request for that brand, and once it is done the series
        // list holds Polar.
        await(() -> !loading(select));
        assertEquals(Arrays.asList("Polar"), listed(select));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back from the series goes to the brands at once: loading is already false, so no new
        // request was made, and the list shows (B)Borealis.
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(false, loading(select));
        assertEquals(Arrays.asList("(B)Borealis"), listed(select));
        // A second Back, now at the brand step, finishes the picker.
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(select.isFinishing());
    }

    @Test
    public void aRestartKeepsTheStepAndAFailedRequestListsNothingOfTheChoiceBefore() throws Exception {
        SelectCarFromServerActivity select = openCatalogue(editFirstCar());
        ListView list = (ListView) select.findViewById(R.id.brand_list);
        list.performItemClick(null, 0, 0);
        await(() -> !loading(select));
        // The stop, restart and start calls follow the order Android uses when a stopped activity
        // comes back; after the reload settles, the series step must still be shown with Glide and
        // Summit.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnStop(select);
        instrumentation.callActivityOnRestart(select);
        instrumentation.callActivityOnStart(select);
        await(() -> !loading(select));
        assertEquals(Arrays.asList("Glide", "Summit"), listed(select));
        // Row 0 of the series then opens its styles, two of them.
        list.performItemClick(null, 0, 0);
        await(() -> !loading(select));
        assertEquals(2, listed(select).size());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The empty filter makes row 1 refer to the second row of the unfiltered list.
        type(select, "");
        ConnectivityManager cm = (ConnectivityManager) select.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request for row 1 fails, and the list must hold nothing
        // rather than the rows of the step before.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.performItemClick(null, 1, 1);
        await(() -> !loading(select));
        assertEquals(Arrays.asList(), listed(select));
        // After two more Backs, another click on row 1 fails offline the same way, and this time
        // the message line shows the offline text.
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        select.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        type(select, "");
        list.performItemClick(null, 1, 1);
        await(() -> !loading(select));
        assertEquals(Arrays.asList(), listed(select));
        assertEquals(select.getString(R.string.response_code_offline), text(select, R.id.message_text_view));
    }

    @Test
    public void typedNamesAreSentByNameAndUnbindTheCar() throws Exception {
        CarHelper carHelper = app().getCarHelper();
        // The default car starts bound to catalogue id 111 with a one-entry schedule, and it is
        // saved so the editor reads that state.
        Car car = carHelper.getDefaultCar();
        car.setBoundServerId(111);
        car.setMaintenance(new JSONObject("{\"first_service\":\"5000,6\"}"));
        carHelper.updateCar(car);
        EditCarActivity edit = editFirstCar();
        // While the car is bound, the editor hides the sync alert.
        assertEquals(View.GONE, edit.findViewById(R.id.alert_sync_layout).getVisibility());
        SelectCarFromServerActivity select = openCatalogue(edit);

        // A typed brand the server does not know shows the not-found message, yet the picker moves
        // on, so the next typed name is taken as the series.
        type(select, "Zephyr");
        select.findViewById(R.id.set_filte_button).performClick();
        await(() -> !loading(select));
        assertEquals(select.getString(R.string.response_code_not_found), text(select, R.id.message_text_view));
        type(select, "Coupe");
        select.findViewById(R.id.set_filte_button).performClick();
        await(() -> !loading(select));
        assertEquals(select.getString(R.string.response_code_not_found), text(select, R.id.message_text_view));
        type(select, "Z 2.0");
        select.findViewById(R.id.set_filte_button).performClick();
        // The third name, the style, ends the picker at once, with no request awaited.
        assertTrue(select.isFinishing());

        // returnTo hands the picker's result back to the editor.
        returnTo(edit, select);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.alert_sync_layout).getVisibility());
        // Typed names unbind the car: the sync alert shows, the bound id becomes 0, and the
        // schedule is emptied both on the car object and in the saved row.
        assertEquals(0, car.getMaintenance().length());
        Car saved = stored().getCars().get(0);
        // Strings and integers share one list so that a single assertion covers all five saved
        // values.
        assertEquals(Arrays.asList("Zephyr", "Coupe", "Z 2.0", 0, 0),
                Arrays.asList(saved.getBrand(), saved.getSeries(), saved.getStyle(), saved.getBoundServerId(),
                        saved.getMaintenance().length()));
    }

    @Test
    public void offlineTheCatalogueOffersTheSettingsAndSaysSo() throws Exception {
        EditCarActivity edit = editFirstCar();
        ConnectivityManager cm = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is turned off before the catalogue opens, so its first load cannot run: a
        // dialog about the network appears, the message line shows the offline text and the list
        // stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectCarFromServerActivity select = openCatalogue(edit);
        assertEquals(select.getString(R.string.edit_car_network_off_message), message(dialog()));
        assertEquals(select.getString(R.string.response_code_offline), text(select, R.id.message_text_view));
        assertEquals(0, ((ListView) select.findViewById(R.id.brand_list)).getCount());
    }
}
