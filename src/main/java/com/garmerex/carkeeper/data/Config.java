/*
 * Caches the config table's key/value pairs in a HashMap, loaded once at construction. Writes go
 * to both the map and the database. Typed accessors store the default car uid, the fuel query
 * range and the pie-chart flag as strings under fixed keys.
 */
package com.garmerex.carkeeper.data;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;

public class Config {

	static final String DEFAULT_CAR = "DefaultCar";
	static final String IS_PIE_CHART = "IsPieChart";
	static final String FUEL_QUERY_RANGE = "FuelQueryRange";
	public static final String BACKUP_MAX = "BackupMax";
	public static final String SERVER_KEY_NAME = "client";
	public static final String SERVER_KEY_VALUE = "YOUR_SERVER_KEY";
	public static final String QUICK_START = "QuickStart";
	public static final String FUEL_PRICE = "FuelPrice";
	public static final String FUEL_TYPE = "FuelType";
	public static final String TENCENT_TOKEN = "TencentToken";
	public static final String WEIBO_TOKEN = "WeiboToken";
	
	/**
	 * Mirrors the table with one value per key; it is filled only by loadFromDatabase and changed
	 * by setConfig and removeConfig.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private CarDBAdapter db;
	
	public Config(CarDBAdapter db) {
		if(db == null) throw new NullPointerException();
		this.db = db;
		loadFromDatabase();
	}

	public String getConfig(String key) {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException();
		
		return map.get(key);
	}
	
	public void setConfig(String key, String value) {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException();
		
		// Presence in the cache decides between an UPDATE and an INSERT. A key cached with a null
		// value still counts as present.
		if (map.containsKey(key)) {
			map.put(key, value);
			db.updateConfig(key, value);
		} else {
			map.put(key, value);
			db.insertConfig(key, value);
		}
	}
	
	public boolean removeConfig(String key) {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException();
		
		boolean result = false;
		if(map.containsKey(key)) {
			map.remove(key);
			// Returns false without touching the database when the key is not cached.
			result = db.removeConfig(key);
		}
		return result;
	}
		
	/**
	 * Clears only the cache; a later setConfig then inserts a new row even if the key still has
	 * one in the table.
	 */
	public void reset() {
		map.clear();
	}
	
	HashMap<String, String> getKeyValues() {
		return map;
	}
	
	public String getDefaultCar() {
		return getConfig(DEFAULT_CAR);
	}
	
	public void setDefaultCar(String uid) {
		// A null or empty uid is ignored rather than stored.
		if (!TextUtils.isEmpty(uid)) {
			setConfig(DEFAULT_CAR, uid);
		}
	}
	
	public int getFuelQueryRange() {
		int result = 100;
		try {
			// A missing key gives parseInt(null), which also throws NumberFormatException, so both
			// a missing key and a value such as "abc" yield 100.
			result = Integer.parseInt(getConfig(Config.FUEL_QUERY_RANGE));
		} catch(NumberFormatException e) {
			// missing or invalid value: keep the default
		}
		
		return result;
	}
	
	public void setFuelQueryRange(int range) {
		setConfig(Config.FUEL_QUERY_RANGE, String.valueOf(range));
	}

	public boolean isPieChart() {
		boolean result = false;
		try {
			// Any nonzero integer counts as true, e.g. "2"; setPieChart itself writes only "1" or
			// "0".
			int value = Integer.parseInt(getConfig(Config.IS_PIE_CHART));
			result = (value != 0);
		} catch(NumberFormatException e) {
			// missing or invalid value: not a pie chart
		}
		return result;
	}
	
	public void setPieChart(boolean isPieChart) {
		setConfig(Config.IS_PIE_CHART, String.valueOf(isPieChart ? 1 : 0));
	}
	
	private void loadFromDatabase() {
		map.clear();
		Cursor cursor = db.getAllConfigCursor();
		if(cursor.moveToFirst()) {
			do {
				// Reads by position, so the cursor must put key at index 1 and value at index 2.
				// If a key appears twice, the later row wins.
				String key = cursor.getString(1);
				String value = cursor.getString(2);
				map.put(key, value);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
}
