package com.garmerex.carkeeper.data;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * In-memory cache of the user's cars backed by the database. At most one car is flagged as
 * default, and its uid is mirrored into config.
 */
public class CarHelper {

	private static final String TAG = CarHelper.class.getSimpleName();

	private CarDBAdapter db;
	private Config config;
	private RetailerHelper retailerHelper;
	private List<Car> cars = new ArrayList<Car>();
	private Car defaultCar;

	public CarHelper(CarDBAdapter db, Config config,
			RetailerHelper retailerHelper) {
		if (db == null)
			throw new NullPointerException();
		if (config == null)
			throw new NullPointerException();
		if (retailerHelper == null)
			throw new NullPointerException();

		this.db = db;
		this.config = config;
		this.retailerHelper = retailerHelper;

		// Reads the default car uid from config, so config must already be loaded.
		loadFromDB();
	}

	public CarDBAdapter getDBAdapter() {
		return db;
	}

	public RetailerHelper getRetailerHelper() {
		return retailerHelper;
	}

	/**
	 * Clears the cache only. The database is untouched and nothing reloads it here.
	 */
	public void reset() {
		cars.clear();
		defaultCar = null;
	}

	public List<Car> getCars() {
		// Returns the live cache list, so changes made by callers change this helper's state.
		return cars;
	}

	/**
	 * Get user's default car.
	 * 
	 * @return default car
	 */
	public Car getDefaultCar() {
		return defaultCar;
	}

	/**
	 * Set an existing car as the default car.
	 * 
	 * @param car
	 *            - a car that already exist in user's car
	 */
	public void setDefaultCar(Car car) {
		if (car == null)
			throw new NullPointerException();

		// Do not update anything if it is the same car
		if ((defaultCar == null) || !defaultCar.equals(car)) {
			car.setDefault(true);

			// Save default car to database
			config.setDefaultCar(car.getUid());

			// Set default back to false
			if (defaultCar != null)
				defaultCar.setDefault(false);

			// Save new default reference
			defaultCar = car;
		}
	}

	/**
	 * Get car by ID.
	 * 
	 * @param id
	 *            - ID of the car
	 * @return car specified by the ID, null if no such car
	 */
	public Car getCarById(long id) {
		Car result = null;
		for (Car car : cars) {
			if (car.getId() == id) {
				result = car;
				break;
			}
		}
		return result;
	}

	/**
	 * Get User's car by uid.
	 * 
	 * @param uid
	 *            - uid of a car
	 * @return the car that matches the uid. null if no such car
	 */
	public Car getCarByUid(String uid) {
		if (TextUtils.isEmpty(uid))
			throw new IllegalArgumentException();

		Car result = null;
		for (Car car : cars) {
			// Uids are compared without regard to case.
			if (car.getUid().equalsIgnoreCase(uid)) {
				result = car;
				break;
			}
		}

		return result;
	}

	/**
	 * Add a new car.
	 * 
	 * @param car
	 *            - new car
	 * @return true - the car has been saved in database
	 * @throws IllegalArgumentException
	 *             - if the car already exists or its name is null
	 */
	public boolean addNewCar(Car car) {
		if (car == null)
			throw new NullPointerException();
		if (car.Exists() || car.getName() == null)
			throw new IllegalArgumentException();

		boolean result = false;
		// A uid is generated only when missing, so a uid the caller supplies is kept.
		if (TextUtils.isEmpty(car.getUid())) {
			car.setUid(UUID.randomUUID().toString());
		}

		if (car.getLastModified() == null) {
			car.setLastModified(new Date());
		}

		// The cache and retailer frequency change only after the insert returns a positive row id.
		if (db.insertCar(car) > 0) {
			// Save in-memory cache
			cars.add(car);

			// for the retail
			Retailer retailer = car.getRetailer();
			if (retailer != null) {
				// In both branches the retailer's frequency rises by one. A new retailer is
				// inserted and an existing one is updated.
				if (!retailer.Exists()) {
					retailer.IncreaseFrequency();
					// save the retailer to database
					retailerHelper.addNewRetailer(retailer);
					// the car row was inserted before the retailer had an id
					db.updateCar(car);
				} else {
					retailer.IncreaseFrequency();
					retailerHelper.updateRetailer(retailer);
				}
			}

			result = true;
		}
		return result;
	}

	public boolean addNewCar(List<Car> cars) {
		if (cars == null)
			throw new NullPointerException();
		boolean result = true;
		for (Car car : cars) {
			result &= addNewCar(car);
		}

		return result;
	}

	public int consumptionCount(Car car) {
		if (car == null)
			throw new NullPointerException();
		if (!car.Exists())
			throw new IllegalArgumentException();

		return db.consumptionCount(car);
	}

	public double totalAmount(Car car) {
		if (car == null)
			throw new NullPointerException();
		if (!car.Exists())
			throw new IllegalArgumentException();

		return db.totalAmount(car);
	}

	/**
	 * Remove a car together with all consumption records belonging to it.
	 * 
	 * @param car
	 *            - a car that already exist in user's car
	 * @return true if the car has been deleted
	 */
	public boolean removeCar(Car car) {
		if (car == null)
			throw new NullPointerException();
		if (!car.Exists())
			throw new IllegalArgumentException();

		boolean result = false;
		// Delete car in the database
		if (db.removeConsumptionUnderCar(car) && db.removeCar(car)) {
			// Clear memory cache
			cars.remove(car);
			result = true;
		}

		return result;
	}

	// Update all fields of the car properties
	public boolean updateCar(Car car) {
		if (car == null)
			throw new NullPointerException();
		if (!car.Exists())
			throw new IllegalArgumentException();

		// When the caller passes a different object with the same id, its fields are copied into
		// the cached instance to keep the cache in step.
		Car cache = getCarById(car.getId());

		if (cache != car) {
			cache.setName(car.getName());
			cache.setBrand(car.getBrand());
			cache.setSeries(car.getSeries());
			cache.setStyle(car.getStyle());
			cache.setBuyDate(car.getBuyDate());
			cache.setRetailer(car.getRetailer());
			cache.setDefault(car.isDefault());
		}

		// save the retailer to database
		Retailer retailer = car.getRetailer();
		// Here only a new retailer is counted. An existing retailer's frequency is left as is.
		if (retailer != null && !retailer.Exists()) {
			retailer.IncreaseFrequency();
			retailerHelper.addNewRetailer(retailer);
		}

		car.setLastModified(new Date());
		return db.updateCar(car);
	}

	private void loadFromDB() {
		cars.clear();
		defaultCar = null;

		String defaultUid = config.getDefaultCar();
		Cursor cursor = db.getAllCars();
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String brand = cursor.getString(cursor.getColumnIndex("brand"));
				String series = cursor.getString(cursor
						.getColumnIndex("series"));
				String style = cursor.getString(cursor.getColumnIndex("style"));
				String maintenance = cursor.getString(cursor
						.getColumnIndex("maintenance"));
				String addition = cursor.getString(cursor
						.getColumnIndex("addition"));
				long last_modified = cursor.getLong(cursor
						.getColumnIndex("last_modified"));
				Date lastModified;
				// A stored 0, the column default, is read as the current time.
				if (last_modified == 0) {
					lastModified = new Date();
				} else {
					lastModified = new Date(last_modified);
				}

				Date buyDate = null;
				long buyDateLong = cursor.getLong(cursor
						.getColumnIndex("buy_date"));
				// A value of 0 means unset. A NULL column also reads as 0 through getLong.
				if (buyDateLong != 0)
					buyDate = new Date(buyDateLong);

				Retailer retailer = null;
				long retailerId = cursor.getLong(cursor
						.getColumnIndex("retail_id"));
				if (retailerId != 0)
					retailer = retailerHelper.getRetailerById(retailerId);

				Car car = new Car(id, uid, lastModified, false, name, brand,
						series, style, buyDate, maintenance, addition);

				// A null default uid matches no car.
				boolean isDefault = uid.equalsIgnoreCase(defaultUid);
				car.setDefault(isDefault);
				if (isDefault)
					defaultCar = car;

				if (retailer != null)
					car.setRetailer(retailer);

				cars.add(car);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// If no stored uid matched, the first loaded car becomes the default and is saved back to
		// config.
		if ((defaultCar == null) && (cars.size() > 0)) {
			defaultCar = cars.get(0);
			defaultCar.setDefault(true);
			config.setDefaultCar(defaultCar.getUid());
		}

		Log.i(TAG, String.format(Locale.US, "Loaded %d cars from database",
				cars.size()));
	}

}
