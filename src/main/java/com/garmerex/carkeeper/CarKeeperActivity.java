/*
 * Runs the main screen: a list of the latest records for the default car, a quick-start grid of
 * record types, and four buttons that open other screens. Quick-start types are held in the types
 * list and saved in Config under "QuickStart" as enum names joined by single spaces.
 * initQuickStartItem reads that string into types, dataBindToQuickStartItem rebuilds the grid
 * adapter from types, and updateQuickStartItem writes types back, so any change to types is
 * followed by both a rebind and a save. The record list is rebuilt in onStart and after a delete,
 * so it reflects changes made in other screens. Long presses open dialogs whose listeners read the
 * item stored by the press.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garmerex.carkeeper.backup.SDCardBackup;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.ConsumptionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarKeeperActivity extends Activity {

	/**
	 * Key for the Consumption passed to the fuel and generic editors; the maintenance editor gets
	 * its own key. onActivityResult reads a selected type under the same literal.
	 */
	public static final String CONSUMPTION_TYPE_INTENT_EXTRA_NAME = "Consumption";
	private LinearLayout messageLayout;
	private ListView lastRecordList;
	private GridView quickStartGrid;
	private Button detailButton;
	private Button fuelButton;
	private Button maintenanceButton;
	private Button moreButton;
	private CarKeeperApplication carApp;
	private Config config;
	private ConsumptionHelper consumptionHelper;
	private DetailGroupListAdapter detailGroupListAdapter;
	private QuickStartGridAdapter quickStartGridAdapter;
	private List<ConsumptionType> types;
	public static final String APP_EXTRA_CURRENT_CAR = "com.garmerex.carkeeper.CurrentCar";
	/**
	 * Only results carrying this code, sent back by SelectCategoryActivity, are handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The cast only works when the application class is CarKeeperApplication; that object
		// supplies the shared config and helpers.
		carApp = (CarKeeperApplication) getApplication();
		config = carApp.getConfig();
		
		lastRecordList = (ListView) findViewById(R.id.last_record_list);
		lastRecordList.setOnItemClickListener(new GrouptItemClickListener());
		lastRecordList
				.setOnItemLongClickListener(new GrouptItemLongClickListener());
		messageLayout = (LinearLayout) findViewById(R.id.message_layout);
		quickStartGrid = (GridView) findViewById(R.id.quick_start_grid);
		detailButton = (Button) findViewById(R.id.detail_button);
		fuelButton = (Button) findViewById(R.id.fuel_button);
		maintenanceButton = (Button) findViewById(R.id.maintenance_button);
		moreButton = (Button) findViewById(R.id.more_button);
		detailButton.setOnClickListener(new DetailButtonClickListener());
		fuelButton.setOnClickListener(new FuelButtonClickListener());
		moreButton.setOnClickListener(new MoreButtonClickListener());
		maintenanceButton
				.setOnClickListener(new MaintenanceButtonClickListener());
		quickStartGrid.setOnItemClickListener(new QuickStartGridItemClickListener());
		quickStartGrid.setOnItemLongClickListener(new QuickStartGridLongClickListener());
		
		// types must be filled before the next call builds the grid adapter from it.
		initQuickStartItem();
		dataBindToQuickStartItem();
		
		// A backup is started on each creation of this activity.
		new SDCardBackup(carApp).backupInBackground();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding in onStart refreshes the list whenever the screen becomes visible again, such as
		// after returning from an editor.
		dataBindToList();
	}

	/**
	 * The display count comes from a string resource, so a non-numeric value throws
	 * NumberFormatException. With no records the list is hidden and the message layout shown
	 * instead.
	 */
	private void dataBindToList() {
		int displayCount;
		displayCount = Integer.valueOf(getResources().getString(
				R.string.main_activity_consumption_display_count));

		// Kept in a field because the delete listener calls removeConsumption on it.
		consumptionHelper = carApp.getConsumptionHelper();
		CarHelper carHelper = carApp.getCarHelper();

		List<Consumption> consumptions = consumptionHelper
				.getLastConsumptionRecord(carHelper.getDefaultCar(),
						displayCount);

		if (consumptions.size() == 0) {
			lastRecordList.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
		} else {

			lastRecordList.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.GONE);
			// Kept in a field so the click listeners can map a row position back to its item.
			detailGroupListAdapter = new DetailGroupListAdapter(this,
					consumptions);
			ArrayAdapter<?> adapter = detailGroupListAdapter
					.getDetailGroupListAdapter();
			lastRecordList.setAdapter(adapter);
		}

	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if (requestCode==REQUEST_CODE && resultCode == Activity.RESULT_OK){
	   // The literal key equals CONSUMPTION_TYPE_INTENT_EXTRA_NAME; the grid is rebuilt with the
	   // new type and the list is then saved to Config.
	   ConsumptionType type = (ConsumptionType)data.getSerializableExtra("Consumption");
	   types.add(type);
	   
	   dataBindToQuickStartItem();
	   
	   updateQuickStartItem();
	   
	  }
	  super.onActivityResult(requestCode, resultCode, data);
	 }
	
	/**
	 * A null or empty setting leaves types empty. For example, "FUEL MAINTAINANCE" splits into two
	 * names and valueOf turns each into its enum constant; an unknown name or an empty piece from
	 * a double space makes valueOf throw IllegalArgumentException.
	 */
	private void initQuickStartItem(){
		types =  new ArrayList<ConsumptionType>(); 
		String typeString = config.getConfig("QuickStart");
		if(typeString != null && typeString.length() >0){
			  String stringTypes[] = typeString.split(" ");
			  for(String stringType : stringTypes){
				   ConsumptionType type = ConsumptionType.valueOf(stringType);
				   types.add(type);
			  }
		  }
	}
	
	private void dataBindToQuickStartItem(){
		// A new adapter is built on each call, since types may have grown or shrunk.
		quickStartGridAdapter  = new QuickStartGridAdapter(this.getApplicationContext(), types);
		quickStartGrid.setAdapter(quickStartGridAdapter.getAdapter());
		
	}
	/**
	 * For [FUEL, MAINTAINANCE] the loop builds "FUEL MAINTAINANCE " and trim drops the trailing
	 * space, matching the single-space split in initQuickStartItem; an empty list stores "".
	 */
	private void updateQuickStartItem(){
		String typeString = "";
		for(ConsumptionType type : types){
			typeString = typeString + type.toString() + " ";
		}
		
		config.setConfig("QuickStart", typeString.trim());
	}

	/**
	 * FUEL and MAINTAINANCE open their own activities with no extra; every other type opens the
	 * generic activity with the type under "ConsumptionType".
	 */
	private void startActivityOnQuickStartBar(ConsumptionType type){
		Intent  intent = new Intent();
		switch (type) {
		 case FUEL:
		  intent.setClass(this.getApplicationContext(),
		    FuelConsumptionActivity.class);
		  break;
		  
		 case MAINTAINANCE:
		  intent.setClass(this.getApplicationContext(),
		    MaintenanceConsumptionActivity.class);
		  break;
		 default:
		  intent.putExtra("ConsumptionType", type);
		  intent.setClass(this.getApplicationContext(),
		    ConsumptionActivity.class);
		 }

		 startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess = false;
		// Only the first back event, repeat count zero, is handled here; repeats from a held key
		// go to super. The method then returns false after sending the home intent, and this
		// activity is not finished.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back goes to the home screen instead of finishing the activity
			Intent in = new Intent(Intent.ACTION_MAIN);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.addCategory(Intent.CATEGORY_HOME);
			startActivity(in);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isSuccess;

	}

	/**
	 * The four button listeners each start their screen with no extras.
	 */
	private class DetailButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CarKeeperActivity.this, DetailActivity.class);
			startActivity(intent);
		}

	}
	private class FuelButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CarKeeperActivity.this, FuelActivity.class);
			startActivity(intent);
		}

	}
	private class MaintenanceButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CarKeeperActivity.this, MaintenanceActivity.class);
			startActivity(intent);
		}

	}
	
	private class MoreButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CarKeeperActivity.this, MoreActivity.class);
			startActivity(intent);
		}

	}

	// Integer items are entries for adding shortcuts or opening the category list;
	// ConsumptionType items are shortcuts that open the matching activity.
	private class QuickStartGridItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long itemId) {
			// Integer items are action cells: 0 picks a new shortcut type and returns it through
			// onActivityResult, any other value opens the category list.
			Object object = quickStartGridAdapter.getItembyPosition(position);
			if(object instanceof Integer){
				 if(((Integer)object).intValue() == 0){
					 	Intent intent = new Intent(CarKeeperActivity.this,
						   SelectCategoryActivity.class);
						  // types is an ArrayList, so the cast to Serializable holds; the chooser
						  // receives the types already on the grid.
						  intent.putExtra("ExistingTypes", (Serializable)types);
						  startActivityForResult(intent, REQUEST_CODE);
				 }else{
					 Intent intent = new Intent(CarKeeperActivity.this,
						       ConsumptionCategoryActivity.class);
					  startActivity(intent);
				 }
			}else{
				startActivityOnQuickStartBar((ConsumptionType)object);
			}
		}
		
	}
	
	/**
	 * Only ConsumptionType cells get a dialog; for other cells false is returned, so the long
	 * press is not consumed.
	 */
	private class QuickStartGridLongClickListener implements AdapterView.OnItemLongClickListener{

		private static final int ADD_RECORD = 0;
		private static final int REMOVE_SHORTCUT = 1;
		
		
		/**
		 * Holds the cell from the last long press; both dialog listeners read it later, so it must
		 * be set before either dialog appears.
		 */
		Object object;
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long itemId) {
			
			boolean result = false;
			object = quickStartGrid.getItemAtPosition(position);
			if(object instanceof ConsumptionType){
				result = true;
				 ConsumptionType consumptionType = (ConsumptionType)object;
				 AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarKeeperActivity.this);
				 alertDialog.setTitle(Utitily.getConsumptionName(consumptionType));
				 // Item indexes from the string array are matched against ADD_RECORD and
				 // REMOVE_SHORTCUT, so the array order must match them.
				 alertDialog.setItems(R.array.quick_start_button_items, AlertDialogClickListener);
				 alertDialog.show();
			}
			return result;
		}
		
		DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 switch (which) {
				 case ADD_RECORD:
					 startActivityOnQuickStartBar((ConsumptionType)object);
					 break;
					 
				 case REMOVE_SHORTCUT:
					 AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarKeeperActivity.this);
					 alertDialog.setTitle(R.string.quick_start_button_delete_title);
					 alertDialog.setPositiveButton(R.string.quick_start_button_delete_ok, DeleteDialogClickListener);
					 alertDialog.setNegativeButton(R.string.quick_start_button_delete_cancel,null);
					 alertDialog.show();
					 
				 }
			}
		};
		


		DialogInterface.OnClickListener DeleteDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// Removes the first equal entry, then saves the shorter list and rebuilds the
					// grid from it.
					types.remove(object);
					updateQuickStartItem();
					dataBindToQuickStartItem();
				}
		};
	}
	
	private class GrouptItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			Object object = detailGroupListAdapter
					.getItemByPosition(position);
			// Items that are not Consumption records are ignored.
			if (object instanceof Consumption) {
				startEditor((Consumption) object);
			}
		}

	}

	/**
	 * Opens the editor of the record's type; a tap on a row and the long-press edit both use it.
	 */
	private void startEditor(Consumption consumption) {
		 Intent intent = new Intent();
		 if (consumption.getType() == ConsumptionType.FUEL) 
		 {
		 	  intent.setClass(getApplicationContext(), FuelConsumptionActivity.class);
		 	  intent.putExtra(CONSUMPTION_TYPE_INTENT_EXTRA_NAME, consumption);
		 }
		 else if (consumption.getType()==ConsumptionType.MAINTAINANCE)
		 {
		 	  intent.setClass(getApplicationContext(), MaintenanceConsumptionActivity.class);
		 	  intent.putExtra("com.garmerex.carkeeper.MaintenanceConsumptionActivity.Consumption", consumption);
		 }
		  else
		 {
		 	  intent.setClass(getApplicationContext(), ConsumptionActivity.class);
		 	  intent.putExtra(CONSUMPTION_TYPE_INTENT_EXTRA_NAME, consumption);
		 }
		  startActivity(intent);
	}
	
	private class GrouptItemLongClickListener implements AdapterView.OnItemLongClickListener {

		/**
		 * These values must follow the order of entries in R.array.detail_dialog_selection.
		 */
		private static final int DIALOG_EDIT_ITEM = 0;
		private static final int DIALOG_DELETE_ITEM = 1;

		/**
		 * Set on each long press and read later by both dialog listeners.
		 */
		private Object object;

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long id) {

			boolean result = false;
			object = detailGroupListAdapter.getItemByPosition(position);

			if (object instanceof Consumption) {
				result = true;
				Consumption con = (Consumption) object;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						CarKeeperActivity.this);
				alertDialog.setTitle(Utitily.getConsumptionName(con.getType()));
				alertDialog.setItems(R.array.detail_dialog_selection,
						AlertDialogClickListener);
				alertDialog.show();
			}

			return result;

		}

		DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DIALOG_EDIT_ITEM:
					// Each type opens the editor that a tap on the row opens.
					startEditor((Consumption) object);
					break;
				case DIALOG_DELETE_ITEM:

					AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
							CarKeeperActivity.this);
					deleteDialog.setTitle(R.string.cansumption_dialog_title);
					deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
					deleteDialog.setMessage(R.string.cansumption_dialog_alert);
					deleteDialog.setPositiveButton(
							R.string.cansumption_dialog_ok_button,
							DeleteDialogClickListener);
					deleteDialog.setNegativeButton(
							R.string.cansumption_dialog_cancel_button, null);
					deleteDialog.show();

					break;
				}
			}
		};

		DialogInterface.OnClickListener DeleteDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On success the list is rebound so the deleted row goes away; on failure a
				// message is shown and the list stays as it was.
				boolean isSuccess = consumptionHelper
						.removeConsumption((Consumption) object);
				if (isSuccess) {
					new MessageBox(
							getApplicationContext(),
							R.string.cansumption_dialog_deleted_success,
							MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_info)
							.show();

					dataBindToList();
				} else {
					new MessageBox(getApplicationContext(),
							R.string.cansumption_dialog_deleted_fail,
							MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert)
							.show();
				}

			}

		};
	}

}
