package com.garmerex.carkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    @Test
    public void showsItsTextAfterTheIconInTheCentre() {
        new MessageBox(RuntimeEnvironment.getApplication(), R.string.backup_no_sdcard,
                MessageBox.DURATION_LONG, MessageBox.TYPE_ALERT).show();

        Toast toast = ShadowToast.getLatestToast();
        LinearLayout view = (LinearLayout) toast.getView();
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(LinearLayout.HORIZONTAL, view.getOrientation());
        assertTrue(view.getChildAt(0) instanceof ImageView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.backup_no_sdcard),
                ((TextView) view.getChildAt(1)).getText().toString());
    }
}
