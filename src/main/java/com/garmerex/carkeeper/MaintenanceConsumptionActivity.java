/*
 * Screen for adding a new maintenance expense for a car, or editing one that already exists.
 * onCreate binds the views and fills the car spinner, then picks add mode or edit mode depending
 * on whether a Maintenance arrived in the intent. The occur date and time fields are shared by the
 * init methods, the picker listeners and saveButtonClick, and hold the chosen moment. Retailer,
 * memo and item selections come back from child screens through onActivityResult. saveButtonClick
 * validates the input, builds or updates the Maintenance, stores it through ConsumptionHelper, may
 * raise the car's total mileage, then finishes the screen and starts a backup.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.garmerex.carkeeper.backup.SDCardBackup;
import com.garmerex.carkeeper.carinfo.DownloadMaintenanceHelper;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.MaintenanceHelper;
import com.garmerex.carkeeper.data.Retailer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MaintenanceConsumptionActivity extends Activity {
	
	/**
	 * Key for a string list of maintenance item identifiers. It is read here in add mode and from
	 * the items screen's result, and MaintenanceItemsActivity writes it.
	 */
	public static final String CONSUMPTION_ITEMS_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceConsumptionActivity.MaintenanceItems";
	public static final String CAR_ID_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceConsumptionActivity.CarId";
	public static final String CONSUMPTION_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceConsumptionActivity.Consumption";
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int TIME_PICKER = 0;		// time picker
	private static final int DATE_PICKER = 1;		// date picker
	
    /**
     * Request codes that onActivityResult uses to tell which child screen answered.
     */
    private static final int RETAILER_REQUEST_CODE = 2;
    private static final int MEMO_REQUEST_CODE = 3;
    private static final int ITEMS_REQUEST_CODE = 4;
    
	private Car currentCar;
    private Retailer retailer;
    /**
     * Identifiers of the selected maintenance items; these are sent to the items screen and stored
     * on the record when it is saved.
     */
    private List<String> items;
    private Intent intent;
    
	private EditText amountEditText;
	private EditText mileageEditText;
	private Button occurDateButton;
	private Button occurTimeButton;
	private Button retailerButton;
	private Button memoButton;
	private Spinner carSpinner;
	private Button maintenanceItemsButton;
	
	/**
	 * Parts of the occur moment, using Calendar conventions: the month is zero-based and the hour
	 * runs 0 to 23.
	 */
	private int occurDateYear;
	private int occurDateMonth;
	private int occurDateDay;
	private int occurDateHour;
	private int occurDateMinute;
	
	/**
	 * Null in add mode until saveButtonClick creates it; in edit mode it is the record passed in,
	 * and it is updated in place.
	 */
	private Maintenance maintenanceConsumption;
	
	private CarKeeperApplication carApp;
	
	private ConsumptionHelper consumptionHelper;
	private CarHelper carHelper;
	private List<Car> cars;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Call super.onCreate()
        super.onCreate(savedInstanceState);
        
        // Set content view
        setContentView(R.layout.maintenance_consumption);
        
        // Cached so initAddInfo can read the car id and item extras.
        intent = getIntent();
        
        // Get car application's instance.
        carApp = (CarKeeperApplication)getApplication();
      
        // Get helper instance
        consumptionHelper = carApp.getConsumptionHelper();
        carHelper = carApp.getCarHelper();
        
        // Bind UI view with variable
        amountEditText = (EditText)findViewById(R.id.amount_edit_text);
        mileageEditText = (EditText)findViewById(R.id.mileage_edit_text);
        occurDateButton = (Button)findViewById(R.id.occur_date_button);
    	occurTimeButton = (Button)findViewById(R.id.occur_time_button); 
    	retailerButton = (Button)findViewById(R.id.retailer_button);
    	memoButton = (Button)findViewById(R.id.memo_button);
    	carSpinner = (Spinner)findViewById(R.id.car_spinner);
    	maintenanceItemsButton = (Button)findViewById(R.id.maintenance_items_button);
    	amountEditText.requestFocus();
     	
     	// Get car list
        cars = carHelper.getCars();
    	// The item listener maps a spinner position back through cars.get, so the adapter's order
    	// is expected to match cars.
    	CarSpinnerAdapter carAdapter = new CarSpinnerAdapter(cars, this, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
    	carSpinner.setAdapter(carAdapter.getCarAdapter());
    	carSpinner.setPromptId(R.string.car_spinner_prompt);   
    	carSpinner.setOnItemSelectedListener(new CarSpinnerItemSelectedListener());
    	
        // If is editing a exist consumption, initial edit information. 
        // Or else initial add information.
    	maintenanceConsumption = (Maintenance) getIntent().getSerializableExtra(CONSUMPTION_INTENT_EXTRA_NAME);
    	// Edit mode is chosen when the caller passes a Maintenance under
    	// CONSUMPTION_INTENT_EXTRA_NAME; otherwise the screen starts empty for a new record.
    	if(maintenanceConsumption == null) {
    		initAddInfo();
    	} else {
    		initEditInfo();
    	}
    }
    
    /**
     * Add mode has two paths. When a nonzero car id and an item list both arrive, that car is
     * preselected, its items are shown and the mileage is prefilled from its next maintenance.
     * Otherwise the item list starts empty and the default car is selected. In both cases the
     * occur moment defaults to now.
     */
    private void initAddInfo() {
    	items = intent.getStringArrayListExtra(MaintenanceConsumptionActivity.CONSUMPTION_ITEMS_INTENT_EXTRA_NAME);
    	
    	long carId = intent.getLongExtra(MaintenanceConsumptionActivity.CAR_ID_INTENT_EXTRA_NAME, 0);
    	if (carId != 0 && items != null) {
    		// Item names are joined with single spaces, so ids A and B give "NameA NameB" with no
    		// trailing space.
    		String itemString = "";    		
			for (int i = 0; i < items.size(); i ++) {
				itemString += getResources().getString(MaintenanceUtils.getMaintenanceItemName(items.get(i)));
				if (i < items.size() - 1) {
					itemString += " ";
				}
			}
			
			// An empty list leaves the string empty, so placeholder text is shown instead.
			if (itemString.length() == 0) {
    			maintenanceItemsButton.setText(R.string.maintenance_items_empty);
    		} else {			
    			maintenanceItemsButton.setText(itemString);
    		}
    		
    		Maintenance maintenance = null;
    		// If no car matches the id, nothing is preselected here and the mileage is not
    		// prefilled.
    		currentCar = carHelper.getCarById(carId);
    		if (currentCar != null) {
            	int index = cars.indexOf(currentCar);
    	    	carSpinner.setSelection(index, true);
    	    	
    			MaintenanceHelper maintenanceHelper = new MaintenanceHelper(currentCar);
    			// The car's next due maintenance supplies a suggested mileage for the form.
    			maintenance = maintenanceHelper.getNextMaintenance();
    		}
    		
    		if (maintenance != null) {
    			mileageEditText.setText(String.valueOf(maintenance.getMileage()));
    		}    		
    	} else {
    		// A fresh mutable list keeps items non-null for the items screen and for saving.
    		items = new ArrayList<String>();
    		Car car = carHelper.getDefaultCar();
        	int index = cars.indexOf(car);
	    	carSpinner.setSelection(index, true);
	    	
    		maintenanceItemsButton.setText(R.string.maintenance_items_empty);
    	}
    	
    	// Initial occur time and date
    	GregorianCalendar gregorianCalendar = new GregorianCalendar();
    	occurDateYear = gregorianCalendar.get(Calendar.YEAR);
    	occurDateMonth = gregorianCalendar.get(Calendar.MONTH);
    	occurDateDay = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
    	occurDateHour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
    	occurDateMinute = gregorianCalendar.get(Calendar.MINUTE);
    
        occurDateButton.setText(dateToString(gregorianCalendar.getTime(), getResources().getString(R.string.format_date)));
        occurTimeButton.setText(dateToString(gregorianCalendar.getTime(), getResources().getString(R.string.format_time)));
        
        // The title template's "{0}" is replaced with the maintenance consumption type's display
        // name.
        String title = getResources().getString(R.string.consumption_title_label_add);
        title = title.replace("{0}", getResources().getString(Utitily.getConsumptionName(ConsumptionType.MAINTAINANCE)));
        this.setTitle(title);
    }
    
    /**
     * Copies the existing record's car, items, occur moment, amount, mileage, memo and retailer
     * into the views and into the shared state.
     */
    private void initEditInfo() {
    	currentCar = maintenanceConsumption.getCar();
    	int index = cars.indexOf(currentCar);
    	
    	carSpinner.setSelection(index, true);
    	
    	// items now refers to the record's own list, and saving sets it back onto the record.
    	items = maintenanceConsumption.getItems();
    	String itemString = "";    	
    	for (int i = 0; i < items.size(); i ++) {
    		itemString += getResources().getString(MaintenanceUtils.getMaintenanceItemName(items.get(i)));
    		if (i < items.size() - 1) {
    			itemString += " ";
    		}
    	}
    	if (itemString.length() == 0) {
			maintenanceItemsButton.setText(R.string.maintenance_items_empty);
		} else {			
			maintenanceItemsButton.setText(itemString);
		}
    	
    	GregorianCalendar gregorianCalendar = new GregorianCalendar();
    	gregorianCalendar.setTime(maintenanceConsumption.getOccur());

    	occurDateYear = gregorianCalendar.get(Calendar.YEAR);
    	occurDateMonth = gregorianCalendar.get(Calendar.MONTH);
    	occurDateDay = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
    	occurDateHour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
    	occurDateMinute = gregorianCalendar.get(Calendar.MINUTE);
    	
        occurDateButton.setText(dateToString(gregorianCalendar.getTime(), getResources().getString(R.string.format_date)));
        occurTimeButton.setText(dateToString(gregorianCalendar.getTime(), getResources().getString(R.string.format_time)));
    	
        amountEditText.setText(String.valueOf(maintenanceConsumption.getAmount()));
        
        int mileage = maintenanceConsumption.getMileage();
        // A negative mileage is treated as unrecorded and leaves the field empty.
        if (mileage >= 0) {
        	mileageEditText.setText(String.valueOf(mileage));
        }
        
        // The memo lives only as button text; memoButtonClick and saveButtonClick read it back
        // from there.
        memoButton.setText(maintenanceConsumption.getMemo());
        
        retailer = maintenanceConsumption.getRetailer();
        if (retailer != null) {
        	retailerButton.setText(retailer.getName());
    	}
        
        String title = getResources().getString(R.string.consumption_title_label_edit);
        title = title.replace("{0}", getResources().getString(Utitily.getConsumptionName(ConsumptionType.MAINTAINANCE)));
        this.setTitle(title);
    }
    
	/**
	 * Convert date to string.
	 * @param date date value
	 * @param pattern SimpleDateFormat pattern string
	 * @return the formatted date
	 */
	private String dateToString(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
	
	
	
    /* Updates the occur date when a date is picked. */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// This calendar is used only to format the picked date; the hour and minute fields are
			// left unchanged.
			GregorianCalendar gregorianCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
	        	        
	        String pattern = getResources().getString(R.string.format_date);
	        occurDateButton.setText(dateToString(gregorianCalendar.getTime(), pattern));
	        
	        // These fields, not the button text, are what saveButtonClick combines into the stored
	        // moment.
	        occurDateYear = year;
	        occurDateMonth = monthOfYear;
	        occurDateDay = dayOfMonth;
		}
	};
	
	
	 /* Updates the occur time when a time is picked. */
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        // Today's date with the picked hour and minute, used only to format the time text; the
	        // date fields are left untouched.
	        GregorianCalendar gregorianCalendar = new GregorianCalendar();
	        gregorianCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	        gregorianCalendar.set(Calendar.MINUTE, minute);
	        
	        String pattern = getResources().getString(R.string.format_time);
	        occurTimeButton.setText(dateToString(gregorianCalendar.getTime(), pattern));
	        
	        occurDateHour = hourOfDay;
	        occurDateMinute = minute;
		}
		
	};
	
    /**
     * The activity calls this only the first time each id is shown and then reuses that dialog, so
     * a picker starts from the occur fields as they were when it was first opened.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case TIME_PICKER:
			// The
			// (Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) constructor.
			dialog = new TimePickerDialog(this, onTimeSetListener, occurDateHour, occurDateMinute, true); 
			break;		
		case DATE_PICKER:
			// The
			// (Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) constructor.
			dialog = new DatePickerDialog(this, onDateSetListener, occurDateYear, occurDateMonth, occurDateDay);
			break;
		default:
			// Ids other than the two pickers are left to the default handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Results other than RESULT_OK are ignored completely, and the superclass call is skipped
		// for them too.
		if (resultCode == RESULT_OK) {
			if (requestCode == RETAILER_REQUEST_CODE) {
    			// If the returned retailer is null, the retailer is cleared and the button shows a
    			// "missing" placeholder.
    			retailer = (Retailer)data.getSerializableExtra("Retailer");
    			
	    		if (retailer != null) {
	    			retailerButton.setText(retailer.getName());
	    		} else {
	    			retailer = null;
	    			retailerButton.setText(R.string.retailer_missing_name);
	    		}
    		} else if (requestCode == MEMO_REQUEST_CODE) {
	    		// Read under the same "MemoText" key that memoButtonClick uses to send the current
	    		// memo.
	    		String memo = data.getStringExtra("MemoText");
	    		
	    		memoButton.setText(memo);
    		} else if (requestCode == ITEMS_REQUEST_CODE){
    			// get maintenance items from extra data
    			items = data.getStringArrayListExtra(MaintenanceConsumptionActivity.CONSUMPTION_ITEMS_INTENT_EXTRA_NAME);
    			
    			// A missing list keeps the previous selection.
    			if (items != null) {
    				String itemString = "";
	    			for (int i = 0; i < items.size(); i ++) {
	    				itemString += getResources().getString(MaintenanceUtils.getMaintenanceItemName(items.get(i)));
	    				if (i < items.size() - 1) {
	    					itemString += " ";
	    				}
	    			}
	    			
	    			// set selected maintenance items as button text
	    			if (TextUtils.isEmpty(itemString)) {
	        			maintenanceItemsButton.setText(R.string.maintenance_items_empty);
	        		} else {			
	        			maintenanceItemsButton.setText(itemString);
	        		}
    			}
    		}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    
	/**
	 * Opens the date picker, which is handled by onDateSetListener.
	 */
	public void occurDateButtonClick(View view) {		
		showDialog(DATE_PICKER);
	}

	
	/**
	 * Opens the time picker, which is handled by onTimeSetListener.
	 */
	public void occurTimeButtonClick(View view) {
		showDialog(TIME_PICKER);
	}	
	
	public void retailerButtonClick(View view) {
		// The chosen retailer comes back through onActivityResult under RETAILER_REQUEST_CODE.
		Intent intent = new Intent(this, RetailerActivity.class);
		startActivityForResult(intent, RETAILER_REQUEST_CODE);
	}
	
	public void memoButtonClick(View view) {
		Intent intent = new Intent(this, EditMemoActivity.class);
		// The current memo text is passed along so the editor starts from it.
		intent.putExtra("MemoText", memoButton.getText().toString());
		startActivityForResult(intent, MEMO_REQUEST_CODE);
	}
	
	/**
	 * Works on currentCar, which the spinner listener keeps up to date. If the car's maintenance
	 * info has not been downloaded, a dialog offers to open MaintenanceActivity for that car as a
	 * plain start with no result. Otherwise the items screen opens with the car id and the current
	 * selection, and its answer arrives under ITEMS_REQUEST_CODE.
	 */
	public void maintenanceItemsButtonClick(View view) {
		// before select maintenance items, first to check involved car's maintenance info had download
		DownloadMaintenanceHelper downloadMaintenanceHelper = new DownloadMaintenanceHelper(getApplicationContext(), currentCar);
		if (!downloadMaintenanceHelper.hasDownloadedMaintenanceInfo()) {
			// create a dialog to remind user to download maintenance info first
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(currentCar.getName());
			builder.setMessage(R.string.consumption_maintenance_finish_dialog_message);
		
			builder.setPositiveButton(R.string.consumption_maintenance_finish_dialog_ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
		    		// The car id is sent under MaintenanceActivity's extra key, written out here
		    		// as a literal.
		    		intent.putExtra("com.garmerex.carkeeper.MaintenanceActivity.CarId", currentCar.getId());
		    		intent.setClass(MaintenanceConsumptionActivity.this.getApplicationContext(), MaintenanceActivity.class);        	
		    		MaintenanceConsumptionActivity.this.startActivity(intent);
				}
			});
			
			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(R.string.consumption_maintenance_finish_dialog_cancel_button, null);
	  
			// Display a message on screen.
			builder.show();
		} else {
			// show MaintenanceItemsActivity
			Intent intent = new Intent(this, MaintenanceItemsActivity.class);
			intent.putExtra(MaintenanceItemsActivity.CAR_ID_INTENT_EXTRA_NAME, currentCar.getId());
			
			// The current selection is sent so those rows start checked; the items screen falls
			// back to the next maintenance's items when no list is sent.
			intent.putStringArrayListExtra(MaintenanceItemsActivity.SELECTED_ITEMS_INTENT_EXTRA_NAME, (ArrayList<String>) items);
			startActivityForResult(intent, ITEMS_REQUEST_CODE);
		}
	}
	
	public void cancelButtonClick(View view) {
		this.finish();
	}
	
	/**
	 * The amount is checked first, then the mileage; if either is blank a short message appears
	 * and the screen stays open.
	 */
	public void saveButtonClick(View view) {
		// Can't save before amount information is put in.
		if (amountEditText.getText().toString().trim().length() == 0) {	
			new MessageBox(getApplicationContext(), R.string.consumption_missing_amount, MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert).show();
		} else {
			if (mileageEditText.getText().toString().trim().length() == 0) {
				new MessageBox(getApplicationContext(), R.string.consumption_missing_mileage, MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert).show();
			} else {
				int mileage = Integer.valueOf(mileageEditText.getText().toString().trim());
				double amount = Double.valueOf(amountEditText.getText().toString().trim());
				
				// The picked parts are combined with seconds and milliseconds set to zero, so two
				// saves at the same picked minute give equal Date values.
				GregorianCalendar calender = new GregorianCalendar();
				calender.set(occurDateYear, occurDateMonth, occurDateDay, occurDateHour, occurDateMinute, 0);				
				calender.set(Calendar.MILLISECOND, 0);
				Date occur = calender.getTime();
                                
				// The car stored is the spinner's current selection.
				Car car = (Car) carSpinner.getSelectedItem();
				
                boolean isSuccess;
                
                // Add mode creates the record from the amount and the occur moment; edit mode
                // overwrites those two values on the existing record.
                if (maintenanceConsumption == null) {
                	maintenanceConsumption = new Maintenance(amount, occur);
                } else {
                	maintenanceConsumption.setAmount(amount);
                	maintenanceConsumption.setOccur(occur);
                }
                
    			maintenanceConsumption.setMemo(memoButton.getText().toString().trim());
                maintenanceConsumption.setCar(car);
                
                maintenanceConsumption.setRetailer(retailer);
                
                maintenanceConsumption.setMileage(mileage);

                maintenanceConsumption.setItems(items);
				
                // An id below 1 is treated as not yet stored, so the record is inserted; otherwise
                // the existing row is updated.
                if (maintenanceConsumption.getId() < 1) {
                	isSuccess = consumptionHelper.addNewConsumption(maintenanceConsumption);                	
                } else {
                	isSuccess = consumptionHelper.updateConsumption(maintenanceConsumption);
                }
             
                // update car's total mileage 
                if (mileage > car.getTotalMileage()) {
	                car.setTotalMileage(mileage);
	                car.setTotalMileageRecordTime(occur);
	            
	            	CarHelper carHelper = ((CarKeeperApplication)getApplication()).getCarHelper();            	            
	            	carHelper.updateCar(car);
                }
 
                if (isSuccess) {
                	// Display save maintenance success message.
    				new MessageBox(this, R.string.save_maintenance_success, MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_info).show();   		
                } else {
    				new MessageBox(this, R.string.save_maintenance_fail, MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert).show();  
                }
                
                // The screen closes whatever the outcome, and then a background backup is started.
                this.finish();                    
                new SDCardBackup(carApp).backupInBackground();
			}
		}
		
	}
	
	/**
	 * Keeps currentCar in step with the spinner; when nothing is selected it falls back to the
	 * default car.
	 */
	private class CarSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
			
			currentCar = cars.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> selectedAdapter) {
			currentCar = carHelper.getDefaultCar();
		}
	}	
}
