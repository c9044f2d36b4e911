/*
 * Creates and caches one shared database adapter and the helper objects built on it, holds the
 * date range and range mode used across screens, and keeps a string-keyed map of extra data. Each
 * getter builds its object on first use and asks other getters for what it needs, so the getters
 * can be called in any order. reloadData drops the cached helpers and config but keeps the
 * adapter, so the next getter calls rebuild them against the same database.
 */
package com.garmerex.carkeeper;

import android.app.Application;
import android.util.Log;

import com.garmerex.carkeeper.data.CarDBAdapter;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.RetailerHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/*
 * All of the singleton objects are placed here
 */
public class CarKeeperApplication extends Application {
    /**
     * Built once; getDbAdapter calls open on it on every call.
     */
    private CarDBAdapter dbAdapter;
    private CarHelper carHelper;
    private RetailerHelper retailerHelper;
    private ConsumptionHelper consumptionHelper;
    private Config config;
    
    /**
     * Starts with the month range.
     */
    private int switchMode = RangeSwitchMode.MONTH;
    
    // Get/Set methods
    public int getSwitchMode() {
        return switchMode;
    }
    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }
    
    /**
     * Null until set or first read; the getters then fill in a default.
     */
    private Date startDate;
    private Date endDate;
    
    private ApplicationExtra appExtra = new ApplicationExtra();
    
    private static final String TAG = CarKeeperApplication.class.getSimpleName();
    
    /**
     * Defaults to local midnight on the first day of the current month, e.g. a call on 17 March
     * gives 1 March 00:00. The value is cached, so it stays the same until setStartDate replaces
     * it.
     */
    public Date getStartDate() {
        if (startDate == null) {
            GregorianCalendar now = new GregorianCalendar();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            startDate = new GregorianCalendar(year, month, 1).getTime();
        }
        return startDate;
    }

    public void setStartDate(Date startDate) {
        // Null is rejected, so once a date is set the default is not used again.
        if (startDate == null) {
            throw new NullPointerException();
        }
        this.startDate = startDate;
    }

    /**
     * Defaults to local midnight at the start of today, with no time of day, and is cached like
     * the start date.
     */
    public Date getEndDate() {
        if (endDate == null) {
            GregorianCalendar now = new GregorianCalendar();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            endDate = new GregorianCalendar(year, month, day).getTime();
        }
        return endDate;
    }

    public void setEndDate(Date endDate) {
        if (endDate == null) {
            throw new NullPointerException();
        }
        this.endDate = endDate;
    }
    
    public CarDBAdapter getDbAdapter() {
        if (dbAdapter == null) {
            dbAdapter = new CarDBAdapter(this);
        }
        // Always returns an open dbAdapter
        dbAdapter.open();
        return dbAdapter;
    }
    
    public CarHelper getCarHelper() {
        if (carHelper == null) {
            // CarHelper depends on both config and the retailer helper, which getConfig and
            // getRetailerHelper create if missing.
            carHelper = new CarHelper(getDbAdapter(), getConfig(), getRetailerHelper());
            Log.i(TAG, "CarHelper was created");
        }
        return carHelper;
    }
    
    public RetailerHelper getRetailerHelper() {
        if (retailerHelper == null) {
            retailerHelper = new RetailerHelper(getDbAdapter());
            Log.i(TAG, "RetailerHelper was created");
        }
        return retailerHelper;
    }
    
    public ConsumptionHelper getConsumptionHelper() {
        if (consumptionHelper == null) {
            // The car helper and retailer helper passed here are the cached instances, so all
            // helpers share them and the one adapter.
            consumptionHelper = new ConsumptionHelper(getDbAdapter(), getCarHelper(), getRetailerHelper());
            Log.i(TAG, "ConsumptionHelper was created");
        }
        return consumptionHelper;
    }
    
    public Config getConfig() {
        if (config == null) {
            config = new Config(getDbAdapter());
            Log.i(TAG, "Configuration was loaded");
        }
        return config;
    }
    
    /**
     * Only the four cached objects are cleared; the adapter, dates, switch mode and extras remain.
     * Callers still holding old helper or config references keep using those objects.
     */
    public void reloadData() {
        carHelper = null;
        retailerHelper = null;
        consumptionHelper = null;
        config = null;
    }
    
    public Object getExtraData(String key) {
        return appExtra.getExtra(key);
    }
    public void putExtraData(String key, Object data) {
        appExtra.putExtra(key, data);
    }
    public Object removeExtraData(String key) {
        return appExtra.removeExtra(key);
    }
    
    /**
     * The map lasts as long as the application object. A null or empty key throws
     * IllegalArgumentException on every call, while null values are accepted, so getExtra returns
     * null for both a missing key and a stored null.
     */
    private class ApplicationExtra {
        private HashMap<String, Object> map;
        public ApplicationExtra() {
            map = new HashMap<String, Object>();
        }
        public Object getExtra(String key) {
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }
        public void putExtra(String key, Object data) {
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException();
            }
            map.put(key, data);
        }
        public Object removeExtra(String key) {
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException();
            }
            return map.remove(key);
        }
    }
}
