package com.garmerex.carkeeper.carinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.garmerex.carkeeper.DownLoadHelper;
import com.garmerex.carkeeper.DownloadCallBack;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.Screens;
import com.garmerex.carkeeper.StubServer;
import com.garmerex.carkeeper.data.Car;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The stub server's replies as the app's own transport and maintenance download read them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    @ClassRule
    public static StubServer server = new StubServer();

    private static String post(String path, String... params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.length; i += 2) {
            list.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        DownLoadHelper helper = new DownLoadHelper("http://localhost:8765" + path);
        helper.setPostParams(list);
        return helper.downLoadToString();
    }

    @Test
    public void errorsComeBackAsJsonCodesTheAppReads() {
        assertEquals("{\"code\":403}", post("/car/brands", "client", "WRONG_KEY"));
        assertEquals("{\"code\":403}", post("/maintenance", "id", "111"));
        assertEquals("{\"code\":400}", post("/car/series", "client", "YOUR_CLIENT_KEY"));
        assertEquals("{\"code\":404,\"body\":[]}", post("/car/series", "brandid", "9", "client", "YOUR_CLIENT_KEY"));
        assertEquals("{\"code\":404,\"body\":[]}", post("/car/styles", "seriesid", "13", "client", "YOUR_CLIENT_KEY"));
        assertEquals("{\"code\":404}", post("/maintenance", "id", "211", "client", "YOUR_CLIENT_KEY"));
        assertNull(post("/nothing", "client", "YOUR_CLIENT_KEY")); // HTTP 404: the app reads null
    }

    @Test
    public void typedNamesAreMatchedAsTheAppEncodesThem() throws Exception {
        assertEquals("{\"code\":200,\"body\":[{\"id\":41,\"name\":\"Trail Runner\"}]}",
                post("/car/series", "brandname", URLEncoder.encode("dune motors"), "client", "YOUR_CLIENT_KEY"));
        assertEquals("{\"code\":200,\"body\":[{\"id\":411,\"name\":\"Trail Runner 3.0 V6 2013\"}]}",
                post("/car/styles", "brandname", URLEncoder.encode("Dune Motors"),
                        "seriesname", URLEncoder.encode("TRAIL RUNNER"), "client", "YOUR_CLIENT_KEY"));
    }

    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return Screens.texts(view).get(0);
    }

    @Test
    public void aStyleWithoutScheduleOrNoStyleLeavesTheMaintenanceEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final boolean[] called = {false};
        DownloadCallBack.FinishCallBack callBack = new DownloadCallBack.FinishCallBack() {
            @Override
            public void execute(Object obj) {
                called[0] = true;
            }
        };
        Car car = new Car("Polar");
        car.setBoundServerId(211);
        new DownloadMaintenanceHelper(context, car).downloadMaintenance(callBack);
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertEquals(context.getString(R.string.response_code_not_found), toastText());
        assertEquals(0, car.getMaintenance().length());

        car.setBoundServerId(0);
        new DownloadMaintenanceHelper(context, car).downloadMaintenance(callBack);
        assertEquals(context.getString(R.string.downloading_maintenance_not_sync), toastText());
        assertEquals(false, called[0]);
    }
}
