/*
 * Screen for adding or editing one consumption record. onCreate reads an optional Consumption from
 * the intent: without one it starts a new record of the ConsumptionType passed in the intent,
 * dated now; with one it fills the fields from it and shows the delete button. The date and time
 * pickers, the retailer screen and the memo editor write into activity state (the occurDate parts,
 * retailer, and the memo button's text). The save listener assembles that state into the
 * consumption and inserts or updates it through ConsumptionHelper. Both a save and a successful
 * delete close the screen and start a background SD card backup.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.garmerex.carkeeper.backup.SDCardBackup;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.ConsumptionType;
import com.garmerex.carkeeper.data.Retailer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ConsumptionActivity extends Activity {

	/**
	 * Stays null while adding until the first save creates it; when editing, it is the record from
	 * the intent.
	 */
	private Consumption consumption;
	/**
	 * Intent extra keys: callers put a Serializable Consumption to edit it, or a ConsumptionType
	 * to add a new one.
	 */
	public static final String CONSUMPTION_INTENT_EXTRA_NAME = "Consumption";
	public static final String CONSUMPTION_TYPE_INTENT_EXTRA_NAME = "ConsumptionType";
	private EditText amountEditText;
	private Button occurDateButton;
	private Button occurTimeButton;
	private Button retailerButton;
	private Button memoButton;
	private Spinner carSpinner;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private View deleteSpaceView;	
	private List<Car> cars;
	/**
	 * The chosen retailer; null means none and is saved as null.
	 */
	private Retailer retailer;
	private CarKeeperApplication carApp;
	private ConsumptionHelper consumptionHelper;	
	private ConsumptionType consumptionType;
	private DecimalFormat decimalFormat;
	/**
	 * Request codes tell the results apart in onActivityResult; TIME_PICKER and DATE_PICKER are
	 * dialog ids for showDialog and onCreateDialog.
	 */
	private static final int RETAILER_REQUEST_CODE = 2;
	private static final int MEMO_REQUEST_CODE = 3;
	private static final int TIME_PICKER = 0;
	private static final int DATE_PICKER = 1;
	//used for dateTime picker
	private int occurDateYear = 0;
	/**
	 * The month is zero-based as in Calendar (0 is January); save combines all five parts into the
	 * occur date.
	 */
	private int occurDateMonth = 0;
	private int occurDateDay = 0;
	private int occurDateHour = 0;
	private int occurDateMinute = 0;
	
	//事件监听器
	private class OccurEditTextClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The date button opens the date picker; any other view using this listener, here the
			// time button, opens the time picker.
			if(v.equals(occurDateButton)){
				showDialog(DATE_PICKER);
			}else{
				showDialog(TIME_PICKER);
			}
		}		
	}
	
	private class RetailerButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConsumptionActivity.this,RetailerActivity.class);
			// The chosen retailer comes back in onActivityResult under RETAILER_REQUEST_CODE.
			startActivityForResult(intent,RETAILER_REQUEST_CODE);
		}
	}
	
	private class MemoButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConsumptionActivity.this,EditMemoActivity.class);
			// The editor receives the button's current text so it starts from it; the result
			// returns under MEMO_REQUEST_CODE.
			intent.putExtra("MemoText",memoButton.getText().toString());		
			startActivityForResult(intent,MEMO_REQUEST_CODE);
		}
	}
	
	private class SaveButtonClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// A blank amount, after trimming, stops the save and shows a warning.
			if(amountEditText.getText().toString().trim().equals("")){
				new MessageBox(getApplicationContext(),R.string.consumption_missing_amount,MessageBox.DURATION_SHORT,android.R.drawable.ic_dialog_alert).show();
				return;
			}
			
			// Parses the trimmed text, e.g. "12.5" gives 12.5.
			double amount = Double.valueOf(amountEditText.getText().toString().trim());
			GregorianCalendar calender = new GregorianCalendar();
			// Seconds and milliseconds are zeroed, so stored parts 14:05 give exactly 14:05:00.000
			// on the chosen day.
			calender.set(occurDateYear,occurDateMonth,occurDateDay,occurDateHour,occurDateMinute,0);
			calender.set(Calendar.MILLISECOND,0);
			Date occur = calender.getTime();
			Car car = (Car)carSpinner.getSelectedItem();			
			// A new record gets the type from the intent; an existing one only has its amount and
			// time replaced and keeps its type.
			if(consumption == null){
				consumption = new Consumption(consumptionType,amount,occur);	
			}else{
				consumption.setAmount(amount);
				consumption.setOccur(occur);
			}
			// The memo is taken from the button's text, so whatever the button shows is saved.
			consumption.setMemo(memoButton.getText().toString().trim());
			consumption.setCar(car);
			consumption.setRetailer(retailer);
			//判断是插入新的还是更新以前的
			if(consumption.getId() < 1){
				consumptionHelper.addNewConsumption(consumption);
			}else{
				consumptionHelper.updateConsumption(consumption);
			}
			new MessageBox(getApplicationContext(),R.string.consumption_save_success,MessageBox.DURATION_SHORT,android.R.drawable.ic_dialog_info).show();
			ConsumptionActivity.this.finish();
			// The backup is given the application object, not this activity, which has already
			// been asked to finish.
			new SDCardBackup(carApp).backupInBackground();
		}
	}
	
	private class CancelButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			ConsumptionActivity.this.finish();
		}
	}
	
	private class DeleteButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Deletion is confirmed first; only the positive button removes the record.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConsumptionActivity.this); 
			alertDialog.setTitle(R.string.cansumption_dialog_title); 
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setMessage(R.string.cansumption_dialog_alert); 
			alertDialog.setPositiveButton(R.string.cansumption_dialog_ok_button, AlertDialogClickListener); 
			alertDialog.setNegativeButton(R.string.cansumption_dialog_cancel_button, null); 
			alertDialog.show(); 
		}		
		
		/**
		 * Created as a field of each DeleteButtonClickListener instance and shared by the dialogs
		 * it shows.
		 */
		DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) { 
            	//判断选择是否删除成功，删除成功则返回并在主界面Toast删除提示
            	boolean isSuccess = consumptionHelper.removeConsumption(consumption);
            	if(isSuccess){
            		new MessageBox(getApplicationContext(),R.string.cansumption_dialog_deleted_success,MessageBox.DURATION_SHORT).show();
            		ConsumptionActivity.this.finish();
            		new SDCardBackup(carApp).backupInBackground();
            	}else{
            		new MessageBox(getApplicationContext(),R.string.cansumption_dialog_deleted_fail,MessageBox.DURATION_SHORT,android.R.drawable.ic_dialog_alert).show();
            	}
            } 
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumption);
		
		decimalFormat = new DecimalFormat("#0.00");
		// The cast requires the app's Application class to be CarKeeperApplication.
		carApp = (CarKeeperApplication)getApplication();
		consumptionHelper = carApp.getConsumptionHelper();
		//get window items
		amountEditText = (EditText)findViewById(R.id.amount_edit_text);
		occurDateButton = (Button)findViewById(R.id.occur_date_button);
		occurTimeButton = (Button)findViewById(R.id.occur_time_button);
		retailerButton = (Button)findViewById(R.id.retailer_button);
		memoButton = (Button)findViewById(R.id.memo_button);
		carSpinner = (Spinner)findViewById(R.id.car_spinner);
		saveButton = (Button)findViewById(R.id.save_button);
		cancelButton = (Button)findViewById(R.id.cancel_button);
		deleteButton = (Button)findViewById(R.id.delete_button);
		deleteSpaceView = findViewById(R.id.delete_space_view);
		//set the buttons' listeners
		amountEditText.requestFocus();
		occurDateButton.setOnClickListener(new OccurEditTextClickListener());
		occurTimeButton.setOnClickListener(new OccurEditTextClickListener());
		retailerButton.setOnClickListener(new RetailerButtonClickListener());
		memoButton.setOnClickListener(new MemoButtonClickListener());
		saveButton.setOnClickListener(new SaveButtonClickListener());
		cancelButton.setOnClickListener(new CancelButtonClickListener());
		deleteButton.setOnClickListener(new DeleteButtonClickListener());
		//initialize the car_spinner's adapter
		CarHelper carHelper = carApp.getCarHelper();
		cars = carHelper.getCars(); 
		// The platform layouts have a TextView and a CheckedTextView as root, which
		// CarSpinnerAdapter's casts require.
		CarSpinnerAdapter carAd = new CarSpinnerAdapter(cars,this,android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item);
		carSpinner.setAdapter(carAd.getCarAdapter());
		carSpinner.setPromptId(R.string.car_spinner_prompt);
		//get default car and set to show
		Car defaultCar = carHelper.getDefaultCar();
		if(defaultCar != null){
			// The lookup relies on Car.equals matching the default car to an entry in the list.
			int defaultCarIndex = cars.indexOf(defaultCar);
			carSpinner.setSelection(defaultCarIndex,true);
		}
		//get consumption info
		consumption = (Consumption)getIntent().getSerializableExtra(CONSUMPTION_INTENT_EXTRA_NAME);
		String title = null;
		if(consumption == null){
			title = getResources().getString(R.string.consumption_title_label_add);
			//get consumption type from intent
			consumptionType = (ConsumptionType)getIntent().getSerializableExtra(CONSUMPTION_TYPE_INTENT_EXTRA_NAME);
			//set the default occur date of the consumption
			GregorianCalendar calender = new GregorianCalendar();
			Date currentDate = new Date();
			calender.setTime(currentDate);
			// Defaults the stored parts to the current moment; the month is zero-based.
			occurDateYear = calender.get(Calendar.YEAR);
			occurDateMonth = calender.get(Calendar.MONTH);
			occurDateDay = calender.get(Calendar.DAY_OF_MONTH);
			occurDateHour = calender.get(Calendar.HOUR_OF_DAY);
			occurDateMinute = calender.get(Calendar.MINUTE);
			occurDateButton.setText(dateToString(currentDate,getResources().getString(R.string.format_date)));
			occurTimeButton.setText(dateToString(currentDate,getResources().getString(R.string.format_time)));
		}else{
			title = getResources().getString(R.string.consumption_title_label_edit);
			// When editing, the type comes from the record, not from the intent.
			consumptionType = consumption.getType();
			//当为编辑界面时，把空白空间设为可见
			deleteButton.setVisibility(View.VISIBLE);
			deleteSpaceView.setVisibility(View.VISIBLE);
			// In edit mode the nothing_button view is removed from the layout.
			findViewById(R.id.nothing_button).setVisibility(View.GONE);
			getConsumptionInfo();
		}
		// Fills the "{0}" placeholder in the add or edit title with the display name of the
		// consumption type.
		title = title.replace("{0}", getResources().getString(Utitily.getConsumptionName(consumptionType)));
		setTitle(title);
	}

	//init the view by the consumption info if consumption is not null
	private void getConsumptionInfo() {
		// The amount is shown with two decimals, e.g. 8 becomes "8.00".
		amountEditText.setText(decimalFormat.format(consumption.getAmount()));
		if(consumption.getMemo() != null){
			memoButton.setText(consumption.getMemo());
		}
		// Selects the record's car by equals; if none matches, the default car chosen in onCreate
		// stays selected.
		for (int i = 0; i < cars.size(); i++) {
			if(cars.get(i).equals(consumption.getCar())){
				carSpinner.setSelection(i,true);
				break;
			}
		}
		//set the occur date of the consumption
		GregorianCalendar calender = new GregorianCalendar();
		// Loads the stored parts from the record so an unchanged save keeps its original minute.
		calender.setTime(consumption.getOccur());
		occurDateYear = calender.get(Calendar.YEAR);
		occurDateMonth = calender.get(Calendar.MONTH);
		occurDateDay = calender.get(Calendar.DAY_OF_MONTH);
		occurDateHour = calender.get(Calendar.HOUR_OF_DAY);
		occurDateMinute = calender.get(Calendar.MINUTE);		
		occurDateButton.setText(dateToString(consumption.getOccur(),getResources().getString(R.string.format_date)));
		occurTimeButton.setText(dateToString(consumption.getOccur(),getResources().getString(R.string.format_time)));
		//set the consumption's retailer
		retailer = consumption.getRetailer();
		if(retailer != null){
			retailerButton.setText(retailer.getName());
		}
	}

	private String dateToString(Date date,String pattern){
		// A new formatter is built each call from a pattern taken from string resources.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_PICKER:
			// The time picker uses 24-hour mode; Activity keeps a dialog created here and reuses
			// it on later showDialog calls.
			dialog = new TimePickerDialog(this, onTimeSetListener,occurDateHour,occurDateMinute, true);
			break;
		case DATE_PICKER:
			dialog = new DatePickerDialog(this, onDateSetListener,occurDateYear,occurDateMonth, occurDateDay);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;		
		}
		return dialog;
	}
	
	DatePickerDialog.OnDateSetListener onDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The calendar only serves to format the chosen date for the button; the stored parts
			// are what save uses.
			GregorianCalendar calender = new GregorianCalendar(year,monthOfYear,dayOfMonth);
			String dateformat = getResources().getString(R.string.format_date);
			occurDateButton.setText(dateToString(calender.getTime(),dateformat));
			occurDateYear = year;
			occurDateMonth = monthOfYear;
			occurDateDay = dayOfMonth;
		}
	}; 
	
	 TimePickerDialog.OnTimeSetListener onTimeSetListener = 
		 new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Starts from now and replaces only hour and minute, just so the time can be
					// formatted for the button.
					GregorianCalendar calender = new GregorianCalendar();
					calender.set(Calendar.HOUR_OF_DAY,hourOfDay);
					calender.set(Calendar.MINUTE,minute);
					String dateformat = getResources().getString(R.string.format_time);
					occurTimeButton.setText(dateToString(calender.getTime(),dateformat));
					occurDateHour = hourOfDay;
					occurDateMinute = minute;
				}
			}; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == RETAILER_REQUEST_CODE && resultCode == RESULT_OK){
			// A returned null retailer clears the choice and shows the missing-retailer label.
			retailer = (Retailer)data.getSerializableExtra("Retailer");
			if(retailer != null){
				retailerButton.setText(retailer.getName());
			}else{
				retailer = null;
				retailerButton.setText(R.string.retailer_missing_name);
			}
		}else if(requestCode == MEMO_REQUEST_CODE && resultCode == RESULT_OK){
			// The returned memo replaces the button text, which is what save reads as the memo.
			String memo = data.getStringExtra("MemoText");
			memoButton.setText(memo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
