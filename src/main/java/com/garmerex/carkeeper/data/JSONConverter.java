/*
 * Converts the app's configuration, cars, consumptions and retailers between JSON text and the
 * database. Each import parses a JSON value, builds model objects field by field and inserts them
 * one at a time through the CarDBAdapter taken from the application. Each export turns a list into
 * a JSON array string and leaves out deleted records. Links between records travel as uids and are
 * resolved against records already stored, so retailers need importing before cars and
 * consumptions, and cars before consumptions.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import com.garmerex.carkeeper.CarKeeperApplication;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONConverter {
	
	private CarDBAdapter db;
	private CarKeeperApplication carApp;
	
	/**
	 * Fails fast on a null application and reads the database adapter once, so every import writes
	 * through that same adapter.
	 */
	public JSONConverter(CarKeeperApplication carApp) {
		if (carApp == null) {
			throw new NullPointerException();
		}
		this.carApp = carApp;
		this.db = carApp.getDbAdapter();
	}
	
	/**
	 * Stores every top-level key as a config entry, with optString turning numbers or booleans
	 * into their text; returns false, with nothing stored, when the text is not a JSON object.
	 */
	public boolean importConfig(String str) {
		JSONObject jsonConf;
		try {
			jsonConf = new JSONObject(str);
			JSONArray keysArray =  jsonConf.names();
			// names() is null for an empty object
			if (keysArray != null) {
				for (int i = 0; i < keysArray.length(); i++) {
					String key = keysArray.getString(i);
					String value = jsonConf.optString(key);
					db.insertConfig(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes each config pair as a string member; a pair that put rejects is logged and left out,
	 * and the rest are still exported.
	 */
	public String exportConfig(final Config conf) {
		JSONObject json = new JSONObject();
		Iterator<Map.Entry<String, String>> it = conf.getKeyValues().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> kv = it.next();
			String key = kv.getKey();
			String value = kv.getValue();
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
	
	/**
	 * Expects a JSON array of car objects; an entry without a non-empty name is skipped, and any
	 * exception ends the import with false while cars already inserted stay stored.
	 */
	public boolean importCars(String jsonString) {
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("name")) {
					String name = obj.getString("name");
					if (!TextUtils.isEmpty(name)) {
						Car car = new Car(name);
						
						// A missing or empty uid gets a fresh random UUID, so the car is still
						// stored.
						String uid = null;
						if (obj.has("uid")) {
							uid = obj.getString("uid");
							if (TextUtils.isEmpty(uid)) {
								uid = UUID.randomUUID().toString();
							}
						} else {
							uid = UUID.randomUUID().toString();
						}
						car.setUid(uid);
						
						// A missing, zero or negative timestamp falls back to the current time;
						// for example lastModified 0 becomes now, while 1 stays one millisecond
						// after the epoch.
						Date lastModified = null;
						if (obj.has("lastModified")) {
							long time = obj.getLong("lastModified");
							if (time > 0) {
								lastModified = new Date(time);
							} else {
								lastModified = new Date();
							}
						} else {
							lastModified = new Date();
						}
						car.setLastModified(lastModified);
						
						if (obj.has("brand")) {
							car.setBrand(obj.getString("brand"));
						}
						if (obj.has("series")) {
							car.setSeries(obj.getString("series"));
						}
						if (obj.has("style")) {
							car.setStyle(obj.getString("style"));
						}
						// Only a positive millisecond value is kept; otherwise no buy date is set
						// here.
						if (obj.has("buyDate")) {
							long time = obj.getLong("buyDate");
							if (time > 0) {
								car.setBuyDate(new Date(time));
							}
						}
						
						// An unknown retailer uid leaves the car without a retailer rather than
						// failing the import.
						if (obj.has("retailer")) {
							String retailerUid = obj.getString("retailer");
							Retailer retailer = carApp.getRetailerHelper().getRetailerByUid(retailerUid);
							if (retailer != null) {
								car.setRetailer(retailer);
							}
						}
						
						if (obj.has("maintenance")) {
							car.setMaintenance(obj.getJSONObject("maintenance"));
						}
						
						if (obj.has("addition")) {
							car.setAddition(obj.getString("addition"));
						}
						
						db.insertCar(car);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Dates go out as epoch milliseconds and the retailer as its uid, the shapes importCars reads
	 * back; buyDate and retailer are written only when set.
	 */
	public String exportCars(List<Car> carList) {
		JSONArray jsonArray = new JSONArray();
		for (Car car : carList) {
			if (!car.isDeleted()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("uid", car.getUid());
					obj.put("lastModified", car.getLastModified().getTime());
					obj.put("name", car.getName());
					obj.put("brand", car.getBrand());
					obj.put("series", car.getSeries());
					obj.put("style", car.getStyle());
					if (car.getBuyDate() != null) {
						obj.put("buyDate", car.getBuyDate().getTime());
					}
					if (car.getRetailer() != null) {
						obj.put("retailer", car.getRetailer().getUid());
					}
					obj.put("maintenance", car.getMaintenance());
					obj.put("addition", car.getAddition());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The object is added even if a put above threw, leaving a partial entry rather
				// than dropping the car.
				jsonArray.put(obj);
			}
		}
		return jsonArray.toString();
	}
	
	/**
	 * An entry needs type, amount, occur, uid and the uid of a stored car, and is skipped silently
	 * if any is missing; customType, retailer, memo and addition are optional.
	 */
	public boolean importConsumptions(String jsonString) {
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				ConsumptionType type = ConsumptionType.OTHER;
				// The type is an enum ordinal mapped back through ConsumptionHelper; an entry
				// without a type member is skipped entirely.
				if (obj.has("type")) {
					int ord = obj.getInt("type");
					type = ConsumptionHelper.getConsumptionTypeByOrdinal(ord);
					
					double amount = 0;
					Date occur = null;
					Consumption con;
					if (obj.has("amount")) {
						amount = obj.getDouble("amount");
					} else {
						continue;
					}
					if (obj.has("occur")) {
						occur = new Date(obj.getLong("occur"));
					} else {
						continue;
					}
					// The subclass chosen here is the one whose setAddition runs below; for
					// Maintenance that parses mileage and items.
					if (type == ConsumptionType.FUEL) {
						con = new FuelConsumption(amount, occur);
					} else if (type == ConsumptionType.MAINTAINANCE) {
						con = new Maintenance(amount, occur);
					} else {
						con = new Consumption(type, amount, occur);
					}
					
					String uid;
					Date lastModified;
					// Unlike cars and retailers, a missing uid is not replaced: the entry is
					// dropped.
					if (obj.has("uid")) {
						uid = obj.getString("uid");
						con.setUid(uid);
					} else {
						continue;
					}
					if (obj.has("lastModified")) {
						long time = obj.getLong("lastModified");
						if (time > 0) {
							lastModified = new Date(time); 
						} else {
							lastModified = new Date();
						}
					} else {
						lastModified = new Date();
					}
					con.setLastModified(lastModified);
					
					if (obj.has("customType")) {
						con.setCustomType(obj.getString("customType"));
					}
					
					if (obj.has("retailer")) {
						String retailerUid = obj.getString("retailer");
						Retailer retailer = carApp.getRetailerHelper().getRetailerByUid(retailerUid);
						if (retailer != null) {
							con.setRetailer(retailer);
						}
					}
					
					if (obj.has("memo")) {
						con.setMemo(obj.getString("memo"));
					}
					
					// A consumption whose car uid is absent or not found is skipped rather than
					// stored without a car.
					if (obj.has("car")) {
						String carUid = obj.getString("car");
						Car car = carApp.getCarHelper().getCarByUid(carUid);
						if (car != null) {
							con.setCar(car);
						} else {
							continue;
						}
					} else {
						continue;
					}
					
					if (obj.has("addition")) {
						con.setAddition(obj.getString("addition"));
					}
					
					db.insertConsumption(con);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The type is written as its enum ordinal, so reordering ConsumptionType constants would
	 * change how earlier exports import.
	 */
	public String exportConsumptions(List<Consumption> cons) {
		JSONArray jsonArray = new JSONArray();
		for (Consumption con : cons) {
			if (!con.isDeleted()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("uid", con.getUid());
					obj.put("lastModified", con.getLastModified().getTime());
					obj.put("type", con.getType().ordinal());
					obj.put("customType", con.getCustomType());
					obj.put("amount", con.getAmount());
					obj.put("occur", con.getOccur().getTime());
					if (con.getRetailer() != null) {
						obj.put("retailer", con.getRetailer().getUid());
					}
					obj.put("memo", con.getMemo());
					// getCar() must not be null: a NullPointerException is not a JSONException, so
					// it escapes this catch and ends the whole export.
					obj.put("car", con.getCar().getUid());
					obj.put("addition", con.getAddition());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(obj);
			}
		}
		return jsonArray.toString();
	}
	
	/**
	 * Follows importCars' rules: non-empty name required, missing or empty uid replaced by a
	 * random UUID, non-positive or missing lastModified set to now.
	 */
	public boolean importRetailers(String jsonString) {
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("name")) {
					String name = obj.getString("name");
					if (!TextUtils.isEmpty(name)) {
						Retailer retailer = new Retailer(name);

						String uid = null;
						if (obj.has("uid")) {
							uid = obj.getString("uid");
							if (TextUtils.isEmpty(uid)) {
								uid = UUID.randomUUID().toString();
							}
						} else {
							uid = UUID.randomUUID().toString();
						}
						retailer.setUid(uid);

						Date lastModified = null;
						if (obj.has("lastModified")) {
							long time = obj.getLong("lastModified");
							if (time > 0) {
								lastModified = new Date(time);
							} else {
								lastModified = new Date();
							}
						} else {
							lastModified = new Date();
						}
						retailer.setLastModified(lastModified);

						if (obj.has("isFavorite")) {
							retailer.setFavorite(obj.getBoolean("isFavorite"));
						}
						if (obj.has("frequency")) {
							retailer.setFrequency(obj.getInt("frequency"));
						}
						if (obj.has("addition")) {
							retailer.setAddition(obj.getString("addition"));
						}
						db.insertRetailer(retailer);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the same keys importRetailers reads, with lastModified as epoch milliseconds.
	 */
	public String exportRetailers(List<Retailer> retailerList) {
		JSONArray jsonArray = new JSONArray();
		for (Retailer retailer : retailerList) {
			if (!retailer.isDeleted()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("uid", retailer.getUid());
					obj.put("lastModified", retailer.getLastModified().getTime());
					obj.put("name", retailer.getName());
					obj.put("isFavorite", retailer.isFavorite());
					obj.put("frequency", retailer.getFrequency());
					obj.put("addition", retailer.getAddition());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(obj);
			}
		}
		return jsonArray.toString();
	}
}
