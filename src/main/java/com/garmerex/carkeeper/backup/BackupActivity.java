/*
 * Shows the backup screen with three buttons: back up now, browse saved backup files, and export.
 * Each button first checks for an SD card and shows a short toast if there is none. Backup and
 * export open an indeterminate, cancelable progress dialog, then post a runnable to the main
 * looper with a 200 ms delay. The runnable receives the dialog so it can close it when the work is
 * done.
 */
package com.garmerex.carkeeper.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.KeyValueButton;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.utils.FileUtils;

/**
 * <code>BackupActivity</code> provides operations on backup data.
 * 
 */
public class BackupActivity extends Activity {

    private static final String TAG = BackupActivity.class.getSimpleName();

    private CarKeeperApplication carApp;
    private ProgressDialog busyProgress;
    private KeyValueButton backupButton;
    private KeyValueButton viewDataButton;
    private KeyValueButton exportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed to BackupRunnable and ExportRunnable, which do their work through it.
        carApp = (CarKeeperApplication) getApplication();

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.backup);
        backupButton = (KeyValueButton) findViewById(R.id.backup_button);
        viewDataButton = (KeyValueButton) findViewById(R.id.view_data_button);
        exportButton = (KeyValueButton) findViewById(R.id.export_button);
        backupButton.setOnClickListener(new BackupButtonClickListener());
        viewDataButton.setOnClickListener(new ViewDataButtonClickListener());
        exportButton.setOnClickListener(new ExportClickListener());
    }

    private class BackupButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!FileUtils.sdCardExists()) {
                Toast.makeText(BackupActivity.this, R.string.backup_no_sdcard,
                        Toast.LENGTH_SHORT).show();
            } else {
                backupAsync();
            }
        }
    }

    private class ViewDataButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!FileUtils.sdCardExists()) {
                Toast.makeText(BackupActivity.this, R.string.backup_no_sdcard,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Opens the file list, where saved backups can be restored, deleted or sent.
                Intent intent = new Intent(BackupActivity.this,
                        BackupDataListActivity.class);
                startActivity(intent);
            }
        }
    }

    private class ExportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!FileUtils.sdCardExists()) {
                Toast.makeText(BackupActivity.this, R.string.backup_no_sdcard,
                        Toast.LENGTH_SHORT).show();
            } else {
                exportAsync();
            }
        }
    }

    /**
     * showProgressDialog must run first, because the runnable is built with the current
     * busyProgress; reversing the order would hand it the previous dialog or null. The runnable
     * runs on the main thread, so the 200 ms delay gives the loop a chance to draw the dialog
     * before the work begins.
     */
    private void backupAsync() {
        showProgressDialog(R.string.backup_busy);
        Handler handler = new Handler(Looper.getMainLooper());
        // false selects a manual backup, so BackupRunnable uses the "manual" prefix and reports
        // when there is nothing to back up.
        handler.postDelayed(new BackupRunnable(carApp, false, busyProgress), 200);
    }

    private void exportAsync() {
        showProgressDialog(R.string.backup_exporting_busy);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ExportRunnable(carApp, busyProgress), 200);
    }

    /**
     * Replaces busyProgress with a new dialog on each call. The dialog is cancelable, so Back can
     * close it, but the posted work still runs.
     */
    private void showProgressDialog(int resourceId) {
        busyProgress = new ProgressDialog(BackupActivity.this);
        busyProgress.setMessage(getResources().getString(resourceId));
        busyProgress.setIndeterminate(true);
        busyProgress.setCancelable(true);
        busyProgress.show();
    }

    private void dismissProgressDialog() {
        if (busyProgress != null) {
            busyProgress.dismiss();
            busyProgress = null;
        }
    }
}
