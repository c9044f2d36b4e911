/*
 * Shows a line chart of fuel consumption for the selected car. From the menu and buttons the user
 * can switch car, change the chart's time span, add a fuel record, manage cars or open a summary
 * screen. onCreate loads the saved range, the car list and the current car from the application
 * object. onStart rebuilds the chart on every start, so records added in FuelConsumptionActivity
 * appear on return. The two dialog listeners change the shared currentCar and queryRange, save the
 * new choice through the application, and redraw the chart.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.chart.ChartView;

import java.util.List;

public class FuelActivity extends Activity {

	/**
	 * Menu item ids; onOptionsItemSelected switches on these values, so each must stay distinct.
	 */
	private static final int  MENU_CHANGE_CAR   = 1;
    private static final int  MENU_SET_CAR      = 2;
    
	private ChartView   chartView;
	private FuelChart   chartHelper;
	
	private CarKeeperApplication  carApp;
	
	private CarHelper   carHelper;
	private List<Car>   cars;
	private Car         currentCar;
	
	/**
	 * Current x-axis span in days, one of the FuelChart.FUEL_QUERY_* values; it is read from the
	 * application config and written back, so the choice outlives the activity.
	 */
	private int  queryRange;
	/**
	 * Labels for the range dialog, indexed by the DateRangeDialogAdapter position constants.
	 */
	private String[] queryRanges;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel);
        chartView = (ChartView)findViewById(R.id.fuel_chart);
        
        carApp       = (CarKeeperApplication)getApplication();
        queryRange   = carApp.getConfig().getFuelQueryRange();
        carHelper    = carApp.getCarHelper();
        cars         = carHelper.getCars();
        // May be null when no car exists; initChart then builds a chart without data.
        currentCar   = Utitily.getCurrentCar(carApp);
        
        queryRanges  = getResources().getStringArray(R.array.fuel_range_items);
        
        // The adapters are built last because they read cars and queryRanges, which are set just
        // above.
        changeCarDialogAdapter = new ChangeCarDialogAdapter();
        dateRangeDialogAdapter = new DateRangeDialogAdapter(queryRanges);
	}
	
	@Override
    protected void onRestart() {
	    super.onRestart();
	    
	    // Falls back to the default car when the current one is no longer in the list loaded in
	    // onCreate, for example after returning from ManageCarActivity; Car equality decides the
	    // match.
	    if (!cars.contains(currentCar)) {
	        currentCar = carHelper.getDefaultCar();
	    }
	}
	
    @Override
    protected void onStart() {
    	super.onStart();

    	// A new FuelChart is created on each start, which also recomputes the summary later handed
    	// to FuelSummaryActivity.
    	initChart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CHANGE_CAR, 0, R.string.change_car).setIcon(R.drawable.menu_switch_car);
        menu.add(0, MENU_SET_CAR,    0, R.string.more_car).setIcon(R.drawable.menu_manage_car);
       
        return super.onCreateOptionsMenu(menu);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Both cases fall through to the superclass result rather than returning true here.
        switch (item.getItemId()) {
        case MENU_CHANGE_CAR:
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setAdapter(changeCarDialogAdapter, ChangeCarDialogClickListener);  
            alertDialog.setTitle(R.string.change_car_title);
            alertDialog.show();
            
            break;
        case MENU_SET_CAR:
            Intent intent = new Intent();   
            intent.setClass(getApplicationContext(), ManageCarActivity.class);   
            startActivity(intent);
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    public void onAddButtonClick(View v) {
        Intent intent = new Intent();   
        intent.setClass(getApplicationContext(), FuelConsumptionActivity.class);   
        startActivity(intent);
    }
    
    public void onStatisticsButtonClick(View v) {
        // The summary travels through the application's extra-data store, not the intent; it is
        // null if no car was loaded, because setData is then never called.
        carApp.putExtraData(FuelSummaryActivity.APP_EXTRA_FUEL_SUMMARY_DATA, chartHelper.getSummary());
        
        Intent intent = new Intent(this, FuelSummaryActivity.class);
        startActivity(intent);
    }
    
    public void onRangeButtonClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.fuel_range_title);
        alertDialog.setAdapter(dateRangeDialogAdapter, DateRangeDialogClickListener);  
        alertDialog.show();
    }
    
    /**
     * Order matters: setData fills the series that initRenderer reads for range 0 (show all), and
     * setChart throws IllegalArgumentException unless initRenderer has run first.
     */
    private void initChart() {
        chartHelper = new FuelChart(this);
        
        if (currentCar != null) {
            List<FuelConsumption> cons = carApp.getConsumptionHelper().getFuelConsumption(currentCar);
            chartHelper.setData(cons);
        }
        
        chartHelper.initRenderer(queryRange);
        chartHelper.setChart(chartView);
     }
    
    // Change Car Dialog
    
    private ChangeCarDialogAdapter     changeCarDialogAdapter;
    /**
     * Rebuilds the chart only when the picked car's id differs from the previous one, and stores
     * it as the current car first so other screens see the change.
     */
    DialogInterface.OnClickListener    ChangeCarDialogClickListener = 
            new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int which) {
            long oldCarId = currentCar.getId();
            currentCar = (Car)changeCarDialogAdapter.getItem(which);
            
            if (oldCarId != currentCar.getId()) {
                Utitily.setCurrentCar(carApp, currentCar);
                initChart();
            }
        }
    };
    
    /**
     * Lists the shared cars list with a check mark on the current car; resource id 0 is passed
     * because getView inflates its own row layout.
     */
    private class ChangeCarDialogAdapter extends ArrayAdapter<Car> {

        public ChangeCarDialogAdapter() {
            super(FuelActivity.this.getApplicationContext(), 0, cars);
        }
        
        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Car car = cars.get(position);
            
            // convertView is not reused: each call inflates a fresh row, so the icon's visibility
            // never carries over from another position.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.change_car_list_item, null);
            
            TextView name = (TextView)view.findViewById(R.id.change_car_list_item_name);
            name.setText(car.getName());
            
            ImageView icon = (ImageView)view.findViewById(R.id.change_car_list_item_icon);
            if (car.equals(currentCar)) {
                icon.setImageResource(R.drawable.list_checked);
            } else {
                icon.setVisibility(View.GONE);
            }
            
            return view;
        }
    }

    // Date Range Dialog
    private DateRangeDialogAdapter     dateRangeDialogAdapter;
    /**
     * Maps the picked row to a day span and defaults to half a year for any other position; for
     * example position 0 (SEASON) gives 100 days. The span is saved to config, then the existing
     * chart's renderer and range are updated and redrawn without reloading data.
     */
    DialogInterface.OnClickListener    DateRangeDialogClickListener = 
            new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int which) {
            queryRange = FuelChart.FUEL_QUERY_HALFYEAR;
            
            switch (which) {
            case DateRangeDialogAdapter.SEASON:
                queryRange = FuelChart.FUEL_QUERY_SEASON;
                break;
            case DateRangeDialogAdapter.YEAR:
                queryRange = FuelChart.FUEL_QUERY_YEAR;
                break;
            case DateRangeDialogAdapter.HALFYEAR:
                queryRange = FuelChart.FUEL_QUERY_HALFYEAR;
                break;
            case DateRangeDialogAdapter.SHOW_ALL:
                queryRange = FuelChart.FUEL_QUERY_ALL;
                break;
            }
            
            carApp.getConfig().setFuelQueryRange(queryRange);
            chartHelper.setRange(queryRange);
            chartHelper.refreshChart();
        }
    };
    
    /**
     * SEASON, HALFYEAR, YEAR and SHOW_ALL must follow the order of R.array.fuel_range_items,
     * because row text comes from queryRanges[position] and the listener maps positions through
     * these constants.
     */
    private class DateRangeDialogAdapter extends ArrayAdapter<String> {
        
        public static final int SEASON       = 0;
        public static final int HALFYEAR     = 1;
        public static final int YEAR         = 2;
        public static final int SHOW_ALL     = 3;
        
        public DateRangeDialogAdapter(String[] objects) {
            super(FuelActivity.this.getApplicationContext(), 0, objects);
        }
        
        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Computed for each row from the activity's queryRange, so reopening the dialog checks
            // the span currently in use.
            int currentIndex = getQueryRangeToIndex();
            
            View view = LayoutInflater.from(getContext()).inflate(R.layout.change_car_list_item, null);
            
            TextView name = (TextView)view.findViewById(R.id.change_car_list_item_name);
            name.setText(queryRanges[position]);
            
            ImageView icon = (ImageView)view.findViewById(R.id.change_car_list_item_icon);
            if (currentIndex == position) {
                icon.setImageResource(R.drawable.list_checked);
            } else {
                icon.setVisibility(View.GONE);
            }
            
            return view;
        }
        
        /**
         * Inverse of the listener's mapping; any span that is not year, half-year or all, such as
         * 100 days, maps to SEASON.
         */
        private int  getQueryRangeToIndex() {
            int index = SEASON;
            
            switch (queryRange) {
            case FuelChart.FUEL_QUERY_YEAR:
                index = YEAR;
                break;
            case FuelChart.FUEL_QUERY_HALFYEAR:
                index = HALFYEAR;
                break;
            case FuelChart.FUEL_QUERY_ALL:
                index = SHOW_ALL;
                break;
            }
            
            return index;
        }
    }
}
