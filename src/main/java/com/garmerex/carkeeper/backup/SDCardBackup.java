package com.garmerex.carkeeper.backup;

import android.os.Handler;
import android.os.Looper;

import com.garmerex.carkeeper.CarKeeperActivity;
import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.Utitily;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarDBAdapter;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.JSONConverter;
import com.garmerex.carkeeper.utils.DateUtils;
import com.garmerex.carkeeper.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Backs the database up to <app path>/<prefix>/<yyyyMMddHHmmss>.iche, one JSON object holding the
 * config, retailers, cars and consumptions as JSONConverter writes them, and restores it.
 */
public class SDCardBackup {

    /** Backups kept per folder when config BackupMax is not set. */
    static final int DEFAULT_BACKUP_MAX = 10;

    private static final String CONFIG = "config";
    private static final String RETAILERS = "retailers";
    private static final String CARS = "cars";
    private static final String CONSUMPTIONS = "consumptions";

    private CarKeeperApplication carApp;

    public SDCardBackup(CarKeeperApplication carApp) {
        this.carApp = carApp;
    }

    /**
     * Runs the automatic backup on the main looper, as BackupActivity does for the manual one.
     */
    public void backupInBackground() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new BackupRunnable(carApp, true, null), 200);
    }

    /**
     * True when a storage card is there, the data changed since the newest backup of this prefix
     * and that backup is at least the given number of days old. With no backup yet, any data
     * needs one.
     */
    boolean needBackup(String prefix, int days) {
        if (!FileUtils.sdCardExists()) {
            return false;
        }
        Date last = carApp.getDbAdapter().getLastModified();
        if (last == null) {
            return false;
        }
        List<DataItem> backups = listBackups(prefix);
        if (backups.isEmpty()) {
            return true;
        }
        Date newest = backups.get(0).getDate();
        if (!last.after(newest)) {
            return false;
        }
        return days <= 0 || DateUtils.calDayInterval(newest, new Date()) >= days;
    }

    public boolean save(String prefix) {
        String dir = Utitily.getAppPath() + prefix + File.separator;
        new File(dir).mkdirs();

        JSONConverter converter = new JSONConverter(carApp);
        ConsumptionHelper consumptionHelper = carApp.getConsumptionHelper();
        List<Car> cars = carApp.getCarHelper().getCars();
        List<Consumption> consumptions = new ArrayList<Consumption>();
        for (Car car : cars) {
            Consumption first = consumptionHelper.getFirstConsumption(car);
            Consumption last = consumptionHelper.getLastConsumption(car);
            if (first != null && last != null) {
                consumptions.addAll(consumptionHelper.getConsumptionByDate(car,
                        first.getOccur(), last.getOccur(), false));
            }
        }

        String text;
        try {
            JSONObject backup = new JSONObject();
            backup.put(CONFIG, new JSONObject(converter.exportConfig(carApp.getConfig())));
            backup.put(RETAILERS, new JSONArray(converter.exportRetailers(carApp
                    .getRetailerHelper().getRetailerList())));
            backup.put(CARS, new JSONArray(converter.exportCars(cars)));
            backup.put(CONSUMPTIONS, new JSONArray(converter.exportConsumptions(consumptions)));
            text = backup.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        boolean result = FileUtils.writeFile(dir + DateUtils.getTimeString() + ".iche", text);
        removeOldBackups(prefix);
        return result;
    }

    /**
     * Replaces the whole database with the backup file's contents. The database stays untouched
     * when the file can't be read.
     */
    public boolean load(String path) {
        JSONObject backup;
        try {
            backup = new JSONObject(FileUtils.readFile(path));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean result = false;
        CarDBAdapter db = carApp.getDbAdapter();
        db.beginTransaction();
        try {
            db.clear();
            carApp.reloadData();
            JSONConverter converter = new JSONConverter(carApp);
            result = converter.importConfig(backup.opt(CONFIG).toString())
                    && converter.importRetailers(backup.opt(RETAILERS).toString());
            carApp.reloadData();
            result = result && converter.importCars(backup.opt(CARS).toString());
            carApp.reloadData();
            result = result && converter.importConsumptions(backup.opt(CONSUMPTIONS).toString());
            db.validate();
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
        }
        carApp.reloadData();
        carApp.removeExtraData(CarKeeperActivity.APP_EXTRA_CURRENT_CAR);
        return result;
    }

    /** The backups of a prefix, newest first; names that don't begin with a timestamp are left out. */
    private List<DataItem> listBackups(String prefix) {
        List<DataItem> items = new ArrayList<DataItem>();
        File[] files = new File(Utitily.getAppPath() + prefix).listFiles(new DataFilter());
        if (files != null) {
            for (File file : files) {
                if (DateUtils.parseTimeString(file.getName()) != null) {
                    items.add(new DataItem(file, carApp.getResources()));
                }
            }
        }
        Collections.sort(items);
        return items;
    }

    private void removeOldBackups(String prefix) {
        int max = DEFAULT_BACKUP_MAX;
        try {
            max = Integer.parseInt(carApp.getConfig().getConfig(Config.BACKUP_MAX));
        } catch (NumberFormatException e) {
            // not set: keep the default
        }
        if (max <= 0) {
            max = DEFAULT_BACKUP_MAX;
        }
        List<DataItem> backups = listBackups(prefix);
        for (int i = max; i < backups.size(); i++) {
            backups.get(i).getFile().delete();
        }
    }
}
