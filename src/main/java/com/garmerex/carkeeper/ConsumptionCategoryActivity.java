/*
 * Shows a grid of expense categories and opens the matching entry screen when one is tapped.
 * onCreate builds an ordered list of ConsumptionType values, turns each into a map of icon and
 * localized name, and binds those maps to the grid through a SimpleAdapter. The click listener
 * reads the type back from that same list by grid position, so the list order and the adapter rows
 * must stay aligned. After launching the next screen the activity finishes itself.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.garmerex.carkeeper.data.ConsumptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsumptionCategoryActivity extends Activity {

	private static final String GRID_IMAGE = "image";
	private static final String GRID_TEXT = "text";

	private GridView consumptionCategoryGrid;
	private ArrayList<HashMap<String, Object>> categoryItems;
	private List<ConsumptionType> consumptionTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumption_category);
		consumptionCategoryGrid = (GridView) findViewById(R.id.consumption_category_grid);
		categoryItems = new ArrayList<HashMap<String, Object>>();
		consumptionTypeList = new ArrayList<ConsumptionType>();
		// Insertion order sets the grid's display order; for example, position 3 is MAINTAINANCE
		// and position 0 is FUEL.
		consumptionTypeList.add(ConsumptionType.FUEL);
		consumptionTypeList.add(ConsumptionType.PARKING);
		consumptionTypeList.add(ConsumptionType.TOLL);
		consumptionTypeList.add(ConsumptionType.MAINTAINANCE);
		consumptionTypeList.add(ConsumptionType.CLEANING);
		consumptionTypeList.add(ConsumptionType.REPAIR);
		consumptionTypeList.add(ConsumptionType.VIOLATION);
		consumptionTypeList.add(ConsumptionType.INSURANCE);
		consumptionTypeList.add(ConsumptionType.PURCHASE);
		consumptionTypeList.add(ConsumptionType.TAX);
		consumptionTypeList.add(ConsumptionType.OTHER);

		Resources res = getResources();
		HashMap<String, Object> tempMap = null;
		for (ConsumptionType consumptionType : consumptionTypeList) {
			tempMap = new HashMap<String, Object>();
			// The name is a string resource id resolved through Resources, so the grid text
			// follows the device's current configuration.
			tempMap.put(GRID_IMAGE, Utitily.getConsumptionIcon(consumptionType));
			tempMap.put(GRID_TEXT,
					res.getString(Utitily.getConsumptionName(consumptionType)));
			categoryItems.add(tempMap);
		}
		// The key array and view id array pair up by index: GRID_IMAGE fills the image view and
		// GRID_TEXT fills the text view.
		SimpleAdapter adapter = new SimpleAdapter(this, categoryItems,
				R.layout.consumption_category_item, new String[] { GRID_IMAGE,
						GRID_TEXT }, new int[] {
						R.id.consumption_category_item_image,
						R.id.consumption_category_item_text });
		consumptionCategoryGrid.setAdapter(adapter);
		consumptionCategoryGrid
				.setOnItemClickListener(new consumptionCategoryGridClickListener());
	}

	private class consumptionCategoryGridClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long rowId) {
			ConsumptionType consumptionType = consumptionTypeList.get(position);
			Intent intent = new Intent();
			switch (consumptionType) {
			// Fuel opens its own screen and, unlike the other branches, puts no extra on the
			// intent.
			case FUEL:
				intent.setClass(getApplicationContext(),
						FuelConsumptionActivity.class);
				break;
			case MAINTAINANCE:
				// Both remaining branches put the chosen type under the "ConsumptionType" extra
				// key.
				intent.putExtra("ConsumptionType", ConsumptionType.MAINTAINANCE);
				intent.setClass(getApplicationContext(),
						MaintenanceConsumptionActivity.class);
				break;
			default:
				intent.putExtra("ConsumptionType",consumptionType);
				intent.setClass(getApplicationContext(),
						ConsumptionActivity.class);
			}
			startActivity(intent);
			// Finishing removes this chooser from the back stack, so pressing back from the entry
			// screen does not return here.
			finish();
		}
	}

}
