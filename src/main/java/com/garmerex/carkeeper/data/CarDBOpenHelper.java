/*
 * Creates and upgrades the app's SQLite schema: consumption, retailer, car and config tables. On
 * first creation it also seeds one default car and a quick-start config row. Upgrading from
 * version 1 to 2 adds the sync columns uid, last_modified and is_deleted, plus a few text columns,
 * to the three data tables, then backfills existing rows. The constructor's context is kept so the
 * default car's name can be read from resources during onCreate.
 */
package com.garmerex.carkeeper.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmerex.carkeeper.R;

import java.util.Date;
import java.util.UUID;

class CarDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Needed after construction because onCreate runs lazily, when the database is first opened,
	 * and createDefaultCar reads a string resource at that point.
	 */
	private Context context;
	
	public CarDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {		
		super(context, name, factory, version);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create consumption table
		String sql = "create table consumption (_id integer primary key autoincrement, " +
				"uid text not null, "+ 
				"amount real not null, " +
				"type_id integer not null, " +
				"car_id integer not null, " +
				"retailer_id integer, " +
				"occur integer not null, " +
				"memo text, " +
				"addition text, " +
				"last_modified integer not null default 0, " +
				"is_deleted integer not null default 0, "+
				"custom_type text" +
				");";
		db.execSQL(sql);
		
		// Create retailer table
		sql = "create table retailer (_id integer primary key autoincrement, " +
				"name text not null, " +
				"is_favorite integer not null default 0, " +
				"frequency integer not null default 1, " +
				"uid text not null default '', " +
				"last_modified integer not null default 0, " +
				"is_deleted integer not null default 0, " +
				"addition text" +
				");";
		db.execSQL(sql);
		
		// Create car table
		sql = "create table car (_id integer primary key autoincrement, " +
				"name text not null, "+
				"brand text, " +
				"series text, " + 
				"style text, " + 
				"buy_date integer, " + 
				"retail_id integer, " +
				"uid text not null default '', " +
				"last_modified integer not null default 0, " +
				"is_deleted integer not null default 0, " +
				"maintenance text, " +
				"addition text" +
				");";
		db.execSQL(sql);
		
		// The default car is inserted as soon as its table exists. No DefaultCar config key is
		// written here, so CarHelper.loadFromDB falls back to the first loaded car and stores its
		// uid then.
		createDefaultCar(db);
		
		// Create config table
		sql = "create table config (_id integer primary key autoincrement, " +
				"key text not null, " +
				"value text" +
				");";
		db.execSQL(sql);
		
		createDefaultConfig(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migration runs only for the exact transition 1 to 2; any other version pair leaves the
		// schema as it is.
		if (oldVersion == 1 && newVersion == 2) {
			upgradeFrom1To2(db);
		}
	}

	public void createDefaultCar(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("name", context.getResources().getString(R.string.my_car));
		// Each car gets a random UUID string, and last_modified is stored as milliseconds since
		// the epoch.
		cv.put("uid", UUID.randomUUID().toString());
		cv.put("last_modified", new Date().getTime());
		db.insert("car", null, cv);
	}
	
	public void createDefaultConfig(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		// The stored value is the three type strings joined by single spaces, in the order fuel,
		// parking, toll.
		String type = ConsumptionType.FUEL.toString() + " " + 
				ConsumptionType.PARKING.toString() + " " +
				ConsumptionType.TOLL.toString();
		cv.put("key", Config.QUICK_START);
		cv.put("value", type);
		db.insert("config", null, cv);
	}
	
	/**
	 * Each table step first adds its columns and only then reads or backfills rows, because the
	 * update statements reference the new columns.
	 */
	private void upgradeFrom1To2(SQLiteDatabase db){
		upgradeConsumptionFrom1To2(db);
		upgradeRetailerFrom1To2(db);
		upgradeCarFrom1To2(db);
	}
	
	private void upgradeConsumptionFrom1To2(SQLiteDatabase db){
		// SQLite only allows adding a NOT NULL column when it has a non-null default, so existing
		// rows start at 0 here.
		String alter_sql = "alter table consumption add column last_modified integer not null default 0;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table consumption add column is_deleted integer not null default 0;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table consumption add column custom_type text;";
		db.execSQL(alter_sql);
		
		// Existing records take their event time as their modification time instead of keeping the
		// 0 default.
		String update_sql = "update consumption set last_modified = occur";
		db.execSQL(update_sql);
	}
	
	private void upgradeRetailerFrom1To2(SQLiteDatabase db){
		// The empty-string default only satisfies NOT NULL; the loop below replaces it with a
		// distinct UUID per row.
		String alter_sql = "alter table retailer add column uid text not null default '';";
		db.execSQL(alter_sql);
				
		alter_sql = "alter table retailer add column last_modified integer not null default 0;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table retailer add column is_deleted integer not null default 0;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table retailer add column addition text;";
		db.execSQL(alter_sql);
						
		// Rows are updated one at a time so each gets its own UUID, with last_modified set to the
		// migration time. On an empty table moveToFirst returns false and nothing is updated.
		Cursor cursor =
				db.query("retailer", new String[] { "_id" },
						null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(cursor
						.getColumnIndex("_id"));
				Date last_modified = new Date();
				String uid = UUID.randomUUID().toString();
				
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("last_modified", last_modified.getTime());
				db.update("retailer", values, "_id=" + String.valueOf(id), null);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
	}
	
	private void upgradeCarFrom1To2(SQLiteDatabase db){
		// Same steps as the retailer migration, with extra maintenance and addition columns.
		String alter_sql = "alter table car add column uid text not null default '';";
		db.execSQL(alter_sql);
				
		alter_sql = "alter table car add column last_modified integer not null default 0;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table car add column is_deleted integer not null default 0;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table car add column maintenance text;";
		db.execSQL(alter_sql);
		
		alter_sql = "alter table car add column addition text;";
		db.execSQL(alter_sql);
		
		Cursor cursor =
				db.query("car", new String[] { "_id" },
						null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(cursor
						.getColumnIndex("_id"));
				Date last_modified = new Date();
				String uid = UUID.randomUUID().toString();
				
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("last_modified", last_modified.getTime());
				db.update("car", values, "_id=" + String.valueOf(id), null);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

}
