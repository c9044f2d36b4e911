/*
 * Shows a car's maintenance items with their service intervals and checkboxes, and returns the
 * identifiers of the checked items. onCreate loads the car from the id extra, reads intervals from
 * the car's maintenance JSON and builds one row map per item that parses. Rows start checked when
 * their item was passed in, or when it belongs to the next maintenance if nothing was passed.
 * Clicking a row toggles its checkbox and writes the state into allItems, which doneButtonClick
 * reads. The result goes back to a caller that asked for it, or else opens
 * MaintenanceConsumptionActivity in add mode with the items and car id.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.MaintenanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceItemsActivity extends Activity {

	public static final String CAR_ID_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceItemsActivity.Maintenance";
	public static final String SELECTED_ITEMS_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceItemsActivity.SelectItems";
	
	private ListView maintenanceItemsList;
	private String[] itemNames;
	private CarHelper carHelper;
	
	/**
	 * Row map keys; the first three are bound to the row's views by the adapter.
	 */
	private static final String MaintenanceItemName = "name";
	private static final String MaintenanceItemNext = "next";
	private static final String MaintenanceItemChecked = "isChecked";
	// key of the maintenance item identifier kept with each list row
	private static final String MaintenanceItemKey = "item";
	/**
	 * Row data, where each index equals the row's list position.
	 */
	private List<HashMap<String, Object>> allItems;
	
	private Car car;
	
	private MaintenanceHelper maintenanceHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_items);
		
		Intent intent = getIntent();
		long carId = intent.getLongExtra(CAR_ID_INTENT_EXTRA_NAME, 0);
		// A missing or non-positive car id stops the screen with IllegalArgumentException.
		if (carId <= 0) throw new IllegalArgumentException();
		
		carHelper = ((CarKeeperApplication)getApplication()).getCarHelper();
		allItems = new ArrayList<HashMap<String,Object>>();
		
		maintenanceItemsList = (ListView)findViewById(R.id.maintenance_items_list);
		
		maintenanceItemsList.setOnItemClickListener(new MaintenanceItemsListItemClickListener());
		
		// The fixed set of item identifiers, each looked up in the maintenance JSON and named
		// through MaintenanceUtils.
		itemNames = new String[]{"engine_oil", "oil_filter", "air_filter", "fuel_filter", 
				"spark_plugs", "fuel_line", "coolant", "ac_system", "transmission_fluid", 
				"break_fluid", "break_front", "break_rear", "belt", "power_steering_fluid"};
		
		// Get car information.
	    car = carHelper.getCarById(carId);
	    maintenanceHelper = new MaintenanceHelper(car);
	    
	    JSONObject maintenanceJson = car.getMaintenance();
	    String[] temp;
		int nextMileage, nextMonth;
		try {
			// "next_service" is "mileage,months"; for example "5000,6" gives nextMileage 5000 and
			// nextMonth 6. A missing key or malformed value throws IllegalArgumentException.
			temp = maintenanceJson.getString("next_service").split(",");
			nextMileage = Integer.valueOf(temp[0]);
			nextMonth = Integer.valueOf(temp[1]);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
		
		List<String> nextItem = intent.getStringArrayListExtra(SELECTED_ITEMS_INTENT_EXTRA_NAME);
		// With no selection passed in, the items of the car's next maintenance are pre-checked.
		if (nextItem == null) {
			nextItem = new ArrayList<String>();
			Maintenance maintenance = maintenanceHelper.getNextMaintenance();
			List<String> items = maintenance.getItems();
			for (int i = 0; i < items.size(); i ++) {
				nextItem.add(items.get(i));
			}
		}
		
		String mileageUnit = getResources().getString(R.string.maintenance_mileage_unit);
		String monthUnit = getResources().getString(R.string.maintenance_month_unit);
		String cantFindFromNext = getResources().getString(R.string.maintenance_item_con_not_find_from_next);
		
		for (int i = 0; i < itemNames.length; i ++) {
			try {
				// The second comma field is a multiple of the base interval. With base "5000,6", a
				// multiple of 2 shows 10000 and 12 months; zero or less shows the "can't find"
				// text. An item whose entry is missing or malformed is skipped, so there can be
				// fewer than fourteen rows.
				temp = maintenanceJson.getString(itemNames[i]).split(",");
				int next = Integer.valueOf(temp[1]);
			    HashMap<String, Object> map = new HashMap<String, Object>();
			    
				String nameString = getResources().getString(MaintenanceUtils.getMaintenanceItemName(itemNames[i]));
			    map.put(MaintenanceItemName, nameString);
			    map.put(MaintenanceItemKey, itemNames[i]);
			    if (next > 0) {
			    	String nextString = (nextMileage * next) + mileageUnit + 
							" / " + (next * nextMonth) + monthUnit;
					map.put(MaintenanceItemNext, nextString);
			    } else {
			    	map.put(MaintenanceItemNext, cantFindFromNext);
			    }
			    
			    boolean isChecked = false;
			    // The match ignores case and stops at the first hit; with no hit the row stays
			    // unchecked.
			    for (String itemName: nextItem) {
			    	isChecked = itemName.equalsIgnoreCase(itemNames[i]);
			    	if (isChecked) break;
			    }
			    
			    map.put(MaintenanceItemChecked, isChecked);
			    
			    allItems.add(map);
			} catch (Exception e) {}
		    
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				allItems,
				R.layout.maintenance_items_list_item,
				new String[]{MaintenanceItemName, MaintenanceItemNext, MaintenanceItemChecked},
				new int[]{R.id.maintenance_items_list_item_name, R.id.maintenance_items_list_item_next, R.id.maintenance_items_list_item_check_box});
		
		maintenanceItemsList.setAdapter(simpleAdapter);
	}
	
	/**
	 * Collects the keys of the checked rows in list order.
	 */
	public void doneButtonClick(View view) {		
		List<String> items = new ArrayList<String>();
		String item;
		for (HashMap<String, Object> hashMap: allItems) {
			if ((Boolean)hashMap.get(MaintenanceItemChecked)) {
				item = (String) hashMap.get(MaintenanceItemKey);
				items.add(item);
			}
		}
		
		Intent intent = new Intent();
		intent.putStringArrayListExtra(MaintenanceConsumptionActivity.CONSUMPTION_ITEMS_INTENT_EXTRA_NAME, (ArrayList<String>) items);
		
		// getCallingActivity is null when this screen was started without a result request; then
		// the consumption screen is opened in add mode with the items and car id, the pair that
		// initAddInfo looks for.
		ComponentName componentName = this.getCallingActivity();
		if (null == componentName) {
			intent.setClass(this, MaintenanceConsumptionActivity.class);
			intent.putExtra(MaintenanceConsumptionActivity.CAR_ID_INTENT_EXTRA_NAME, car.getId());
			
			this.startActivity(intent);
		} else if (componentName != null) {
			this.setResult(RESULT_OK, intent);
		}	
		
		this.finish();
	}


	private class MaintenanceItemsListItemClickListener implements AdapterView.OnItemClickListener {
		
		public MaintenanceItemsListItemClickListener() {
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The row position equals the allItems index because the adapter was built from that
			// list. Writing the state back into the map keeps doneButtonClick correct when row
			// views are recycled.
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.maintenance_items_list_item_check_box);
			checkBox.toggle();
			
			HashMap<String, Object> map = allItems.get(position);
			map.put(MaintenanceItemChecked, checkBox.isChecked());
		}
	}
	
}
