/*
 * Runs one backup through SDCardBackup, either manual or automatic. The mode picks the prefix,
 * "auto" or "manual" (the same names DataListAdapter lists as folders), and the number passed with
 * it to needBackup, 7 or 0. Manual runs always end by closing the progress dialog and showing a
 * toast for either success or nothing to back up. Automatic runs show a toast only on success.
 */
package com.garmerex.carkeeper.backup;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.R;

class BackupRunnable implements Runnable {

    private static final String TAG = BackupRunnable.class.getSimpleName();

    private CarKeeperApplication carApp;
    private boolean isAuto;
    private ProgressDialog busyProgress;

    public BackupRunnable(CarKeeperApplication carApp, boolean auto,
            ProgressDialog progressDialog) {
        this.carApp = carApp;
        this.isAuto = auto;
        this.busyProgress = progressDialog;
    }

    public void run() {
        Log.i(TAG, "Backing up data...");

        long startTime = System.nanoTime();

        SDCardBackup backup = new SDCardBackup(carApp);
        String prefix = isAuto ? "auto" : "manual";
        int duration = isAuto ? 7 : 0;
        if (!backup.needBackup(prefix, duration)) {
            Log.i(TAG, "no need to backup");
            if (!isAuto) {
                dismissProgressDialog();
                // Toasts use the application context because the runnable holds no activity.
                Toast.makeText(carApp.getApplicationContext(),
                        R.string.backup_no_data, Toast.LENGTH_LONG).show();
            }
        } else {
            backup.save(prefix);

            long endTime = System.nanoTime();
            // Same conversion as the restore timer: nanoseconds to whole milliseconds, then to
            // seconds.
            double elapsedSeconds = (endTime - startTime) / 1000000L / 1000.0;
            Log.i(TAG, "Backed up to SD card: " + elapsedSeconds + " seconds");

            Log.i(TAG, "Backed up data successfully");

            dismissProgressDialog();
            String message = carApp.getString(R.string.backup_success);
            Toast.makeText(carApp.getApplicationContext(), message,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void dismissProgressDialog() {
        if (busyProgress != null) {
            busyProgress.dismiss();
            busyProgress = null;
        }
    }

}
