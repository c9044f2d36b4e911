/*
 * Requests maintenance data for one car from a server and stores the returned JSON body on that
 * car. downloadMaintenance checks the network and the car's bound server id, then posts that id to
 * a URL taken from resources through DownLoadHelper. The reply arrives in finishCallBack, which
 * parses a JSON envelope holding a code and a body. A non-empty body with code 200 is saved on the
 * car and the caller's callback is run; every other outcome shows an alert message instead. The
 * caller's callback is kept in a field between the request and the reply.
 */
package com.garmerex.carkeeper.carinfo;

import android.content.Context;

import com.garmerex.carkeeper.ConnectionUtils;
import com.garmerex.carkeeper.DownLoadHelper;
import com.garmerex.carkeeper.DownloadCallBack;
import com.garmerex.carkeeper.MessageBox;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.data.Car;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMaintenanceHelper {
    private final static String CODE = "code";
    private final static String BODY = "body";
    private static final String SERVER_ID = "id";
    /**
     * These are compared with the code field inside the reply's JSON; 400 has no case of its own
     * in requestErrorInfo and gets the general message.
     */
    private static final int RESPONSE_CODE_OK = 200;
    private static final int RESPONSE_CODE_FORBIDDEN = 403;
    private static final int RESPONSE_CODE_BAD_REQUEST = 400;
    private static final int RESPONSE_CODE_NOT_FOUND = 404;
    private static final int RESPONSE_CODE_INTERNAL_SERVER_ERROR = 500;
    private static final int RESPONSE_CODE_SERVICE_UNAVAILABLE = 503;
    private Context context;
    private Car car;
    private DownLoadHelper downHelper;

    public DownloadMaintenanceHelper(Context context, Car car) {
        // Every method reads or writes the car, so a null car is rejected here rather than later.
        if(car == null)
            throw new NullPointerException();
        this.context = context;
        this.car = car;
    }

    public boolean hasDownloadedMaintenanceInfo() {
        // Counts the keys of the car's maintenance object, so an empty object counts as nothing
        // downloaded.
        return car.getMaintenance().length() > 0;
    }

    private void setMaintenanceInfo(JSONObject data) {
        car.setMaintenance(data);
    }

    private DownloadCallBack.FinishCallBack callBack;

    public void downloadMaintenance(DownloadCallBack.FinishCallBack fCallBack) {
        ConnectionUtils connectUtils = new ConnectionUtils(context);
        // With no network the method returns without a message, and the callback is neither stored
        // nor run.
        if(connectUtils.isNetworkAvailable()){
            // Stored before the request so finishCallBack can reach it when the reply arrives; a
            // later call replaces it.
            callBack = fCallBack;
            int serverId = car.getBoundServerId();
            // A server id of 0 is taken as no server binding, so the user gets an alert and
            // nothing is requested.
            if(serverId == 0){
                new MessageBox(context, R.string.downloading_maintenance_not_sync, MessageBox.DURATION_LONG, android.R.drawable.ic_dialog_alert).show();
            }else{
                String url = context.getResources().getString(R.string.request_maintenance_url);
                List<NameValuePair> valueLst = new ArrayList<NameValuePair>();
                valueLst.add(new BasicNameValuePair(SERVER_ID, String.valueOf(serverId)));
                valueLst.add(new BasicNameValuePair("client", "YOUR_CLIENT_KEY"));
                downHelper = new DownLoadHelper(url);
                downHelper.setPostParams(valueLst);
                // The reply goes to finishCallBack, which decides whether the caller's callback
                // runs.
                downHelper.asyncDownString(null, finishCallBack);
            }
        }
    }

    DownloadCallBack.FinishCallBack finishCallBack = new DownloadCallBack.FinishCallBack() {
        @Override
        public void execute(Object data) {
            // A null reply is treated as a failed download.
            if (data == null) {
                new MessageBox(context, R.string.downloading_maintenance_error,
                        MessageBox.DURATION_LONG,
                        android.R.drawable.ic_dialog_alert).show();
                return;
            }
            String result = (String) data;
            JSONObject jsonObj;
            // code stays 0 when the reply is not JSON or lacks the code key, so it falls to the
            // error branch; if code parses but body is missing, jsonObj is empty and the 200
            // branch rejects it.
            int code = 0;
            try {
                JSONObject obj = new JSONObject(result);
                code = obj.getInt(CODE);
                jsonObj = obj.getJSONObject(BODY);
            } catch (JSONException e) {
                jsonObj = new JSONObject();
                e.printStackTrace();
            }
            if (code == RESPONSE_CODE_OK) {
                if (jsonObj == null || jsonObj.length() == 0) {
                    new MessageBox(context,
                            R.string.downloading_maintenance_error,
                            MessageBox.DURATION_LONG, android.R.drawable.ic_dialog_alert).show();
                    return;
                }
                setMaintenanceInfo(jsonObj);
                // The caller receives the raw reply string, not the parsed body.
                if (callBack != null)
                    callBack.execute(data);
            } else {
                new MessageBox(context,
                        requestErrorInfo(code),
                        MessageBox.DURATION_LONG,
                        android.R.drawable.ic_dialog_alert).show();
            }
        }
    };

    /**
     * Maps a reply code to a message string id, e.g. 404 gives response_code_not_found, while 0,
     * 400 and any unlisted code give response_code_error.
     */
    private int requestErrorInfo(int code) {
        int messageId = 0;
        switch (code) {
            case RESPONSE_CODE_FORBIDDEN:
                messageId = R.string.response_code_reject;
                break;
            case RESPONSE_CODE_NOT_FOUND:
                messageId = R.string.response_code_not_found;
                break;
            case RESPONSE_CODE_INTERNAL_SERVER_ERROR:
                messageId = R.string.response_code_internal_error;
                break;
            case RESPONSE_CODE_SERVICE_UNAVAILABLE:
                messageId = R.string.response_code_unavailable;
                break;
            default:
                messageId = R.string.response_code_error;
        }
        return messageId;
    }
}
