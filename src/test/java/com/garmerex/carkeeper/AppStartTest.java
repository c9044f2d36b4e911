/*
 * Launches the app as a fresh install under Robolectric with native graphics and checks the main
 * screen. The no-data text shows and the last-record list is hidden. The quick-start grid holds
 * four entries with the select, fuel, parking and toll labels, and the default car carries the
 * my_car name. The screen's texts and the image path are printed before the asserts run.
 */
package com.garmerex.carkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Starts the app as its launcher does, prints what the main screen shows and saves it as
 * target/screens/main.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void freshInstallOpensOnTheMainScreen() throws Exception {
        Activity main = Screens.launch();
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        System.out.println("Screen texts: " + texts);
        System.out.println("Screen image: " + Screens.shot(main, "main").getAbsolutePath());

        assertTrue(main instanceof CarKeeperActivity);
        assertTrue(texts.contains(main.getString(R.string.detail_no_data)));
        assertEquals(View.GONE, main.findViewById(R.id.last_record_list).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.quick_start_grid);
        // Four grid entries, matching the four type labels checked next.
        assertEquals(4, grid.getCount());
        assertTrue(texts.containsAll(java.util.Arrays.asList(main.getString(R.string.type_select),
                main.getString(R.string.type_fule), main.getString(R.string.type_parking),
                main.getString(R.string.type_toll))));
        // A fresh install already has a default car, named from the my_car string.
        assertEquals(main.getString(R.string.my_car),
                ((CarKeeperApplication) main.getApplication()).getCarHelper().getDefaultCar().getName());
    }
}
