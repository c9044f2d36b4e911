package com.garmerex.carkeeper.backup;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.data.CSVDataHelper;

/**
 * Exports every car's records to CSV files, then closes the dialog it was handed and tells the
 * user. Runs on whatever thread posts it.
 */
class ExportRunnable implements Runnable {

    private CarKeeperApplication carApp;
    private ProgressDialog busyProgress;

    public ExportRunnable(CarKeeperApplication carApp, ProgressDialog progressDialog) {
        this.carApp = carApp;
        this.busyProgress = progressDialog;
    }

    public void run() {
        new CSVDataHelper(carApp, carApp).SaveToCSV();
        if (busyProgress != null) {
            busyProgress.dismiss();
            busyProgress = null;
        }
        Toast.makeText(carApp.getApplicationContext(), R.string.backup_export_success,
                Toast.LENGTH_LONG).show();
    }
}
