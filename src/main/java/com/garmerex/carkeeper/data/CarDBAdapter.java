/*
 * Wraps one SQLite database that holds config, car, retailer and consumption tables, and maps the
 * app's Car, Retailer and Consumption objects to rows and back as cursors. A caller builds the
 * adapter, calls open before anything else and close when done; every other method works on the db
 * field that open sets. Cars, retailers and consumptions are removed softly by setting is_deleted,
 * and the read queries keep only rows where it is 0. Dates are stored as epoch milliseconds, and a
 * retailer ID of 0 marks a record with no retailer.
 */
package com.garmerex.carkeeper.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

public class CarDBAdapter
{
    /**
     * Log tag taken from the class name, so it follows the class if it is renamed.
     */
    private static final String TAG = CarDBAdapter.class.getSimpleName();
    static final int DB_VERSION_1 = 1;
    /**
     * This version, not DB_VERSION_1, is the one handed to the helper, so the helper's upgrade
     * path runs against version 2.
     */
    static final int DB_VERSION_2 = 2;

    // DB Config
    static final String DB_NAME = "carkeeper.db";

    // DB Table name
    static final String DB_TABLE_CONFIG = "config";
    /**
     * Four tables live in the same file; clear and validate touch them together.
     */
    static final String DB_TABLE_CONSUMPTION = "consumption";
    static final String DB_TABLE_CAR = "car";
    static final String DB_TABLE_RETAILER = "retailer";
    
    // DB common column
    static final String DB_CONSUMPTION_ID = "_id";
    /**
     * The uid, last_modified, is_deleted and addition names are shared with the car and retailer
     * tables, which declare their own constants with the same values.
     */
    static final String DB_CONSUMPTION_UID = "uid";
    static final String DB_CONSUMPTION_MODIFIED = "last_modified";
    static final String DB_CONSUMPTION_IS_DELETED = "is_deleted";
    static final String DB_CONSUMPTION_ADDITION = "addition";
    
    // Configrations column
    static final String DB_CONFIGRATION_ID = "_id";
    /**
     * Config rows are key and value pairs; the key column is what insert, update and remove match
     * on.
     */
    static final String DB_CONFIGRATION_KEY = "key";
    static final String DB_CONFIGRATION_VALUE = "value";

    // Consumption column
    static final String DB_CONSUMPTION_AMOUNT = "amount";
    /**
     * Holds the ordinal of ConsumptionType, so reordering or inserting enum constants changes the
     * meaning of rows already stored.
     */
    static final String DB_CONSUMPTION_TYPE_ID = "type_id";
    static final String DB_CONSUMPTION_CUSTOM_TYPE = "custom_type";
    /**
     * The retailer link uses "retailer_id" here, while the car table's link column is named
     * "retail_id".
     */
    static final String DB_CONSUMPTION_RETAILER_ID = "retailer_id";
    static final String DB_CONSUMPTION_CAR_ID = "car_id";
    /**
     * Event time in epoch milliseconds; every range and ordering query runs on this column.
     */
    static final String DB_CONSUMPTION_OCCUR = "occur";
    static final String DB_CONSUMPTION_MEMO = "memo";

    // Car column
    static final String DB_CAR_ID = "_id";
    static final String DB_CAR_UID = "uid";
    static final String DB_CAR_MODIFIED = "last_modified";
    static final String DB_CAR_IS_DELETED = "is_deleted";
    static final String DB_CAR_NAME = "name";
    static final String DB_CAR_BRAND = "brand";
    static final String DB_CAR_SERIES = "series";
    static final String DB_CAR_STYLE = "style";
    static final String DB_CAR_BUY_DATE = "buy_date";
    /**
     * Written from the car's maintenance object through toString, so the stored text follows
     * whatever that method produces.
     */
    static final String DB_CAR_MAINTENANCE = "maintenance";
    static final String DB_CAR_RETAILER_ID = "retail_id";
    static final String DB_CAR_ADDITION = "addition";
    
    // Retailer column
    static final String DB_RETAILER_ID = "_id";
    static final String DB_RETAILER_UID = "uid";
    static final String DB_RETAILER_MODIFIED = "last_modified";
    static final String DB_RETAILER_IS_DELETED = "is_deleted";
    static final String DB_RETAILER_NAME = "name";
    static final String DB_RETAILER_IS_FAVORITE = "is_favorite";
    static final String DB_RETAILER_FREQUENCY = "frequency";
    static final String DB_RETAILER_ADDITION = "addition";

    /**
     * Null until open succeeds and again after close; the other methods use it without a null
     * check.
     */
    private SQLiteDatabase db;
    /**
     * Helper that creates or upgrades the schema and supplies the default config and car rows used
     * by validate.
     */
    private CarDBOpenHelper dbHelper;

    public CarDBAdapter(Context context)
    {
        // Only builds the helper; no database is opened until open is called.
        dbHelper = new CarDBOpenHelper(context, DB_NAME, null, DB_VERSION_2);
    }

    public void close()
    {
        // Setting the field back to null after closing lets a later open get a fresh connection
        // instead of returning early.
        if (db != null)
        {
            db.close();
            db = null;
            Log.i(TAG, "Database closed");
        }
    }

    public void open() throws SQLiteException
    {
        // Calling open twice is harmless: the second call keeps the existing connection.
        if (db != null)
        {
            return;
        }
        try
        {
            db = dbHelper.getWritableDatabase();
            Log.i(TAG, "Database opened");
        }
        catch (SQLiteException ex)
        {
            // If the writable database cannot be opened, a read-only one is used instead, so later
            // insert, update and delete calls can fail even though open returned normally.
            db = dbHelper.getReadableDatabase();
            Log.e(TAG, "Fail to open writable database. A readable database opened");
        }
    }
    
    /**
     * Deletes every row in all four tables for good, with no soft delete; the transaction makes it
     * all or nothing.
     */
    public void clear()
    {
        db.beginTransaction();
        try
        {
            db.delete(DB_TABLE_CONSUMPTION, null, null);
            db.delete(DB_TABLE_CAR, null, null);
            db.delete(DB_TABLE_RETAILER, null, null);
            db.delete(DB_TABLE_CONFIG, null, null);
            // Marked successful only after all four deletes finish; if any delete throws,
            // endTransaction rolls back and no table is emptied.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * Seeds defaults when the stored data is empty: a default config set when the config table has
     * no rows, and a default car when no car is live.
     */
    public void validate()
    {
        Cursor cursor = getAllConfigCursor();
        if (!cursor.moveToFirst())
        {
            dbHelper.createDefaultConfig(db);
        }
        cursor.close();
        
        // getAllCars skips soft-deleted cars, so if the only car was removed, a new default car is
        // created here even though the removed row still exists.
        cursor = getAllCars();
        if (!cursor.moveToFirst())
        {
            dbHelper.createDefaultCar(db);
        }
        cursor.close();
    }

    // Begin a transaction of the db operations
    public void beginTransaction()
    {
        // Callers pair this with endTransaction, usually in a finally block, and call
        // setTransactionSuccessful in between; without that call the work is rolled back at the
        // end.
        db.beginTransaction();
    }
    
    // Mark the transaction to be successfully
    public void setTransactionSuccessful()
    {
        db.setTransactionSuccessful();
    }

    // End the transaction of the db operations
    public void endTransaction()
    {
        db.endTransaction();
    }

    /**
     * Adds a new config row and reports success by turning insert's row ID (minus one on failure)
     * into a boolean.
     */
    boolean insertConfig(String key, String value)
    {
        // The key must be non-empty because updates and removals find rows by it; the value may be
        // null.
        if (key == null || key.length() == 0)
        {
            throw new IllegalArgumentException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONFIGRATION_KEY, key);
        newValues.put(CarDBAdapter.DB_CONFIGRATION_VALUE, value);
        return db.insert(DB_TABLE_CONFIG, null, newValues) > 0;
    }
    
    /**
     * Deletes config rows whose key matches; returns false when no row had that key.
     */
    boolean removeConfig(String key)
    {
        if (key == null || key.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        
        return db.delete(DB_TABLE_CONFIG, CarDBAdapter.DB_CONFIGRATION_KEY + "=?", new String[]
        {
                key
        }) > 0;
    }

    /**
     * Changes only the value of existing rows with this key; if none exists it inserts nothing and
     * returns false.
     */
    boolean updateConfig(String key, String value)
    {
        if (key == null || key.length() == 0)
        {
            throw new IllegalArgumentException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONFIGRATION_VALUE, value);
        return db.update(DB_TABLE_CONFIG, newValues, CarDBAdapter.DB_CONFIGRATION_KEY + "=?", new String[]
        {
                key
        }) > 0;
    }

    /**
     * Returns every config row with no filter and no ordering; validate treats an empty result as
     * the sign to create defaults.
     */
    Cursor getAllConfigCursor()
    {
        return db.query(DB_TABLE_CONFIG,
                new String[]
                {
                        DB_CONFIGRATION_ID, DB_CONFIGRATION_KEY, DB_CONFIGRATION_VALUE
                },
                null, null, null, null, null);
    }
    
    /**
     * Counts only live consumption records across all cars; soft-deleted rows are left out.
     */
    int allConsumptionCount()
    {
        // The count is 0 when no row matches.
        String sql = "SELECT count(_id) FROM " + DB_TABLE_CONSUMPTION + " WHERE " + DB_CONSUMPTION_IS_DELETED + " = 0";
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }
        cursor.close();
        
        return count;
    }

    /**
     * Writes a new consumption row and returns its row ID, or -1 when the insert fails.
     */
    public long insertConsumption(Consumption consumption)
    {
        if (consumption == null)
        {
            throw new NullPointerException();
        }
        // A uid and a modification time are required; car, type and occur are read without checks,
        // so they must be non-null as well.
        if (TextUtils.isEmpty(consumption.getUid()) || consumption.getLastModified() == null)
        {
            throw new IllegalArgumentException();
        }
        
        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONSUMPTION_UID, consumption.getUid());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_MODIFIED, consumption.getLastModified().getTime());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_IS_DELETED, consumption.isDeleted());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_AMOUNT, consumption.getAmount());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_TYPE_ID, consumption.getType().ordinal());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_CUSTOM_TYPE, consumption.getCustomType());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_CAR_ID, consumption.getCar().getId());
        // A missing retailer is stored as 0, which the retailer cleanup in updateToNoRetailer also
        // uses for "no retailer".
        long retailerID = 0;
        if (consumption.getRetailer() != null)
            retailerID = consumption.getRetailer().getId(); 
        newValues.put(CarDBAdapter.DB_CONSUMPTION_RETAILER_ID, retailerID);
        newValues.put(CarDBAdapter.DB_CONSUMPTION_OCCUR, consumption.getOccur().getTime());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_MEMO, consumption.getMemo());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_ADDITION, consumption.getAddition());
        
        long id = db.insert(DB_TABLE_CONSUMPTION, null, newValues);
        // The object gets its ID only when the insert worked, so a failed insert leaves the
        // caller's existing ID unchanged.
        if (id > 0)
        {
            consumption.setId(id);
        }
        return id;
    }
    
    /**
     * Soft delete: the row keeps all its data and only is_deleted is set, so live-only queries and
     * counts stop seeing it; last_modified is left as it was.
     */
    boolean removeConsumption(Consumption consumption)
    {
        if (consumption == null)
        {
            throw new NullPointerException();
        }
    
        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONSUMPTION_IS_DELETED, true);
        return db.update(DB_TABLE_CONSUMPTION, newValues, CarDBAdapter.DB_CONSUMPTION_ID + "=" + consumption.getId(),
                null) > 0;
    }
        
    /**
     * Overwrites every column except uid from the object, matching the row by its ID; returns
     * false when no row has that ID.
     */
    boolean updateConsumption(Consumption consumption)
    {
        if (consumption == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(consumption.getUid()) || consumption.getLastModified() == null)
        {
            throw new IllegalArgumentException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONSUMPTION_MODIFIED, consumption.getLastModified().getTime());
        // is_deleted is copied from the object, so updating an object whose flag is false brings a
        // removed row back into live queries.
        newValues.put(CarDBAdapter.DB_CONSUMPTION_IS_DELETED, consumption.isDeleted());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_AMOUNT, consumption.getAmount());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_TYPE_ID, consumption.getType().ordinal());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_CUSTOM_TYPE, consumption.getCustomType());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_CAR_ID, consumption.getCar().getId());
        long retailerID = 0;
        if (consumption.getRetailer() != null)
            retailerID = consumption.getRetailer().getId();
        newValues.put(CarDBAdapter.DB_CONSUMPTION_RETAILER_ID, retailerID);
        newValues.put(CarDBAdapter.DB_CONSUMPTION_OCCUR, consumption.getOccur().getTime());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_MEMO, consumption.getMemo());
        newValues.put(CarDBAdapter.DB_CONSUMPTION_ADDITION, consumption.getAddition());
        return db.update(DB_TABLE_CONSUMPTION, newValues, CarDBAdapter.DB_CONSUMPTION_ID + "=" + consumption.getId(), null) > 0;
    }

    /**
     * Defaults to newest first.
     */
    Cursor getConsumptionBetween(long carID, Date startTime, Date endTime)
    {
        return getConsumptionBetween(carID, startTime, endTime, true);
    }
    
    /**
     * Returns live records of one car whose occur time lies in the half-open range from start
     * (included) to end (excluded).
     */
    Cursor getConsumptionBetween(long carID, Date startTime, Date endTime, boolean descending)
    {
        if (carID <= 0)
        {
            throw new IllegalArgumentException();
        }
        if (startTime == null || endTime == null)
        {
            throw new NullPointerException();
        }
        // The start must be strictly earlier than the end; equal dates would give an empty range
        // and are rejected.
        if (startTime.compareTo(endTime) >= 0)
        {
            throw new IllegalArgumentException();
        }
        
        String order = "DESC";
        if (!descending) {
            order = "ASC";
        }

        // With start 1000 and end 2000, a record at 1000 is returned and one at 2000 is not, so
        // back-to-back ranges never share a record; rows with the same occur time are ordered by
        // ID in the same direction.
        return db.query(DB_TABLE_CONSUMPTION,
                new String[]
                {
                        DB_CONSUMPTION_ID, DB_CONSUMPTION_UID, DB_CONSUMPTION_MODIFIED, DB_CONSUMPTION_AMOUNT,
                        DB_CONSUMPTION_TYPE_ID, DB_CONSUMPTION_CUSTOM_TYPE, DB_CONSUMPTION_CAR_ID,
                        DB_CONSUMPTION_RETAILER_ID, DB_CONSUMPTION_OCCUR, DB_CONSUMPTION_MEMO,
                        DB_CONSUMPTION_ADDITION
                },
                DB_CONSUMPTION_CAR_ID
                        + " = ? AND " + DB_CONSUMPTION_OCCUR + " >= ? AND " + DB_CONSUMPTION_OCCUR + " < ? AND "
                        + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]
                {
                        String.valueOf(carID), String.valueOf(startTime.getTime()), String.valueOf(endTime.getTime())
                }, null, null, DB_CONSUMPTION_OCCUR + " " + order + ", " + DB_CONSUMPTION_ID + " " + order);
    }

    /**
     * Defaults to newest first.
     */
    Cursor getConsumptionBetween(Date startDate, Date endDate)
    {
        return getConsumptionBetween(startDate, endDate, true);
    }
    
    /**
     * Same half-open range rules as the per-car version, but over the records of all cars.
     */
    Cursor getConsumptionBetween(Date startDate, Date endDate, boolean descending)
    {
        if (startDate == null || endDate == null) {
            throw new NullPointerException();
        }
        if (startDate.compareTo(endDate) >= 0) {
            throw new IllegalArgumentException();
        }
        
        String order = "DESC";
        if (!descending) {
            order = "ASC";
        }
        
        return db.query(DB_TABLE_CONSUMPTION,
                new String[]
                {
                        DB_CONSUMPTION_ID, DB_CONSUMPTION_UID, DB_CONSUMPTION_MODIFIED, DB_CONSUMPTION_AMOUNT,
                        DB_CONSUMPTION_TYPE_ID, DB_CONSUMPTION_CUSTOM_TYPE, DB_CONSUMPTION_CAR_ID,
                        DB_CONSUMPTION_RETAILER_ID, DB_CONSUMPTION_OCCUR, DB_CONSUMPTION_MEMO,
                        DB_CONSUMPTION_ADDITION
                },
                DB_CONSUMPTION_OCCUR + " >= ? AND " + DB_CONSUMPTION_OCCUR + " < ? AND "
                        + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]
                {
                        String.valueOf(startDate.getTime()), String.valueOf(endDate.getTime())
                }, null, null, DB_CONSUMPTION_OCCUR + " " + order + ", " + DB_CONSUMPTION_ID + " " + order);
    }

    /**
     * Returns at most one ID, only to tell whether this car has any live record strictly before
     * the date; with no ordering, which record comes back is not fixed.
     */
    Cursor getRecordBeforeDate(long carID, Date date)
    {
        if (carID <= 0)
        {
            throw new IllegalArgumentException();
        }
        if (date == null)
        {
            throw new NullPointerException();
        }
        
        return db.query(DB_TABLE_CONSUMPTION,
                new String[]
                    {DB_CONSUMPTION_ID},
                    DB_CONSUMPTION_CAR_ID + " = ? AND " + DB_CONSUMPTION_OCCUR + "<? AND " + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]
                    {
                        String.valueOf(carID), String.valueOf(date.getTime())
                    },
                null, null, null, "1");
    }
    
    /**
     * Same existence test as the per-car version, across all cars.
     */
    Cursor getRecordBeforeDate(Date date)
    {
        if (date == null)
        {
            throw new NullPointerException();
        }

        return db.query(DB_TABLE_CONSUMPTION,
                new String[]
                    {DB_CONSUMPTION_ID},
                    DB_CONSUMPTION_OCCUR + "<? AND " + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]
                    {
                        String.valueOf(date.getTime())
                    },
                null, null, null, "1");
    }
    
    /**
     * Existence test for this car's live records at or after the date; the bound is inclusive, the
     * opposite of getRecordBeforeDate, so together the two split time with no gap or overlap.
     */
    Cursor getRecordAfterDate(long carID, Date date)
    {
        if (carID <= 0)
        {
            throw new IllegalArgumentException();
        }
        if (date == null)
        {
            throw new NullPointerException();
        }
        
        return db.query(DB_TABLE_CONSUMPTION,
                new String[]
                    {DB_CONSUMPTION_ID},
                    DB_CONSUMPTION_CAR_ID + " = ? AND " + DB_CONSUMPTION_OCCUR + ">=? AND " + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]
                    {
                        String.valueOf(carID), String.valueOf(date.getTime())
                    },
                null, null, null, "1");
    }
    
    /**
     * Same inclusive existence test across all cars.
     */
    Cursor getRecordAfterDate(Date date)
    {
        if (date == null)
        {
            throw new NullPointerException();
        }

        return db.query(DB_TABLE_CONSUMPTION,
                new String[]
                    {DB_CONSUMPTION_ID},
                    DB_CONSUMPTION_OCCUR + ">=? AND " + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]
                    {
                        String.valueOf(date.getTime())
                    },
                null, null, null, "1");
    }

    /**
     * Returns up to count of the car's most recent live records, newest first; with count 3 and
     * five records, the three latest by occur come back.
     */
    Cursor getLastConsumptionByCount(long carID, int count)
    {
        if (carID <= 0 || count < 1) {
            throw new IllegalArgumentException();
        }
        String orderBy = DB_CONSUMPTION_OCCUR + " DESC, " + DB_CONSUMPTION_ID + " DESC";
        return db.query(DB_TABLE_CONSUMPTION, new String[]
            {
                DB_CONSUMPTION_ID, DB_CONSUMPTION_UID, DB_CONSUMPTION_MODIFIED, DB_CONSUMPTION_AMOUNT,
                DB_CONSUMPTION_TYPE_ID, DB_CONSUMPTION_CUSTOM_TYPE, DB_CONSUMPTION_CAR_ID,
                DB_CONSUMPTION_RETAILER_ID, DB_CONSUMPTION_OCCUR, DB_CONSUMPTION_MEMO, DB_CONSUMPTION_ADDITION
            }, DB_CONSUMPTION_CAR_ID + " = ? AND " + DB_CONSUMPTION_IS_DELETED + " = 0", new String[]
            {
                String.valueOf(carID)
            }, null, null, orderBy, String.valueOf(count));
    }

    /**
     * Returns the car's earliest live record, using ID as the tie-break when two share the same
     * occur time.
     */
    Cursor getFirstConsumption(long carID) {
        if (carID <= 0) {
            throw new IllegalArgumentException();
        }
        
        String orderBy = DB_CONSUMPTION_OCCUR + " ASC, " + DB_CONSUMPTION_ID + " ASC";
        return db.query(DB_TABLE_CONSUMPTION, new String[]
                {
                    DB_CONSUMPTION_ID, DB_CONSUMPTION_UID, DB_CONSUMPTION_MODIFIED, DB_CONSUMPTION_AMOUNT,
                    DB_CONSUMPTION_TYPE_ID, DB_CONSUMPTION_CUSTOM_TYPE, DB_CONSUMPTION_CAR_ID,
                    DB_CONSUMPTION_RETAILER_ID, DB_CONSUMPTION_OCCUR, DB_CONSUMPTION_MEMO, DB_CONSUMPTION_ADDITION
                }, 
                DB_CONSUMPTION_CAR_ID + " = ? AND " + DB_CONSUMPTION_IS_DELETED + " = 0", new String[]
                {
                    String.valueOf(carID)
                }, null, null, orderBy, "1");
    }
    
    /**
     * Returns the car's live fuel records oldest first, with fewer columns than the general
     * queries; carID is not checked here.
     */
    Cursor getFuelConsumption(long carID) {
        int fuelType = ConsumptionType.FUEL.ordinal();
        return db.query(DB_TABLE_CONSUMPTION,
                new String[]{DB_CONSUMPTION_ID, DB_CONSUMPTION_UID, DB_CONSUMPTION_MODIFIED,
                DB_CONSUMPTION_AMOUNT, DB_CONSUMPTION_OCCUR, DB_CONSUMPTION_ADDITION},
                DB_CONSUMPTION_CAR_ID + " = ? AND " + DB_CONSUMPTION_TYPE_ID + " = ? AND " + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]{String.valueOf(carID), String.valueOf(fuelType)}, null, null,
                DB_CONSUMPTION_OCCUR + " ASC, " + DB_CONSUMPTION_ID + " ASC");
    }
    
    /**
     * Same shape as the fuel query but for maintenance records, and newest first.
     */
    Cursor getMaintenanceConsumption(long carID) {
        int type = ConsumptionType.MAINTAINANCE.ordinal();
        return db.query(DB_TABLE_CONSUMPTION,
                new String[]{DB_CONSUMPTION_ID, DB_CONSUMPTION_UID, DB_CONSUMPTION_MODIFIED, DB_CONSUMPTION_AMOUNT,
                DB_CONSUMPTION_OCCUR, DB_CONSUMPTION_ADDITION}, 
                DB_CONSUMPTION_CAR_ID + " = ? AND " + DB_CONSUMPTION_TYPE_ID + " = ? AND " + DB_CONSUMPTION_IS_DELETED + " = 0",
                new String[]{String.valueOf(carID), String.valueOf(type)}, null, null,
                DB_CONSUMPTION_OCCUR + " DESC, " + DB_CONSUMPTION_ID + " DESC");
    }

    /**
     * Writes a new retailer row and returns its row ID, or -1 on failure; the object gets the ID
     * only on success.
     */
    long insertRetailer(Retailer retailer)
    {
        if (retailer == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(retailer.getUid()) || retailer.getLastModified() == null)
        {
            throw new IllegalArgumentException();
        }
        
        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_RETAILER_UID, retailer.getUid());
        newValues.put(CarDBAdapter.DB_RETAILER_MODIFIED, retailer.getLastModified().getTime());
        newValues.put(CarDBAdapter.DB_RETAILER_IS_DELETED, retailer.isDeleted());
        newValues.put(CarDBAdapter.DB_RETAILER_NAME, retailer.getName());
        newValues.put(CarDBAdapter.DB_RETAILER_IS_FAVORITE, retailer.isFavorite());
        newValues.put(CarDBAdapter.DB_RETAILER_FREQUENCY, retailer.getFrequency());
        newValues.put(CarDBAdapter.DB_RETAILER_ADDITION, retailer.getAddition());
        
        long id = db.insert(DB_TABLE_RETAILER, null, newValues);
        if (id > 0)
        {
            retailer.setId(id);
        }
        return id;
    }

    /**
     * Soft delete of the retailer row; consumptions that point to it keep their retailer ID unless
     * updateToNoRetailer is also called.
     */
    boolean removeRetailer(Retailer retailer)
    {
        if (retailer == null)
        {
            throw new NullPointerException();
        }
    
        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_RETAILER_IS_DELETED, true);
        return db.update(DB_TABLE_RETAILER, newValues, CarDBAdapter.DB_RETAILER_ID + "=" + retailer.getId(),
                null) > 0;
    }
    
    /**
     * Unlike updateConsumption, this rewrites uid too, along with every other column, matching the
     * row by ID.
     */
    boolean updateRetailer(Retailer retailer)
    {
        if (retailer == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(retailer.getUid()) || retailer.getLastModified() == null)
        {
            throw new IllegalArgumentException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_RETAILER_UID, retailer.getUid());
        newValues.put(CarDBAdapter.DB_RETAILER_MODIFIED, retailer.getLastModified().getTime());
        newValues.put(CarDBAdapter.DB_RETAILER_IS_DELETED, retailer.isDeleted());
        newValues.put(CarDBAdapter.DB_RETAILER_NAME, retailer.getName());
        newValues.put(CarDBAdapter.DB_RETAILER_IS_FAVORITE, retailer.isFavorite());
        newValues.put(CarDBAdapter.DB_RETAILER_FREQUENCY, retailer.getFrequency());
        newValues.put(CarDBAdapter.DB_RETAILER_ADDITION, retailer.getAddition());
        
        return db.update(DB_TABLE_RETAILER, newValues, CarDBAdapter.DB_RETAILER_ID + "=" + retailer.getId(), null) > 0;
    }

    /**
     * Live retailers with the most frequent first; the order among equal frequencies is not fixed.
     */
    Cursor getAllRetailers()
    {
        return db.query(DB_TABLE_RETAILER,
                new String[]
                {
                        DB_RETAILER_ID, DB_RETAILER_UID, DB_RETAILER_MODIFIED, DB_RETAILER_NAME,
                        DB_RETAILER_IS_FAVORITE, DB_RETAILER_FREQUENCY, DB_RETAILER_ADDITION
                }, DB_RETAILER_IS_DELETED + " = 0", null, null, null, DB_RETAILER_FREQUENCY + " DESC");
    }

    /**
     * Writes a new car row and returns its row ID, or -1 on failure; maintenance must be non-null
     * because toString is called on it.
     */
    long insertCar(Car car)
    {
        if (car == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(car.getUid()) || car.getLastModified() == null)
        {
            throw new IllegalArgumentException();
        }
        
        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CAR_UID, car.getUid());
        newValues.put(CarDBAdapter.DB_CAR_MODIFIED, car.getLastModified().getTime());
        newValues.put(CarDBAdapter.DB_CAR_IS_DELETED, car.isDeleted());
        newValues.put(CarDBAdapter.DB_CAR_NAME, car.getName());
        newValues.put(CarDBAdapter.DB_CAR_BRAND, car.getBrand());
        newValues.put(CarDBAdapter.DB_CAR_SERIES, car.getSeries());
        newValues.put(CarDBAdapter.DB_CAR_STYLE, car.getStyle());
        newValues.put(CarDBAdapter.DB_CAR_MAINTENANCE, car.getMaintenance().toString());
        newValues.put(CarDBAdapter.DB_CAR_ADDITION, car.getAddition());
        // A missing buy date is stored as 0 so the column always holds a number.
        long buyDate = 0;
        if (car.getBuyDate() != null)
            buyDate = car.getBuyDate().getTime();
        newValues.put(CarDBAdapter.DB_CAR_BUY_DATE, buyDate);
        long retailerID = 0;
        if (car.getRetailer() != null)
            retailerID = car.getRetailer().getId();
        newValues.put(CarDBAdapter.DB_CAR_RETAILER_ID, retailerID);
        
        long id = db.insert(DB_TABLE_CAR, null, newValues);
        if (id > 0)
        {
            car.setId(id);
        }
        return id;
    }
    
    /**
     * Soft delete of the car row only; its consumptions stay live until removeConsumptionUnderCar
     * marks them.
     */
    boolean removeCar(Car car)
    {
        if (car == null)
        {
            throw new NullPointerException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CAR_IS_DELETED, true);
        return db.update(DB_TABLE_CAR, newValues, CarDBAdapter.DB_CAR_ID + "=" + car.getId(), null) > 0;
    }
    
    /**
     * Rewrites every column, including uid and is_deleted, from the object, matching the row by
     * ID.
     */
    boolean updateCar(Car car)
    {
        if (car == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(car.getUid()) || car.getLastModified() == null)
        {
            throw new IllegalArgumentException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CAR_UID, car.getUid());
        newValues.put(CarDBAdapter.DB_CAR_MODIFIED, car.getLastModified().getTime());
        newValues.put(CarDBAdapter.DB_CAR_IS_DELETED, car.isDeleted());
        newValues.put(CarDBAdapter.DB_CAR_NAME, car.getName());
        newValues.put(CarDBAdapter.DB_CAR_BRAND, car.getBrand());
        newValues.put(CarDBAdapter.DB_CAR_SERIES, car.getSeries());
        newValues.put(CarDBAdapter.DB_CAR_STYLE, car.getStyle());
        newValues.put(CarDBAdapter.DB_CAR_MAINTENANCE, car.getMaintenance().toString());
        newValues.put(CarDBAdapter.DB_CAR_ADDITION, car.getAddition());
        long buyDate = 0;
        if (car.getBuyDate() != null)
            buyDate = car.getBuyDate().getTime();
        newValues.put(CarDBAdapter.DB_CAR_BUY_DATE, buyDate);
        long retailerID = 0;
        if (car.getRetailer() != null)
            retailerID = car.getRetailer().getId();
        newValues.put(CarDBAdapter.DB_CAR_RETAILER_ID, retailerID);
        
        return db.update(DB_TABLE_CAR, newValues, CarDBAdapter.DB_CAR_ID + "=" + car.getId(), null) > 0;
    }

    /**
     * All live cars in whatever order SQLite returns them; validate also uses this to decide
     * whether a default car is needed.
     */
    Cursor getAllCars()
    {
        return db.query(DB_TABLE_CAR,
                new String[]
                {
                        DB_CAR_ID, DB_CAR_UID, DB_CAR_MODIFIED, DB_CAR_NAME,
                        DB_CAR_BRAND, DB_CAR_SERIES, DB_CAR_STYLE, DB_CAR_BUY_DATE, 
                        DB_CAR_RETAILER_ID, DB_CAR_MAINTENANCE, DB_CAR_ADDITION
                }, DB_CAR_IS_DELETED + " = 0", null, null, null, null);
    }
    
    /**
     * Counts the car's live consumption records, binding the car ID as a query parameter.
     */
    int consumptionCount(Car car)
    {
        if (car == null)
        {
            throw new NullPointerException();
        }

        String sql = "SELECT count(_id) FROM " + DB_TABLE_CONSUMPTION + " WHERE " + DB_CONSUMPTION_CAR_ID + " = ? AND "
                + DB_CONSUMPTION_IS_DELETED + " = 0";
        String[] params =
        {
                String.valueOf(car.getId())
        };
        Cursor cursor = db.rawQuery(sql, params);
        int count = 0;
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    /**
     * Sums the amounts of the car's live records; a car with records of 12.5 and 30 gives 42.5.
     */
    double totalAmount(Car car)
    {
        if (car == null)
        {
            throw new NullPointerException();
        }

        String sql = "SELECT SUM(" + DB_CONSUMPTION_AMOUNT + ") FROM " + DB_TABLE_CONSUMPTION + " WHERE "
                + DB_CONSUMPTION_CAR_ID + "=? AND " + DB_CONSUMPTION_IS_DELETED + " = 0";
        String[] params =
        {
                String.valueOf(car.getId())
        };
        Cursor cursor = db.rawQuery(sql, params);
        double total = 0;
        if (cursor.moveToFirst())
        {
            total = cursor.getDouble(0);
        }
        cursor.close();

        return total;
    }

    /**
     * Soft-deletes every consumption of the car, live or already removed, and returns true
     * whatever number of rows changed.
     */
    boolean removeConsumptionUnderCar(Car car)
    {
        if (car == null)
        {
            throw new NullPointerException();
        }

        Log.i(TAG, "Remove all consumption records under car: " + car.getName());
        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONSUMPTION_IS_DELETED, true);
        db.update(DB_TABLE_CONSUMPTION, newValues, CarDBAdapter.DB_CONSUMPTION_CAR_ID + "=" + car.getId(), null);
        
        return true;
    }
    
    /**
     * Sets the retailer link back to 0 on every consumption that points to this retailer, removed
     * rows included; car rows that name the retailer are not touched.
     */
    boolean updateToNoRetailer(Retailer retailer)
    {
        if (retailer == null)
        {
            throw new NullPointerException();
        }

        ContentValues newValues = new ContentValues();
        newValues.put(CarDBAdapter.DB_CONSUMPTION_RETAILER_ID, 0);
        
        db.update(DB_TABLE_CONSUMPTION, newValues, CarDBAdapter.DB_CONSUMPTION_RETAILER_ID + "=" + retailer.getId(), null);
        return true;
    }
    
    /**
     * Finds the newest change time as the largest last_modified in the consumption, car and
     * retailer tables, soft-deleted rows included; config rows are not checked.
     */
    public Date getLastModified() {
        Date date = null;
        
        long modifiedTime = 0;
        String sql = "SELECT max(" + DB_CONSUMPTION_MODIFIED + ") FROM " + DB_TABLE_CONSUMPTION;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            modifiedTime = cursor.getLong(0);
        }
        cursor.close();
        
        sql = "SELECT max(" + DB_CAR_MODIFIED + ") FROM " + DB_TABLE_CAR;
        cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // Each table's maximum is folded in with Math.max, so with values 500, 900 and 700 the
            // result is 900.
            modifiedTime = Math.max(modifiedTime, cursor.getLong(0));
        }
        cursor.close();

        sql = "SELECT max(" + DB_RETAILER_MODIFIED + ") FROM " + DB_TABLE_RETAILER;
        cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            modifiedTime = Math.max(modifiedTime, cursor.getLong(0));
        }
        cursor.close();
        
        // When no positive time was found, the method returns null rather than a date at the
        // epoch.
        if (modifiedTime > 0) {
            date = new Date(modifiedTime);
        }
        
        return date;
    }
}
