/*
 * Turns rows from the CarDBAdapter cursors into Consumption objects and writes new or edited
 * consumptions back. It looks up each row's car and retailer through CarHelper and RetailerHelper.
 * Read methods run one adapter query, map each row either through CursorToConsumption or inline,
 * drop rows whose occur time is 0, and close the cursor before returning. Write methods check the
 * existence flags, update the attached retailer, stamp last-modified with the current time and
 * then call the adapter. Times are held as epoch milliseconds, with 0 meaning none.
 */
package com.garmerex.carkeeper.data;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class ConsumptionHelper {
	private CarDBAdapter db;
	private CarHelper carHelper;
	private RetailerHelper retailerHelper;
	/**
	 * All three collaborators are rejected with NullPointerException here, so no later method
	 * needs to null-check them.
	 */
	public ConsumptionHelper(CarDBAdapter db, CarHelper carHelper, RetailerHelper retailerHelper) {
		if(db == null)
			throw new NullPointerException();
		if(carHelper == null)
			throw new NullPointerException();
		if(retailerHelper == null)
			throw new NullPointerException();
		
		this.db = db;
		this.carHelper = carHelper;
		this.retailerHelper = retailerHelper;
	}
	
	public CarDBAdapter getDBAdapter() {return this.db;}
	public CarHelper getCarHelper() { return this.carHelper;}
	public RetailerHelper getRetailerHelper() { return this.retailerHelper;}
	
	public int allConsumptionCount() {
		return db.allConsumptionCount();
		
	}
	/**
	 * Delegates with descending set to true; the meaning of that order is decided by the adapter
	 * query.
	 */
	public List<Consumption> getConsumptionByDate(Car car, Date from, Date to){
		return getConsumptionByDate(car, from, to, true);
	}
	/**
	 * from may equal to. A null car queries every car.
	 */
	public List<Consumption> getConsumptionByDate(Car car, Date from, Date to, boolean descending){
		if(from == null || to == null)
			throw new NullPointerException();
		if(from.compareTo(to) > 0)
			throw new IllegalArgumentException();
		List<Consumption> consumptions = new ArrayList<Consumption>();
		
		// The upper bound passed on is "to" plus one calendar day, so entries later on the "to"
		// day are covered. For example, "to" at midnight of day 10 becomes midnight of day 11.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(to);
		// add one day to "to"
		calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
		Cursor cursor;
		if(car != null)
			cursor = db.getConsumptionBetween(car.getId(), from, calendar.getTime(), descending);
		else
			cursor = db.getConsumptionBetween(from, calendar.getTime(), descending);
		
		// moveToFirst with do-while visits every row of a non-empty cursor. Rows that map to null
		// because occur is 0 are dropped, so the list can be shorter than the cursor.
		if(cursor.moveToFirst())
		{
			do{
				Consumption consumption = CursorToConsumption(cursor);
				if(consumption != null)
					consumptions.add(consumption);
			
			}while (cursor.moveToNext());
		}
		cursor.close();
		return consumptions;
		
	}
	
	/**
	 * Returns at most num rows, in the order the adapter gives. A cursor starts before its first
	 * row, so the while(moveToNext) loop also reads that first row.
	 */
	public List<Consumption> getLastConsumptionRecord(Car car, int num){
		if(car == null)
			throw new NullPointerException();
		if(num < 1)
			throw new IllegalArgumentException();
		List<Consumption> consumptions = new ArrayList<Consumption>();
		
		Cursor cursor = db.getLastConsumptionByCount(car.getId(), num);
		
		while(cursor.moveToNext()){
			Consumption consumption = CursorToConsumption(cursor);
			if(consumption != null)
				consumptions.add(consumption);
		}
		
		cursor.close();
		
		return consumptions;
	}
	
	/**
	 * Returns null both when there is no row and when the only row read has an occur of 0.
	 */
	public Consumption getFirstConsumption(Car car){
		if(car == null)
			throw new NullPointerException();
		
		Cursor cursor = db.getFirstConsumption(car.getId());
		Consumption consumption = null;
		if(cursor.moveToNext())
			consumption = CursorToConsumption(cursor);
		cursor.close();
		return consumption;
	}
	
	/**
	 * Uses the same count query as getLastConsumptionRecord with a count of 1, so its result
	 * matches the first element of that list.
	 */
	public Consumption getLastConsumption(Car car){
		if(car == null)
			throw new NullPointerException();
		
		Cursor cursor = db.getLastConsumptionByCount(car.getId(), 1);
		Consumption consumption = null;
		if(cursor.moveToNext())
			consumption = CursorToConsumption(cursor);
		cursor.close();
		return consumption;
	}
	
	/**
	 * Maps rows inline rather than through CursorToConsumption, so car, retailer and memo stay
	 * unset. The fuel-specific fields come back only through setAddition parsing the addition
	 * column. The cast holds only if the factory returns a FuelConsumption for FUEL.
	 */
	public List<FuelConsumption> getFuelConsumption(Car car){
		if(car == null)
			throw new NullPointerException();
		if(car.Exists() == false)
			throw new IllegalArgumentException();
		
		List<FuelConsumption> consumptions = new ArrayList<FuelConsumption>();
		Cursor cursor = db.getFuelConsumption(car.getId());
		if(cursor.moveToFirst()){
			do{
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
				long occur = cursor.getLong(cursor.getColumnIndex("occur"));
				// In a do-while loop, continue jumps to the moveToNext condition, so skipping a
				// row still advances the cursor instead of looping forever.
				if(occur == 0)
					continue;
				Date occurDate = new Date(occur);
				long lastModifiedLong = cursor.getLong(cursor.getColumnIndex("last_modified"));
				Date lastModifiedDate;
				// A last_modified of 0 falls back to the occur date, so lastModified is never the
				// epoch.
				if(lastModifiedLong == 0){
					lastModifiedDate = occurDate;
				}
				else {
					lastModifiedDate = new Date(lastModifiedLong);
				}
				String addition = cursor.getString(cursor.getColumnIndex("addition"));
				FuelConsumption consumption = (FuelConsumption) ConsumptionFactory.Create(id, uid, lastModifiedDate, false, ConsumptionType.FUEL, amount, occurDate);
				consumption.setAddition(addition);
				consumptions.add(consumption);
			}while (cursor.moveToNext());
		}	
		cursor.close();
		return consumptions;
	}
	
	/**
	 * Only the row count matters; the rows themselves are never read. A null car checks every car.
	 */
	public boolean hasRecordBefore(Car car, Date recordDate){
		if(recordDate == null)
			throw new NullPointerException();
		Cursor cursor;
		if(car != null)
			cursor = db.getRecordBeforeDate(car.getId(), recordDate);
		else
			cursor = db.getRecordBeforeDate(recordDate);
		
		boolean has = (cursor.getCount() > 0);
		cursor.close();
		return has;
	}
	
	public boolean hasRecordAfter(Car car, Date recordDate){
		if(recordDate == null)
			throw new NullPointerException();
		// The date is shifted one day forward, so entries within the following day are not counted
		// as "after". The check starts from the same time on the next day.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(recordDate);
		// add one day to the record date
		calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
		Cursor cursor;
		if(car != null)
			cursor = db.getRecordAfterDate(car.getId(), calendar.getTime());
		else
			cursor = db.getRecordAfterDate(calendar.getTime());
		
		boolean has = (cursor.getCount() > 0);
		cursor.close();
		return has;
	}
	
	/**
	 * Uses while(moveToNext), which also reads the first row. Each result gets the passed car
	 * directly instead of a lookup by car_id. The order is whatever getMaintenanceConsumption
	 * returns.
	 */
	public List<Maintenance> getAllMaintenances(Car car) {
		if(car == null)
			throw new NullPointerException();
		if(car.Exists() == false)
			throw new IllegalArgumentException();
		
		List<Maintenance> consumptions = new ArrayList<Maintenance>();
		Cursor cursor = db.getMaintenanceConsumption(car.getId());
		while(cursor.moveToNext()){
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
			long occur = cursor.getLong(cursor.getColumnIndex("occur"));
			if(occur == 0)
				continue;
			Date occurDate = new Date(occur);
			long lastModifiedLong = cursor.getLong(cursor.getColumnIndex("last_modified"));
			Date lastModifiedDate;
			if(lastModifiedLong == 0){
				lastModifiedDate = occurDate;
			}
			else {
				lastModifiedDate = new Date(lastModifiedLong);
			}
			String addition = cursor.getString(cursor.getColumnIndex("addition"));
			Maintenance consumption = (Maintenance) ConsumptionFactory.Create(id, uid, lastModifiedDate, false, ConsumptionType.MAINTAINANCE, amount, occurDate);
			consumption.setAddition(addition);
			consumption.setCar(car);
			consumptions.add(consumption);
			
		}
		cursor.close();
		
		return consumptions;
	}
	
	/**
	 * Returns the first element in the adapter's order from getAllMaintenances, or null when the
	 * car has none. It loads the whole list to do so.
	 */
	public Maintenance getLastMaintenanceRecord(Car car) {
		if(car == null)
			throw new NullPointerException();
		
		if(car.Exists() == false)
			throw new IllegalArgumentException();
		
		List<Maintenance> records = getAllMaintenances(car);
		if(records.size() == 0)
			return null;
		else
			return records.get(0);
	}
	
	/**
	 * The consumption must be new, while its car must already exist, and occur must be set. Any
	 * retailer is saved before the insert, with its frequency raised by one whether it is added or
	 * updated. A uid is generated only when empty, so a preset uid is kept. Success means the
	 * adapter returned a row id greater than 0.
	 */
	public boolean addNewConsumption(Consumption consumption) {
		if(consumption == null)
			throw new NullPointerException();
		if(consumption.Exists())
			throw new IllegalArgumentException();
		if(consumption.getCar() == null || consumption.getCar().Exists() == false || consumption.getOccur() == null)
			throw new IllegalArgumentException();
		Retailer retailer = consumption.getRetailer();
		if(retailer != null){
			if(retailer.Exists() == false){
				retailer.IncreaseFrequency();
				retailerHelper.addNewRetailer(retailer);
			}
			else{
				retailer.IncreaseFrequency();
				retailerHelper.updateRetailer(retailer);
			}
		}
		
		if(TextUtils.isEmpty(consumption.getUid()))
			consumption.setUid(UUID.randomUUID().toString());
		
		consumption.setLastModified(new Date());
		return db.insertConsumption(consumption) > 0;
	}
	
	public boolean removeConsumption(Consumption consumption) {
		if(consumption == null)
			throw new NullPointerException();
		
		if(consumption.Exists() == false)
			throw new IllegalArgumentException();
		
		return db.removeConsumption(consumption);
		
	}
	
	/**
	 * Unlike addNewConsumption, only a retailer that does not exist yet gets its frequency raised
	 * and gets saved. An existing retailer is left untouched, so editing a record does not count
	 * as another use.
	 */
	public boolean updateConsumption(Consumption consumption) {
		if(consumption == null)
			throw new NullPointerException();
		if(consumption.Exists() == false)
			throw new IllegalArgumentException();
		if(consumption.getCar() == null || consumption.getCar().Exists() == false || consumption.getOccur() == null)
			throw new IllegalArgumentException();
		
		Retailer retailer = consumption.getRetailer();
		
		if(retailer != null){
			if(retailer.Exists() == false){
				retailer.IncreaseFrequency();
				retailerHelper.addNewRetailer(retailer);
			}
		}
		consumption.setLastModified(new Date());
		return db.updateConsumption(consumption);
	}
	
	/**
	 * Stored type_id values 1 to 10 equal the enum ordinals, since OTHER is ordinal 0. For
	 * example, 4 gives MAINTAINANCE. Any other value, including 0 and negatives, gives OTHER.
	 */
	public static ConsumptionType getConsumptionTypeByOrdinal(int ordinal){

		switch(ordinal){
		case 1:{
			return ConsumptionType.FUEL;
		}
		case 2:
			return ConsumptionType.PARKING;
		case 3:
			return ConsumptionType.TOLL;
		case 4:
			return ConsumptionType.MAINTAINANCE;
		case 5:
			return ConsumptionType.CLEANING;
		case 6:
			return ConsumptionType.VIOLATION;
		case 7:
			return ConsumptionType.INSURANCE;
		case 8:
			return ConsumptionType.PURCHASE;
		case 9:
			return ConsumptionType.TAX;
		case 10:
			return ConsumptionType.REPAIR;
		default:
			return ConsumptionType.OTHER;
		}
	}
	
	/**
	 * Maps the cursor's current row without moving it. A car_id or retailer_id of 0 means none;
	 * any other value triggers a separate lookup. These lookups run before the occur check, so
	 * they also happen for rows that then return null. The factory chooses the subclass from the
	 * type, and setAddition lets that subclass restore its own fields.
	 */
	private Consumption CursorToConsumption(Cursor cursor){
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		double amount = cursor.getDouble(cursor.getColumnIndex("amount"));
		int type_id = cursor.getInt(cursor.getColumnIndex("type_id"));
		ConsumptionType type = getConsumptionTypeByOrdinal(type_id);
		String customType = cursor.getString(cursor.getColumnIndex("custom_type"));
		Car car = null;
		long car_id = cursor.getLong(cursor.getColumnIndex("car_id"));
		if(car_id != 0)
			car = carHelper.getCarById(car_id);
		Retailer retailer = null;
		long retailer_id = cursor.getLong(cursor.getColumnIndex("retailer_id"));
		if(retailer_id != 0)
			retailer = retailerHelper.getRetailerById(retailer_id);
		long occur = cursor.getLong(cursor.getColumnIndex("occur"));
		if(occur == 0)
			return null;
		Date occurDate = new Date(occur);
		long lastModifiedLong = cursor.getLong(cursor.getColumnIndex("last_modified"));
		Date lastModifiedDate;
		if(lastModifiedLong == 0){
			lastModifiedDate = occurDate;
		}
		else {
			lastModifiedDate = new Date(lastModifiedLong);
		}
		String memo = cursor.getString(cursor.getColumnIndex("memo"));
		String addition = cursor.getString(cursor.getColumnIndex("addition"));
		
		Consumption consumption = ConsumptionFactory.Create(id, uid, lastModifiedDate, false, type, amount, occurDate);
		if(car != null)
			consumption.setCar(car);
		if(retailer != null)
			consumption.setRetailer(retailer);
		// custom_type is applied only to OTHER records; for any other type it is ignored.
		if(type == ConsumptionType.OTHER && TextUtils.isEmpty(customType) == false){
			consumption.setCustomType(customType);
		}
		
		consumption.setMemo(memo);
		consumption.setAddition(addition);
		return consumption;
	}

}
