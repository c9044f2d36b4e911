/*
 * Shows the fuel statistics that FuelActivity left in the application's extra-data store, each as
 * a number followed by a unit label, and can share them as text through ShareListActivity.
 * onCreate reads the current car, then initList fetches the summary and fills seven text views;
 * onShareButtonClick relies on both fields having been set there.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;

public class FuelSummaryActivity extends Activity {
    public static final String APP_EXTRA_FUEL_SUMMARY_DATA = "com.garmerex.carkeeper.FuelSummaryData";
    
    /**
     * Two decimals, so 8.0 is shown as "8.00"; with no locale argument the default locale's
     * decimal separator applies.
     */
    private static final String  FUEL_FORMAT = "%.2f";
    
    private Car  currentCar;
    private FuelSummaryData summaryData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_summary);
        // Used only by onShareButtonClick, for the car name.
        currentCar = Utitily.getCurrentCar((CarKeeperApplication)getApplication());
        initList();
    }
    
    public void onShareButtonClick(View v) {
        String  format = getResources().getString(R.string.share_fuel_sumary);
        // Argument order must match the placeholders in share_fuel_sumary. The text is stored
        // under "com.garmerex.carkeeper.ShareContent" for ShareListActivity.
        String  content = String.format(format, currentCar.getName(), summaryData.totalMileage,
                summaryData.fuelPerMileage, summaryData.dailyMileage, summaryData.costPerKilometer);
        
        ((CarKeeperApplication)getApplication()).putExtraData("com.garmerex.carkeeper.ShareContent", content);
        Intent intent = new Intent();   
        intent.setClass(this, ShareListActivity.class);   
        startActivity(intent);
    }
    
    private void initList() {
        Resources  res = getResources();
        final CarKeeperApplication  carApp = (CarKeeperApplication)getApplication();
        
        // The cast requires a FuelSummaryData under this key; its numbers are all zero when fewer
        // than two records were summarized.
        summaryData = (FuelSummaryData)carApp.getExtraData(APP_EXTRA_FUEL_SUMMARY_DATA);
        
        TextView  average = (TextView)findViewById(R.id.fuel_summary_average);
        // The value comes first, then a space and the unit label, for example "8.00 " followed by
        // fuel_value_average.
        String averageString = String.format(FUEL_FORMAT, summaryData.fuelPerMileage) + " " +
                res.getString(R.string.fuel_value_average);
        average.setText(averageString);
        
        TextView  kilometer = (TextView)findViewById(R.id.fuel_summary_average_kilometer);
        String kilometerString = String.format(FUEL_FORMAT, summaryData.costPerKilometer) + " " +
                res.getString(R.string.fuel_value_average_kilometer);
        kilometer.setText(kilometerString);
        
        TextView  daily = (TextView)findViewById(R.id.fuel_summary_average_day);
        String dailyString = String.format(FUEL_FORMAT, summaryData.dailyCost) + " " +
                res.getString(R.string.fuel_value_average_day);
        daily.setText(dailyString);
        
        TextView  monthly = (TextView)findViewById(R.id.fuel_summary_average_month);
        String monthlyString = String.format(FUEL_FORMAT, summaryData.monthlyCost) + " " +
                res.getString(R.string.fuel_value_average_month);
        monthly.setText(monthlyString);
        
        TextView  total = (TextView)findViewById(R.id.fuel_summary_total);
        String totalString = String.format(FUEL_FORMAT, summaryData.totalFuelInLiter) + " " +
                    res.getString(R.string.fuel_value_total);
        total.setText(totalString);
        
        TextView  dailyMileage = (TextView)findViewById(R.id.fuel_summary_daily_mileage);
        String dailyMileageString = String.format(FUEL_FORMAT, summaryData.dailyMileage) + " " +
                    res.getString(R.string.fuel_value_daily_mileage);
        dailyMileage.setText(dailyMileageString);
        
        TextView  totalMileage = (TextView)findViewById(R.id.fuel_summary_total_mileage);
        // Total mileage is an int odometer reading, so it is printed without decimals.
        String totalMileageString = String.format("%d", summaryData.totalMileage) + " " +
                    res.getString(R.string.fuel_value_total_mileage);
        totalMileage.setText(totalMileageString);
    }
    
}
