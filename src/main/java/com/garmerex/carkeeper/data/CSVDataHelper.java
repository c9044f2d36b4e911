/*
 * Moves car cost records between the app's data helpers and comma-separated text files on external
 * storage. Import reads data.csv at the storage root through a CSVDataAdapter cursor. It turns
 * each row into a plain, fuel or maintenance record and adds it to the default car, all inside one
 * database transaction. Export writes one file per car under the app's export folder: a byte-order
 * mark, a header row, then one row per record not marked deleted. Header, type and maintenance
 * item names are all loaded from string resources in the constructor, so import and export both
 * rely on the same localized strings.
 */
package com.garmerex.carkeeper.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.garmerex.carkeeper.CarKeeperApplication;
import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.Utitily;
import com.garmerex.carkeeper.utils.DateUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for CSV data
 */
public class CSVDataHelper {

	private static final String TAG = CSVDataHelper.class.getSimpleName();
	
	/**
	 * Used only to read string resources in initializeStrings.
	 */
	private Context context;
	/**
	 * The three helpers are read once from the application object in the constructor. They serve
	 * car lookup, record storage and retailer lookup.
	 */
	private CarHelper carHelper;
	private ConsumptionHelper consumptionHelper;
	private RetailerHelper retailerHelper;
	
	private CarKeeperApplication carApp;

	// Header string references
	private String COLUMN_DATE;
	private String COLUMN_TYPE;
	private String COLUMN_AMOUNT;
	private String COLUMN_RETAILER;
	private String COLUMN_MEMO;
	
	private String COLUMN_MILEAGE;
	private String COLUMN_VOLUME;
	private String COLUMN_PRICE;
	private String COLUMN_IS_EMPTY;
	private String COLUMN_IS_LAST_RECORDED;
	
	private String COLUMN_FUEL_TYPE;
	private String COLUMN_MAINTENANCE;
	
	/**
	 * Localized consumption type names. Export writes them in the type cell, and import compares
	 * them case-insensitively.
	 */
	private String TYPE_FUEL;
	private String TYPE_PARKING;
	private String TYPE_TOLL;
	private String TYPE_MAINTAINANCE;
	private String TYPE_CLEANING;
	private String TYPE_VIOLATION;
	private String TYPE_INSURANCE;
	private String TYPE_PURCHASE;
	private String TYPE_TAX;
	private String TYPE_REPAIR;
	private String TYPE_OTHER;
	
	/**
	 * Localized maintenance item names. In the file they stand for the fixed internal item keys
	 * such as "engine_oil".
	 */
	private String M_ENGINE_OIL;
	private String M_OIL_FILTER;
	private String M_AIR_FILTER;
	private String M_FUEL_FILTER;
	private String M_SPARK_PLUGS;
	private String M_FUEL_LINE;
	private String M_COOLANT;
	private String M_AC_SYSTEM;
	private String M_TRANSMISSION_FLUID;
	private String M_BREAK_FLUID;
	private String M_BREAK_FRONT;
	private String M_BREAK_REAR;
	private String M_BELT;
	private String M_POWER_STEERING_FLUID;

	public CSVDataHelper(Context context, CarKeeperApplication carApp) {
		// Throws before any field is assigned, so no half-built helper exists after a null
		// argument.
		if ((null == context) || (null == carApp)){
			throw new NullPointerException();
		}
		
		this.context = context;	
		this.carApp = carApp;
		carHelper = carApp.getCarHelper();
		retailerHelper = carApp.getRetailerHelper();
		consumptionHelper = carApp.getConsumptionHelper();
		
		// Must run before any import or export, because every column, type and item string stays
		// null until it fills them.
		initializeStrings();
	}
	
	/**
	 * Load data from SD card
	 * @return true if the SD card was available
	 */
	public boolean loadFromCSV() {

		// Try to load data from SD card
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.w(TAG, "Restoring data abort, no SD card found");
			return false;
		}
		
		final long start = System.nanoTime();
		
		loadConsumption();
		
		// The nanosecond difference is divided as a long before becoming a double, so it drops to
		// whole milliseconds. For example, 1,234,567,890 ns gives 1234 ms and then 1.234 seconds.
		double elapsedTimeInMs = (System.nanoTime() - start) / 1000000;
		double elapsedTimeInSecs = elapsedTimeInMs / 1000;
		Log.i(TAG, "Loaded from SD card: " + elapsedTimeInSecs + " seconds");
		
		// Only the mounted state decides the result. A mounted card without data.csv still returns
		// true, because loadConsumption just logs and returns.
		return true;
	}

	/**
	 * Export consumption data to CSV file
	 */
	public void SaveToCSV() {
		// Try to save data to SD card
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.w(TAG, "Exporting data abort, no SD card found");
			return;
		}

		// Export outcome is not reported to the caller, and the per-car results are dropped in
		// saveConsumption().
		saveConsumption();
	}

	/**
	 * Load consumption data from CSV file
	 */
	private void loadConsumption() {	
		
		File sdDir = Environment.getExternalStorageDirectory();
		// A fixed file name at the root of external storage, unlike export, which writes under the
		// app path.
		String filePath = sdDir.getAbsolutePath() + File.separator + "data.csv";
		
		CSVDataAdapter adapter = new CSVDataAdapter();
		// When open fails, no cursor is made and no transaction is started.
		if (!adapter.open(filePath)) {
			Log.w(TAG, "Restoring data abort, no data file found");
			return;
		}
		
		DataCursor cursor = adapter.query();
		
		Retailer retailer;
		CarDBAdapter dbAdapter = consumptionHelper.getDBAdapter();
		// All inserts share one transaction. It is marked successful only after the last row is
		// processed, so an exception part-way leaves it unmarked when endTransaction runs in the
		// finally block.
		dbAdapter.beginTransaction();
		try {
					
			if (cursor.moveToFirst()) {
				do {
					Date date = cursor.getDate(COLUMN_DATE);
					if (null == date) {
						// In a do-while, continue still jumps to the moveToNext condition, so a
						// row with no readable date is skipped and the loop goes on.
						continue;
					}
					
					// Type text that matches no localized name becomes OTHER and is stored as a
					// plain Consumption.
					ConsumptionType type = convertStringToType(cursor.getString(COLUMN_TYPE));
					double amount = cursor.getDouble(COLUMN_AMOUNT);
					String retailerName = cursor.getString(COLUMN_RETAILER);
					String memo = cursor.getString(COLUMN_MEMO);
					
					// Parse fuel specific data
					int mileage = 0;
					// Defaults kept for rows of other types; only a fuel row overwrites them. A
					// maintenance row sets mileage alone.
					double volume = 0, price = 0;
					boolean isEmpty = false;
					boolean isLastRecorded = false;
					int fuelType = 0;
					if (type == ConsumptionType.FUEL) {
						mileage = cursor.getInteger(COLUMN_MILEAGE);
						volume = cursor.getDouble(COLUMN_VOLUME);
						price = cursor.getDouble(COLUMN_PRICE);
						isEmpty = cursor.getBoolean(COLUMN_IS_EMPTY);
						isLastRecorded = cursor.getBoolean(COLUMN_IS_LAST_RECORDED);
						fuelType = cursor.getInteger(COLUMN_FUEL_TYPE);
					} 
					
					// Parse maintenance specific data
					List<String> items = new ArrayList<String>();
					// Items sit in one cell as display names separated by single spaces, as export
					// writes them. split drops trailing empty strings, so "A B " gives two tokens,
					// not three. A token matching no item name is still added, as an empty string.
					if (type == ConsumptionType.MAINTAINANCE) {
						mileage = cursor.getInteger(COLUMN_MILEAGE);
						String maintenanceText = cursor.getString(COLUMN_MAINTENANCE);
						
						if (!TextUtils.isEmpty(maintenanceText)) {
							String[] values = maintenanceText.split(" ");
							for (int i = 0; i < values.length; i ++) {
								String name = convertMaintenanceName(values[i]);
								items.add(name);
							}
						}
					}
					
					// An empty or missing retailer cell leaves the record without a retailer. A
					// name the helper does not know yields a new Retailer object, which is
					// attached as is.
					if (null != retailerName && retailerName.length() > 0) {
						retailer = retailerHelper.getRetailerByName(retailerName);
						if (null == retailer) {
							retailer = new Retailer(retailerName);
						}
					} else {
						retailer = null;
					}
					
					if (type == ConsumptionType.FUEL) {
						FuelConsumption con = new FuelConsumption(amount, date);
						con.setMemo(memo);
						con.setMileage(mileage);
						con.setVolume(volume);
						con.setPrice(price);
						con.setEmpty(isEmpty);
						con.setLastRecorded(isLastRecorded);
						con.setFuel(fuelType);
						// Every imported row goes to the default car, whatever car the file was
						// exported from.
						con.setCar(carHelper.getDefaultCar());
						if (null != retailer) {
							con.setRetailer(retailer);
						}
						consumptionHelper.addNewConsumption(con);

					} else if (type == ConsumptionType.MAINTAINANCE) {
						Maintenance con = new Maintenance(amount, date);
						con.setMemo(memo);
						con.setMileage(mileage);
						con.setItems(items);
						con.setCar(carHelper.getDefaultCar());
						if (null != retailer) {
							con.setRetailer(retailer);
						}
						consumptionHelper.addNewConsumption(con);
					} else {
						Consumption con = new Consumption(type, amount, date);
						con.setMemo(memo);
						con.setCar(carHelper.getDefaultCar());
						if (null != retailer) {
							con.setRetailer(retailer);
						}
						consumptionHelper.addNewConsumption(con);
					}
				} while (cursor.moveToNext());
			}
			
			dbAdapter.setTransactionSuccessful();
			
		} finally {
			// Runs on both normal end and exception. The cursor and file adapter close before the
			// transaction ends.
			cursor.close();
			adapter.close();
			dbAdapter.endTransaction();
		}
		
	}

	/**
	 * Export consumption data to CSV file
	 */
	private void saveConsumption() {
		// Build timestamp for common use
		String timestamp = DateUtils.getTimeString();

		// Root folder to store output CSV
		String path = Utitily.getAppPath() + "export" + File.separator;		
		File outDir = new File(path);
		// The mkdirs result is not checked. If the folder cannot be made, opening each file fails
		// and is caught inside the per-car method.
		outDir.mkdirs();	
		
		// Prepare .csv file
		List<Car> cars = carHelper.getCars();
		for (Car car : cars) {		
			// The name is the car name, an underscore, the timestamp and ".csv". For example, a
			// car named "Civic" with timestamp T gives "Civic_T.csv".
			String filePath = path + car.getName() + "_" + timestamp + ".csv";
			// The boolean result is ignored, so one failing car does not stop the others.
			saveConsumption(car, new File(filePath));
		}
	}
	
	/*
	 * Export consumption data related to specified car
	 */
	private boolean saveConsumption(Car car, File file) {
		
		// Date range of the car's consumptions
		Consumption first = consumptionHelper.getFirstConsumption(car);
		// The first and last records bound the date range passed to getConsumptionByDate below.
		Consumption last = consumptionHelper.getLastConsumption(car);
		
		if (null == first || null == last) {
			// Returning here comes before the file is opened, so a car with no records gets no
			// file at all.
			return false;
		}
		
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			
			// Add UTF8 BOM headers
			out.write(new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF });
			
			// Write headers
			StringBuilder sb = new StringBuilder();
			// The header order matches the order of the cells written for each row below.
			sb.append(COLUMN_DATE).append(",")
			  .append(COLUMN_TYPE).append(",")
			  .append(COLUMN_AMOUNT).append(",")
			  .append(COLUMN_RETAILER).append(",")
			  .append(COLUMN_MEMO).append(",")
			  .append(COLUMN_MILEAGE).append(",")
			  .append(COLUMN_VOLUME).append(",")
			  .append(COLUMN_PRICE).append(",")
			  .append(COLUMN_IS_EMPTY).append(",")
			  .append(COLUMN_IS_LAST_RECORDED).append(",")
			  .append(COLUMN_FUEL_TYPE).append(",")
			  .append(COLUMN_MAINTENANCE)
			  .append("\r\n");
			// getBytes() without an argument uses the platform default charset, which on Android
			// is UTF-8, matching the mark written above.
			out.write(sb.toString().getBytes());

			// Write the dataset
			List<Consumption> consumptions = consumptionHelper.getConsumptionByDate(car, first.getOccur(), last.getOccur(), false);
			for (Consumption con : consumptions) {
				
				// Deleted records are in the date-range result but are left out of the file.
				if (con.isDeleted()) {
					continue;
				}
				
				ConsumptionType type = con.getType();
				
				sb = new StringBuilder();
				// The amount is appended as Java's double text, which uses a point in every
				// locale, so it never adds a comma inside the cell.
				sb.append(DateUtils.dateTimeToString(con.getOccur())).append(",")
				  .append(convertTypeToString(type)).append(",")
				  .append(con.getAmount()).append(",");
				
				if(null != con.getRetailer()) {
					// Retailer and memo are free text, so they go through quote. A null value
					// leaves the cell empty but keeps its separating comma.
					sb.append(quote(con.getRetailer().getName()));
				}
				sb.append(",");
				
				if (con.getMemo() != null) {
					sb.append(quote(con.getMemo()));
				}
				sb.append(",");
										
				// Both the type and the class are checked before the cast. A record whose type is
				// FUEL but whose class is plain Consumption falls to the last branch.
				if (type == ConsumptionType.FUEL && con instanceof FuelConsumption) {
					FuelConsumption fuelCon = (FuelConsumption)con;
					// This pattern allows at most two fractional digits and has no required
					// integer digit. For example, 45.678 is written as "45.68" and 0.5 as ".5". The
					// mark is a point in every locale, as a comma would split the cell.
					DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
					sb.append(fuelCon.getMileage()).append(",")
					  .append(df.format(fuelCon.getVolume())).append(",")
					  .append(df.format(fuelCon.getPrice())).append(",")
					  .append(fuelCon.isEmpty()).append(",")
					  .append(fuelCon.isLastRecorded()).append(",")
					  .append(fuelCon.getFuel()).append(",")
					  .append(",");
				} else if (type == ConsumptionType.MAINTAINANCE && con instanceof Maintenance) {
					Maintenance mainCon = (Maintenance)con;
					
					// The six cells from mileage to fuel type stay empty, and the items land in
					// the maintenance column. Mileage is not written for maintenance rows,
					// although import reads it.
					sb.append(",")
					  .append(",")
					  .append(",")
					  .append(",")
					  .append(",")
					  .append(",");
					
					List<String> items = mainCon.getItems();
					for (String item : items) {
						// Each item key becomes its localized display name followed by a space.
						// Two items give "A B " with a trailing space, which the import split
						// ignores. Item names do not pass through quote.
						sb.append(convertMaintenanceDisplayName(item)).append(" ");
					}
				} else {
					// Records that are neither fuel nor maintenance get only empty cells after the
					// memo.
					sb.append(",")
					  .append(",")
					  .append(",")
					  .append(",")
					  .append(",")
					  .append(",")
					  .append(",");
				}
				
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
			}
			
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first. Both
			// paths print the trace and report failure the same way.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing the buffered stream flushes it. A failure here leaves the file incomplete,
			// and the method returns false.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Encloses a text cell holding a comma, quote or line break in quotes, doubling its quotes, so
	 * it stays one cell.
	 */
	private static String quote(String text) {
		// (?s) lets the dot match line breaks, so a break anywhere in the text still triggers
		// quoting. For example, 5" rim, left becomes "5"" rim, left", while plain text is returned
		// unchanged.
		return text.matches("(?s).*[,\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
	}

	private ConsumptionType convertStringToType(String str) {
		// Comparisons are case-insensitive and tried in order. Text matching none of the names,
		// including TYPE_OTHER itself, yields OTHER.
		ConsumptionType type = ConsumptionType.OTHER;
		
		if (str.equalsIgnoreCase(TYPE_FUEL)) {
			type = ConsumptionType.FUEL;
		} else if (str.equalsIgnoreCase(TYPE_PARKING)) {
			type =  ConsumptionType.PARKING;
		} else if (str.equalsIgnoreCase(TYPE_TOLL)) {
			type =  ConsumptionType.TOLL;
		} else if (str.equalsIgnoreCase(TYPE_MAINTAINANCE)) {
			type =  ConsumptionType.MAINTAINANCE;
		} else if (str.equalsIgnoreCase(TYPE_CLEANING)) {
			type =  ConsumptionType.CLEANING;
		} else if (str.equalsIgnoreCase(TYPE_VIOLATION)) {
			type =  ConsumptionType.VIOLATION;
		} else if (str.equalsIgnoreCase(TYPE_INSURANCE)) {
			type =  ConsumptionType.INSURANCE;
		} else if (str.equalsIgnoreCase(TYPE_PURCHASE)) {
			type =  ConsumptionType.PURCHASE;
		} else if (str.equalsIgnoreCase(TYPE_TAX)) {
			type =  ConsumptionType.TAX;
		} else if (str.equalsIgnoreCase(TYPE_REPAIR)) {
			type =  ConsumptionType.REPAIR;
		} 

		return type;	
	}
	
	private String convertTypeToString(final ConsumptionType type) {
		
		// The reverse of convertStringToType. Any type not listed, OTHER included, is written as
		// TYPE_OTHER, which reads back as OTHER.
		return type == ConsumptionType.FUEL        ? TYPE_FUEL :
			   type == ConsumptionType.PARKING     ? TYPE_PARKING :
			   type == ConsumptionType.TOLL        ? TYPE_TOLL :
			   type == ConsumptionType.MAINTAINANCE? TYPE_MAINTAINANCE :
			   type == ConsumptionType.CLEANING    ? TYPE_CLEANING :
			   type == ConsumptionType.VIOLATION   ? TYPE_VIOLATION :	
			   type == ConsumptionType.INSURANCE   ? TYPE_INSURANCE:
			   type == ConsumptionType.PURCHASE    ? TYPE_PURCHASE :
			   type == ConsumptionType.TAX         ? TYPE_TAX :
			   type == ConsumptionType.REPAIR      ? TYPE_REPAIR:
													 TYPE_OTHER;	
	}

	private String convertMaintenanceName(String displayName) {
		// Maps a localized display name to its internal key, ignoring case. A name matching no
		// item returns an empty string.
		String result = "";
		
		if (displayName.equalsIgnoreCase(M_ENGINE_OIL)) {
			result = "engine_oil";
		} else if (displayName.equalsIgnoreCase(M_OIL_FILTER)) {
			result = "oil_filter";
		} else if (displayName.equalsIgnoreCase(M_AIR_FILTER)) {
			result = "air_filter";
		} else if (displayName.equalsIgnoreCase(M_FUEL_FILTER)) {
			result = "fuel_filter";
		} else if (displayName.equalsIgnoreCase(M_SPARK_PLUGS)) {
			result = "spark_plugs";
		} else if (displayName.equalsIgnoreCase(M_FUEL_LINE)) {
			result = "fuel_line";
		} else if (displayName.equalsIgnoreCase(M_COOLANT)) {
			result = "coolant";
		} else if (displayName.equalsIgnoreCase(M_AC_SYSTEM)) {
			result = "ac_system";
		} else if (displayName.equalsIgnoreCase(M_TRANSMISSION_FLUID)) {
			result = "transmission_fluid";
		} else if (displayName.equalsIgnoreCase(M_BREAK_FLUID)) {
			result = "break_fluid";
		} else if (displayName.equalsIgnoreCase(M_BREAK_FRONT)) {
			result = "break_front";
		} else if (displayName.equalsIgnoreCase(M_BREAK_REAR)) {
			result = "break_rear";
		} else if (displayName.equalsIgnoreCase(M_BELT)) {
			result = "belt";
		} else if (displayName.equalsIgnoreCase(M_POWER_STEERING_FLUID)) {
			result = "power_steering_fluid";
		}
		
		return result;
	}
	
	private String convertMaintenanceDisplayName(String name) {
		// The reverse of convertMaintenanceName. An unknown key gives an empty string, which
		// export still writes followed by a space.
		String result = "";

		if (name.equalsIgnoreCase("engine_oil")) {
			result = M_ENGINE_OIL;
		} else if (name.equalsIgnoreCase("oil_filter")) {
			result = M_OIL_FILTER;
		} else if (name.equalsIgnoreCase("air_filter")) {
			result = M_AIR_FILTER;
		} else if (name.equalsIgnoreCase("fuel_filter")) {
			result = M_FUEL_FILTER;
		} else if (name.equalsIgnoreCase("spark_plugs")) {
			result = M_SPARK_PLUGS;
		} else if (name.equalsIgnoreCase("fuel_line")) {
			result = M_FUEL_LINE;
		} else if (name.equalsIgnoreCase("coolant")) {
			result = M_COOLANT;
		} else if (name.equalsIgnoreCase("ac_system")) {
			result = M_AC_SYSTEM;
		} else if (name.equalsIgnoreCase("transmission_fluid")) {
			result = M_TRANSMISSION_FLUID;
		} else if (name.equalsIgnoreCase("break_fluid")) {
			result = M_BREAK_FLUID;
		} else if (name.equalsIgnoreCase("break_front")) {
			result = M_BREAK_FRONT;
		} else if (name.equalsIgnoreCase("break_rear")) {
			result = M_BREAK_REAR;
		} else if (name.equalsIgnoreCase("belt")) {
			result = M_BELT;
		} else if (name.equalsIgnoreCase("power_steering_fluid")) {
			result = M_POWER_STEERING_FLUID;
		}

		return result;
	}
	
	private void initializeStrings() {
		// The strings follow the resources' current locale. A file written in one language
		// re-imports correctly only when the resources then return the same header and name
		// strings.
		Resources res = context.getResources();
		COLUMN_DATE = res.getString(R.string.csv_header_date);
		COLUMN_TYPE = res.getString(R.string.csv_header_type);
		COLUMN_AMOUNT = res.getString(R.string.csv_header_amount);
		COLUMN_RETAILER = res.getString(R.string.csv_header_retailer); 
		COLUMN_MEMO = res.getString(R.string.csv_header_memo);
		
		COLUMN_MILEAGE = res.getString(R.string.csv_header_mileage);
		COLUMN_VOLUME = res.getString(R.string.csv_header_fuel_volume);
		COLUMN_PRICE = res.getString(R.string.csv_header_fuel_price);
		COLUMN_IS_EMPTY = res.getString(R.string.csv_header_fuel_is_empty);
		COLUMN_IS_LAST_RECORDED = res.getString(R.string.csv_header_fuel_is_last_recorded);
		
		COLUMN_FUEL_TYPE = res.getString(R.string.csv_header_fuel_type);
		COLUMN_MAINTENANCE = res.getString(R.string.csv_header_maintenance);
		
		TYPE_FUEL = res.getString(R.string.type_fule);
		TYPE_PARKING = res.getString(R.string.type_parking);
		TYPE_TOLL = res.getString(R.string.type_toll);
		TYPE_MAINTAINANCE = res.getString(R.string.type_maintainance);
		TYPE_CLEANING = res.getString(R.string.type_cleaning);
		TYPE_VIOLATION = res.getString(R.string.type_violation);
		TYPE_INSURANCE = res.getString(R.string.type_insurance);
		TYPE_PURCHASE = res.getString(R.string.type_purchase);
		TYPE_TAX = res.getString(R.string.type_tax);
		TYPE_REPAIR = res.getString(R.string.type_repair);
		TYPE_OTHER = res.getString(R.string.type_other);
		
		M_ENGINE_OIL = res.getString(R.string.maintenance_item_engine_oil);
		M_OIL_FILTER = res.getString(R.string.maintenance_item_oil_filter);
		M_AIR_FILTER = res.getString(R.string.maintenance_item_air_filter);
		M_FUEL_FILTER = res.getString(R.string.maintenance_item_fuel_filter);
		M_SPARK_PLUGS = res.getString(R.string.maintenance_item_spark_plugs);
		M_FUEL_LINE = res.getString(R.string.maintenance_item_fuel_line);
		M_COOLANT = res.getString(R.string.maintenance_item_coolant);
		M_AC_SYSTEM = res.getString(R.string.maintenance_item_ac_system);
		M_TRANSMISSION_FLUID = res.getString(R.string.maintenance_item_transmission_fluid);
		M_BREAK_FLUID = res.getString(R.string.maintenance_item_break_fluid);
		M_BREAK_FRONT = res.getString(R.string.maintenance_item_break_front);
		M_BREAK_REAR = res.getString(R.string.maintenance_item_break_rear);
		M_BELT = res.getString(R.string.maintenance_item_belt);
		M_POWER_STEERING_FLUID = res.getString(R.string.maintenance_item_power_steering_fluid);
	}

}
