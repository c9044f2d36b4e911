/*
 * Maps maintenance item keys to the string resource ids used to display them.
 */
package com.garmerex.carkeeper;

public class MaintenanceUtils {
	/**
	 * Compares the key against each known key in turn and returns the matching R.string id; a key
	 * not listed returns 0, which is not a valid resource id, so loading text for it would fail.
	 * Matching is exact and case-sensitive: "coolant" gives R.string.maintenance_item_coolant
	 * while "Coolant" gives 0. A null key throws NullPointerException at the first equals call.
	 */
	public static int getMaintenanceItemName(String maintenanceItem){
		int name = 0; 
		if (maintenanceItem.equals("ac_system")) {
			name = R.string.maintenance_item_ac_system;
		} else if (maintenanceItem.equals("air_filter")) {
			name = R.string.maintenance_item_air_filter;
		} else if (maintenanceItem.equals("belt")) {
			name = R.string.maintenance_item_belt;
		} else if (maintenanceItem.equals("break_fluid")) {
			name = R.string.maintenance_item_break_fluid;
		} else if (maintenanceItem.equals("break_front")) {
			name = R.string.maintenance_item_break_front;
		} else if (maintenanceItem.equals("break_rear")) {
			name = R.string.maintenance_item_break_rear;
		} else if (maintenanceItem.equals("next_service")) {
			name = R.string.maintenance_item_next_service;
		} else if (maintenanceItem.equals("engine_oil")) {
			name = R.string.maintenance_item_engine_oil;
		} else if (maintenanceItem.equals("first_service")) {
			name = R.string.maintenance_item_first_service;
		} else if (maintenanceItem.equals("fuel_filter")) {
			name = R.string.maintenance_item_fuel_filter;
		} else if (maintenanceItem.equals("fuel_line")) {
			name = R.string.maintenance_item_fuel_line;
		} else if (maintenanceItem.equals("coolant")) {
			name = R.string.maintenance_item_coolant;
		} else if (maintenanceItem.equals("oil_filter")) {
			name = R.string.maintenance_item_oil_filter;
		} else if (maintenanceItem.equals("power_steering_fluid")) {
			name = R.string.maintenance_item_power_steering_fluid;
		} else if (maintenanceItem.equals("second_service")) {
			name = R.string.maintenance_item_second_service;
		} else if (maintenanceItem.equals("spark_plugs")) {
			name = R.string.maintenance_item_spark_plugs;
		} else if (maintenanceItem.equals("transmission_fluid")) {
			name = R.string.maintenance_item_transmission_fluid;
		}
		return name;
	}
}
