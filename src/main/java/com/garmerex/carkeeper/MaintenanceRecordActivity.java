/*
 * Shows the maintenance chart of one car, chosen by an id in the launching intent or else the
 * default car, by handing that car to the chart view in the layout.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.os.Bundle;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;

public class MaintenanceRecordActivity extends Activity {

	private Car currentCar;
	private CarHelper carHelper;
	private MaintenanceChart maintenanceChart;
	
	public static final String SELECT_CAR_ID_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceListActivity.SelectCarId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_record);

		carHelper = ((CarKeeperApplication)getApplication()).getCarHelper();
		
		// A missing extra yields -1, so it and any id of 0 or less fall through to the default
		// car.
		long selectedId = getIntent().getLongExtra(SELECT_CAR_ID_INTENT_EXTRA_NAME, -1);
		
		if (selectedId > 0){
			currentCar = carHelper.getCarById(selectedId);
		} else {
			currentCar = carHelper.getDefaultCar();
		}
		
		maintenanceChart = (MaintenanceChart) findViewById(R.id.maintenance_chart);
		maintenanceChart.setCar(currentCar);	
	}

}
