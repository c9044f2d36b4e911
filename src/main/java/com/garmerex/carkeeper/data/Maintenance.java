/*
 * Holds a maintenance expense: a Consumption fixed to the MAINTAINANCE type that adds a mileage
 * and a list of item names. Both extra fields travel inside the addition string as JSON, which
 * getAddition builds and setAddition parses, so code that saves or exports the addition carries
 * them along.
 */
package com.garmerex.carkeeper.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Maintenance extends Consumption {
	private static final long serialVersionUID = -6252342770426007139L;
	
	/**
	 * Item names meant for the items list; the list itself accepts any string.
	 */
	public static final String FIRST_SERVICE 					 = "first_service";
	public static final String ENGINE_OIL 		   		 = "engine_oil";
	public static final String OIL_FILTER 		     = "oil_filter";
	public static final String SPARK_PLUGS 		     = "spark_plugs";
	public static final String NEXT_SERVICE 		     = "next_service";
	public static final String AC_SYSTEM 			     = "ac_system";
	public static final String AIR_FILTER 		     = "air_filter";
	public static final String FUEL_LINE 			     = "fuel_line";
	public static final String BREAK_FLUID 		     = "break_fluid";
	public static final String TRANSMISSION_FLUID  = "transmission_fluid";
	public static final String POWER_STEERING_FLUID= "power_steering_fluid";
	public static final String BELT 				       = "belt";
	public static final String BREAK_FRONT 		     = "break_front";
	public static final String SECOND_SERVICE 	   = "second_service";
	public static final String BREAK_REAR 		     = "break_rear";
	public static final String FUEL_FILTER 			   = "fuel_filter";
	public static final String COOLANT 				     = "coolant";
	
	/**
	 * Keys of the addition JSON, where each item is wrapped in its own object, for example
	 * {"mileage":5000,"items":[{"item_name":"engine_oil"}]}.
	 */
	static final String JSON_MILEAGE_TAG = "mileage";
	static final String JSON_ITEM_TAG = "items";
	public static final String JSON_ITEM_NAME_TAG = "item_name";
	
	private int mileage;
	private List<String> items = new ArrayList<String>();
	
	public Maintenance(double amount, Date occur) {
    super(ConsumptionType.MAINTAINANCE, amount, occur);
	}
	
	/**
	 * Takes an existing id, uid, lastModified and deleted flag with amount and occur, and passes
	 * them to Consumption with the type fixed.
	 */
	Maintenance(long id, String uid, Date lastModified, boolean isDeleted,
	        double amount, Date occur) {
    super(id, uid, lastModified, isDeleted, ConsumptionType.MAINTAINANCE,
            amount, occur);
	}
	
	/**
	 * Requires a non-negative mileage and amount, an occur date and at least one item, so a record
	 * with no items is invalid.
	 */
	public boolean isValid() {
    return mileage >= 0 && occur != null &&
            amount >= 0 && getItems().size() > 0;
	}
	
	public int getMileage() {
		return mileage;
	}

	/**
	 * Rejects negative mileage with IllegalArgumentException; zero is allowed.
	 */
	public void setMileage(int mileage) {
		if (mileage < 0) {
			throw new IllegalArgumentException();
		}
		this.mileage = mileage;
	}
	
	@Override
  public Retailer getRetailer() {
	  return retailer;
	}
	
	public List<String> getItems() {
		return items;
	}

	/**
	 * Null clears the current list in place; any other list replaces it by reference, so later
	 * changes the caller makes to that list show here.
	 */
	public void setItems(List<String> items) {
		if (items == null) {
			this.items.clear();
		} else {
			this.items = items;
		}
	}

	/**
	 * The items key is left out when the list is empty; a put failure is logged and the JSON built
	 * so far is returned.
	 */
	@Override
  public String getAddition() {
		JSONObject json = new JSONObject();
		try {

			if (mileage >= 0)
				json.put(JSON_MILEAGE_TAG, mileage);
			int size = items.size();
			if (size > 0) {
				JSONArray array = new JSONArray();
				JSONObject itemJson;
				for (String item : items) {
					itemJson = new JSONObject();
					itemJson.put(JSON_ITEM_NAME_TAG, item);
					array.put(itemJson);
				}

				json.put(JSON_ITEM_TAG, array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Empty or null input changes nothing, and an absent or JSON-null key leaves that field as it
	 * was; parsed items are appended to the current list, not swapped in.
	 */
	@Override
  public void setAddition(String addition) {
		if (!TextUtils.isEmpty(addition)) {
			try {
				JSONObject json = new JSONObject(addition);
				if (!json.isNull(JSON_MILEAGE_TAG)) {
					mileage = json.getInt(JSON_MILEAGE_TAG);
				}
				if (!json.isNull(JSON_ITEM_TAG)) {
					JSONArray array = null;
					try {
						array = json.getJSONArray(JSON_ITEM_TAG);
					} catch (JSONException ignore) {
						// items may be stored as a string holding the array
						array = new JSONArray(json.getString(JSON_ITEM_TAG));
					}
					
					JSONObject itemJson;
					for (int j = 0; j < array.length(); j++) {
						itemJson = array.getJSONObject(j);
						// Item objects without a name are skipped; a non-object element throws,
						// stopping the parse with the items read so far kept.
						if (!itemJson.isNull(JSON_ITEM_NAME_TAG)) {
							String item = itemJson.getString(JSON_ITEM_NAME_TAG);
							items.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	@Override
  public String toString() {
		return "Maintenance [id=" + id + ",uid=" + uid + ",car=" + car
				 + ",amount=" + amount + ",occur=" + occur
				 + ",mileage=" + mileage + ",retailer=" + retailer 
				 + ",item=" + items + ",memo=" + memo + "]";
	}
}
