/*
 * Lists backup files grouped under manual and auto headers and lets the user restore, delete or
 * send them. A tap restores the tapped file, and a long press opens a menu of restore, delete and
 * send. Both listeners store the chosen file in currentItem, which the confirmation dialogs,
 * sendData and the menu callback read later, so it must be set before any of them runs. Restoring
 * asks for confirmation only when consumption records already exist, then shows a progress dialog
 * and posts a RestoreRunnable to the main looper.
 */
package com.garmerex.carkeeper.backup;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.data.ConsumptionHelper;

import java.io.File;

/**
 * <code>BackupDataListActivity</code> lists backup files in SD card, which
 * can be used to recover data manually. After long-clicking an item, pop up a
 * menu which includes: restore, delete and send.
 * 
 */
public class BackupDataListActivity extends ListActivity {

    private static final String TAG = BackupDataListActivity.class
            .getSimpleName();

    private DataListAdapter adapter;
    private CarKeeperApplication carApp;

    private ConsumptionHelper consumptionHelper;
    private ProgressDialog busyProgress;

    /**
     * Row most recently tapped or long-pressed, or null when the pressed row was a header; every
     * dialog callback reads it.
     */
    private DataItem currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.restore_data);

        carApp = (CarKeeperApplication) getApplication();

        consumptionHelper = carApp.getConsumptionHelper();

        adapter = new DataListAdapter(this);
        // getDataListAdapter creates its ArrayAdapter once and then reuses it, so the remove in
        // deleteData acts on the list being shown.
        setListAdapter(adapter.getDataListAdapter());

        getListView().setOnItemClickListener(new DataItemClickListener());
        getListView().setOnItemLongClickListener(
                new DataItemLongClickListener());
    }

    /**
     * Builds a confirmation whose text is the backup_restore_makesure format filled with the
     * item's display name. OK restores currentItem rather than the parameter; the two are the same
     * item when called from the listeners, which set currentItem first. Cancel only closes the
     * dialog.
     */
    private void restoreConfirmDialog(DataItem dataItem) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.backup_restore_title);
        String message = getResources().getString(
                R.string.backup_restore_makesure);
        message = String.format(message, dataItem.getName());
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentItem != null) {
                            restoreAsync(currentItem);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.button_cancel, null);
        alertDialog.show();
    }

    /**
     * Asks before deleting currentItem's file; OK passes it to deleteData and Cancel does nothing.
     */
    private void deleteConfirmDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.activity_backup_data_list);
        alertDialog.setMessage(getResources().getString(
                R.string.backup_data_delete_confirm));

        alertDialog.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentItem != null) {
                            deleteData(currentItem);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.button_cancel, null);
        alertDialog.show();
    }

    /**
     * Offers the backup file to any app that handles ACTION_SEND, as a generic binary stream. The
     * chooser title is the send entry of backup_data_options, so that array must keep send at
     * index ITEM_SEND.
     */
    private void sendData() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentItem.getFile()));
        String title = getResources().getStringArray(R.array.backup_data_options)
                [DataItemLongClickListener.ITEM_SEND];
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The RestoreRunnable is posted to the main thread after 200 ms, which lets the progress
     * dialog shown just before appear before loading blocks the thread.
     */
    private void restoreAsync(DataItem item) {
        showProgressDialog(R.string.backup_restore_busy);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new RestoreRunnable(item), 200);
    }

    /**
     * The row is removed from the adapter only once the file is deleted, and ArrayAdapter.remove
     * refreshes the list. A file that can't be deleted keeps its row.
     */
    private void deleteData(DataItem item) {
        if (item.getFile().delete()) {
            Log.i(TAG, item.getFile().getPath() + " is deleted");
            adapter.getDataListAdapter().remove(item);
        }
    }

    private class DataItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                long id) {
            // Headers are String entries and are disabled, so normally only DataItems reach here;
            // anything else clears currentItem.
            Object obj = adapter.getDataListAdapter().getItem(pos);
            if (obj instanceof DataItem) {
                currentItem = (DataItem) obj;
                // Confirmation is asked only when consumption records already exist; with none,
                // the restore starts at once.
                if (consumptionHelper.allConsumptionCount() > 0) {
                    restoreConfirmDialog(currentItem);
                } else {
                    restoreAsync(currentItem);
                }
            } else {
                currentItem = null;
            }
        }

    }

    private class DataItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Indexes into R.array.backup_data_options, so they must follow that array's item order.
         */
        private static final int ITEM_RESTORE = 0;
        private static final int ITEM_DELETE = 1;
        private static final int ITEM_SEND = 2;

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                int pos, long id) {
            Object obj = adapterView.getItemAtPosition(pos);
            if (obj instanceof DataItem) {
                currentItem = (DataItem) obj;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        BackupDataListActivity.this);
                alertDialog.setTitle(getResources().getString(
                        R.string.activity_backup_data_list));
                alertDialog.setItems(
                        getResources()
                                .getStringArray(R.array.backup_data_options),
                        dataOptionsClickListener);
                alertDialog.show();
                // Returning true consumes the long press so no normal click follows; headers
                // return false and are left to the list.
                return true;
            } else {
                currentItem = null;
                return false;
            }
        }

        /**
         * Handles the chosen menu entry for currentItem. Restore follows the same
         * confirm-or-restore rule as a tap, while delete goes through its own confirmation.
         */
        DialogInterface.OnClickListener dataOptionsClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (currentItem == null) {
                    return;
                }
                switch (which) {
                    case ITEM_RESTORE:
                        if (consumptionHelper.allConsumptionCount() > 0) {
                            restoreConfirmDialog(currentItem);
                        } else {
                            restoreAsync(currentItem);
                        }
                        break;
                    case ITEM_DELETE:
                        deleteConfirmDialog();
                        break;
                    case ITEM_SEND:
                        sendData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private class RestoreRunnable implements Runnable {

        private DataItem item;

        public RestoreRunnable(DataItem item) {
            this.item = item;
        }

        public void run() {
            File restoreFile = item.getFile();

            Log.i(TAG, "Restoring data...");

            long startTime = System.nanoTime();

            SDCardBackup backup = new SDCardBackup(carApp);
            // Loads the chosen file through SDCardBackup on the main thread; the progress dialog
            // stays up until this returns.
            backup.load(restoreFile.getPath());

            long endTime = System.nanoTime();
            // Integer division turns nanoseconds into whole milliseconds, then dividing by 1000.0
            // gives seconds: 1,234,567,890 ns becomes 1234 ms and logs 1.234.
            double elapsedSeconds = (endTime - startTime) / 1000000L / 1000.0;
            Log.i(TAG, "Restored from SD card: " + elapsedSeconds + " seconds");

            Log.i(TAG, "Restored data successfull");

            dismissProgressDialog();
            Toast.makeText(BackupDataListActivity.this,
                    R.string.backup_restore_success, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Each call replaces busyProgress, so dismissProgressDialog closes only the latest dialog.
     */
    private void showProgressDialog(int resourceId) {
        busyProgress = new ProgressDialog(BackupDataListActivity.this);
        busyProgress.setMessage(getResources().getString(resourceId));
        busyProgress.setIndeterminate(true);
        busyProgress.setCancelable(true);
        busyProgress.show();
    }

    /**
     * Clearing the field makes a second call a no-op.
     */
    private void dismissProgressDialog() {
        if (busyProgress != null) {
            busyProgress.dismiss();
            busyProgress = null;
        }
    }

}
