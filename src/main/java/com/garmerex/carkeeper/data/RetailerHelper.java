/*
 * Keeps an in-memory list of every retailer loaded through CarDBAdapter at construction, sorted by
 * Retailer's natural order, most used first. Adds, removals and updates write through the adapter,
 * change the list according to the adapter's results, and re-sort it. Lookups by name, uid,
 * keyword and id scan the list, not the database, so they see only what was loaded or added since.
 * reset empties the list without touching the database or reloading.
 */
package com.garmerex.carkeeper.data;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RetailerHelper {
	private static final String TAG = RetailerHelper.class.getSimpleName();
	
	private CarDBAdapter db;
	/**
	 * getRetailerList returns this same list, so later changes show up in what callers hold.
	 */
	private List<Retailer> retailers = new ArrayList<>();
	
	public RetailerHelper(CarDBAdapter db) {
		if (db == null) {
			throw new NullPointerException();
		}
		
		this.db = db;
		loadFromDB();
	}
	
	public CarDBAdapter getDBAdapter() {
		return db;
	}
	
	public void reset() {
		retailers.clear();
	}
	
	public List<Retailer> getRetailerList() {
		return retailers;
	}
	
	public boolean addNewRetailer(Retailer newRetailer) {
		if (newRetailer == null) {
			throw new NullPointerException();
		}
		// Only unsaved retailers are accepted. A missing uid or timestamp is filled in before the
		// insert, and the list changes only when insertRetailer returns more than zero.
		if (newRetailer.Exists() || newRetailer.getName() == null) {
			throw new IllegalArgumentException();
		}
		if (TextUtils.isEmpty(newRetailer.getUid())) {
			newRetailer.setUid(UUID.randomUUID().toString());
		}
		if (newRetailer.getLastModified() == null) {
			newRetailer.setLastModified(new Date());
		}
		boolean result;
		if (db.insertRetailer(newRetailer) > 0) {
			retailers.add(newRetailer);
			Collections.sort(retailers);
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Unlike the single add, items are not checked or filled in. Each one is cached only if its
	 * insert returns more than zero, the list is sorted once at the end, and true is returned
	 * whatever the inserts did.
	 */
	public boolean addNewRetailer(List<Retailer> newRetailers) {
		if (newRetailers == null) {
			throw new NullPointerException();
		}
		
		for (Retailer retailer: newRetailers) {
			if (db.insertRetailer(retailer) > 0) {
				retailers.add(retailer);
			}
		}
		
		Collections.sort(retailers);
		
		return true;
	}
	
	public boolean removeRetailer(Retailer retailer) {
		if (retailer == null) {
			throw new NullPointerException();
		}
		if (!retailer.Exists()) {
			throw new IllegalArgumentException();
		}
		// Runs before the delete, whatever its outcome. List.remove then finds the cached entry
		// through Retailer.equals, which compares ids here because the retailer exists.
		db.updateToNoRetailer(retailer);
		boolean result;
		if (db.removeRetailer(retailer)) {
			retailers.remove(retailer);
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	public boolean updateRetailer(Retailer retailer) {
		if (retailer == null) {
			throw new NullPointerException();
		}
		if (!retailer.Exists()) {
			throw new IllegalArgumentException();
		}
		// When the caller passes a copy, the name, frequency and favorite flag are copied onto the
		// cached instance, if there is one. The list is re-sorted because frequency sets the order.
		Retailer cache = getRetailerById(retailer.getId());
		if (cache != null && cache != retailer) {
			cache.setName(retailer.getName());
			cache.setFrequency(retailer.getFrequency());
			cache.setFavorite(retailer.isFavorite());
		}
		// The timestamp is set on the passed object only, so a separate cached copy keeps its old
		// time.
		Collections.sort(retailers);
		retailer.setLastModified(new Date());
		return db.updateRetailer(retailer);
	}
	
	public Retailer getRetailerByName(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException();
		}
		Retailer retailer;
		for (int i=0; i<retailers.size(); i++) {
			retailer = retailers.get(i);
			// Case-insensitive. The first hit in sorted order wins, so with duplicate names the
			// more used retailer is returned.
			if (retailer.getName().equalsIgnoreCase(name)) {
				return retailer;
			}
		}
		
		return null;
	}
	
	public Retailer getRetailerByUid(String uid) {
		if (TextUtils.isEmpty(uid)) {
			throw new IllegalArgumentException();
		}
		Retailer retailer;
		for (int i=0; i<retailers.size(); i++) {
			retailer = retailers.get(i);
			if (retailer.getUid().equalsIgnoreCase(uid)) {
				return retailer;
			}
		}
		
		return null;
	}
	
	public List<Retailer> getRetailerByKeyword(String keyword) {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException();
		}
		List<Retailer> matches = new ArrayList<Retailer>();
		for (int i=0; i<retailers.size(); i++) {
			Retailer retailer = retailers.get(i);
			// Unlike the name lookup, this substring match is case-sensitive.
			if (retailer.getName().contains(keyword)) {
				matches.add(retailer);
			}
		}
		
		return matches;
	}
	
	Retailer getRetailerById(long id) {
		Retailer retailer;
		for (int i=0; i<retailers.size(); i++) {
			retailer = retailers.get(i);
			if (retailer.getId() == id) {
				return retailer;
			}
		}
		
		return null;
	}
	
	private void loadFromDB() {
		retailers.clear();
		Cursor cursor = db.getAllRetailers();
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				boolean isFavorite = (cursor.getInt(cursor.getColumnIndex("is_favorite")) != 0);
				int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
				String addition = cursor.getString(cursor.getColumnIndex("addition"));
				long lastModifiedMs = cursor.getLong(cursor.getColumnIndex("last_modified"));
				// A stored time of 0 becomes the load time, and every loaded retailer is marked
				// not deleted.
				Date lastModified= (lastModifiedMs == 0) ? new Date() : new Date(lastModifiedMs);
				Retailer retailer = new Retailer(id,uid, lastModified, false, name, isFavorite, frequency, addition);
				retailers.add(retailer);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		// Sorted once after all rows are read, so lookups see the list in natural order from the
		// start.
		Collections.sort(retailers);
		Log.i(TAG, String.format(Locale.US, "Loaded %d retailer from database", retailers.size()));
	}
}
