/*
 * Lists every car with its total cost and lets the user add, edit, delete or make a car the
 * default. The list is reloaded in onStart, so changes made in EditCarActivity show on return, and
 * list positions index into the cars field. A tap or the edit entry opens EditCarActivity with the
 * car's id under "SelectCarId", while the add button opens it with no id. The long-press listener
 * keeps the chosen car and list view in fields that its dialog listeners read later.
 */
package com.garmerex.carkeeper;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;

import java.util.ArrayList;
import java.util.List;

public class ManageCarActivity extends ListActivity {
	private Button addCarButton;
	private CarHelper carHelper;
	private List<Car> cars;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_car);
		
		carHelper = ((CarKeeperApplication)getApplication()).getCarHelper();
		addCarButton = (Button) findViewById(R.id.add_car_button);
		addCarButton.setOnClickListener(new AddCarButtonClickListener());
		getListView().setOnItemClickListener(new CarListItemClickListener());
		getListView().setOnItemLongClickListener(new CarListItemLongClickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinding here refreshes names and totals each time the activity comes back into view.
		dataBindToList();
	}

	/**
	 * Builds a totals list parallel to cars, index for index, for the adapter; it replaces the
	 * cars field, so positions taken after this call refer to the new list.
	 */
	private void dataBindToList(){
		cars = carHelper.getCars();
		
		// Get Total Cost of Car
		List<Double> carTotalAmount = new ArrayList<Double>(); 
		for(Car car : cars){
			double amount = carHelper.totalAmount(car);
			carTotalAmount.add(amount);
		}
		
		CarListAdapter carAdapter = new CarListAdapter(cars, this, carTotalAmount);
		setListAdapter(carAdapter.getCarAdapter());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// If it's the Back key and no-one else handled it, finish the activity
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	finish();
            handled = true;
	    } else {
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	private class CarListItemLongClickListener implements OnItemLongClickListener {

		/**
		 * Indices into R.array.mange_car_dialog_selection; they match dialog indices only while no
		 * earlier entry has been dropped.
		 */
		private static final int DIALOG_EDIT_ITEM = 0;
		private static final int DIALOG_DELETE_ITEM = 1;
		private static final int DIALOG_DEFAULT_CAR = 2;
		
		private Car car;
		private AdapterView<?> listView;
		
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long id) {

			this.listView = adapter;
			car = cars.get(position);
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManageCarActivity.this);
			
			alertDialog.setTitle(car.getName());
			String [] items = getResources().getStringArray(R.array.mange_car_dialog_selection);
			// Entries are blanked, then dropped when the array is rebuilt below: delete goes when
			// there is only one car, and the default entry goes when this car already is the
			// default.
			if (cars.size() < 2){
				items[DIALOG_DELETE_ITEM] = "";
			}
			
			if (car.isDefault()){
				items[DIALOG_DEFAULT_CAR] = "";
			}
			
			// Joins the kept entries with '#' and splits again to get a compact array; split drops
			// the trailing empty string, so two kept entries give "a#b#" and an array of two.
			String strItems = "";
			for (String str : items)
			if (!str.equals("")) {
				strItems += str + "#";
			}
			
			String [] fixItems = strItems.split("#");
			
			alertDialog.setItems(fixItems, AlertDialogClickListener);
			
			alertDialog.show();
			return true;
		}

		DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() {
		     
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With the delete entry blanked, the entries after it moved up one place.
				if (cars.size() < 2 && which >= DIALOG_DELETE_ITEM) which++;
				// Example: one non-default car shows two entries; clicking the second gives which
				// 1, raised to 2, DIALOG_DEFAULT_CAR. The default entry is last, so dropping it
				// needs no shift.
				switch (which){
				case DIALOG_EDIT_ITEM:
					Intent intent = new Intent();
					intent.setClass(ManageCarActivity.this, EditCarActivity.class);
					intent.putExtra("SelectCarId", car.getId());
					ManageCarActivity.this.startActivity(intent);
					break;
				case DIALOG_DELETE_ITEM:
					AlertDialog.Builder adb = new AlertDialog.Builder(ManageCarActivity.this);
					
					if (cars.size() < 2){
						adb.setTitle(R.string.mange_car_dialog_deleted_reject);
						adb.setIcon(android.R.drawable.ic_dialog_alert);
						adb.setPositiveButton(R.string.button_ok, null);
					} else {
						adb.setTitle(R.string.mange_car_dialog_delete_title);
						adb.setIcon(android.R.drawable.ic_dialog_alert);

						// Check Consumption Record
						int count = carHelper.consumptionCount(car);
					
						String msg = getResources().getString(R.string.mange_car_dialog_alert);
						
						if (count > 0){
							String record = getResources().getString(R.string.mange_car_dialog_alert_delete_record);
							msg += String.format(record, count);
						}
						
						adb.setMessage(msg);
						adb.setPositiveButton(R.string.button_ok, DeleteDialogClickListener);
						adb.setNegativeButton(R.string.button_cancel, null);
					}
					
					adb.show();
					break;
				case DIALOG_DEFAULT_CAR:
					
					// remove old default car icon, and change new default car icon
					if (carHelper.getDefaultCar() != null){
						int oldDefaultCarIndex = cars.indexOf(carHelper.getDefaultCar());
						if (oldDefaultCarIndex >= 0){
							int oldPosition = oldDefaultCarIndex - listView.getFirstVisiblePosition();
							View child = listView.getChildAt(oldPosition);
							if (child != null) {
								((ImageView)(child.findViewById(R.id.manage_car_list_item_icon))).setImageResource(R.drawable.more_car_gray);
							}
						}
					}
					
					// set new default car icon
					int newPosition = cars.indexOf(car) - listView.getFirstVisiblePosition();
					((ImageView)(listView.getChildAt(newPosition).findViewById(R.id.manage_car_list_item_icon))).setImageResource(R.drawable.more_car); 
					
					carHelper.setDefaultCar(car);
					break;
				}
			}
		};
		
		DialogInterface.OnClickListener DeleteDialogClickListener = new DialogInterface.OnClickListener() {
		     
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				boolean isSuccess = carHelper.removeCar(car);
				if (isSuccess) {
					// The confirmation is offered only when there are at least two cars, so index
					// 0 or 1 gives a car that does not equal the removed one.
					if (car.isDefault()){
						// the list still holds the removed car, so skip it when choosing the new default
						carHelper.setDefaultCar(cars.get(0).equals(car) ? cars.get(1) : cars.get(0));
					}
					
					// Reloads cars without the removed one and recomputes the totals.
					dataBindToList();
					(new MessageBox(
							getApplicationContext()
							, R.string.mange_car_dialog_deleted_success
							, MessageBox.DURATION_SHORT
							, MessageBox.TYPE_INFO
							)).show();			
				} else {
					(new MessageBox(
							getApplicationContext()
							, R.string.mange_car_dialog_deleted_fail
							, MessageBox.DURATION_SHORT
							, MessageBox.TYPE_ALERT
							)).show();
				}
			}
		};
	}

	
	/**
	 * Opens the editor for the car at the tapped list position.
	 */
	private class CarListItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(ManageCarActivity.this, EditCarActivity.class);
			intent.putExtra("SelectCarId", cars.get(position).getId());
			ManageCarActivity.this.startActivity(intent);
		}
		
	}
	
	private class AddCarButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(ManageCarActivity.this, EditCarActivity.class);
			ManageCarActivity.this.startActivity(intent);
		}
	}
}
