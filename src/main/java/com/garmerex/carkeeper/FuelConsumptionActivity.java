/*
 * Creates a new fuel purchase record or edits one passed in as a serializable extra. onCreate
 * binds the views and fills the car and fuel-type spinners. It then either seeds defaults (the
 * current time, plus the last fuel type and price kept in Config) or copies the existing record
 * into the widgets. The amount, price and volume fields derive each other when focus leaves one of
 * them, and the results are kept in the amount, price and volume members that save reads. Saving
 * writes through ConsumptionHelper, may advance the car's mileage and daily mileage, remembers
 * fuel type and price in Config, finishes, and starts a background backup.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.garmerex.carkeeper.backup.SDCardBackup;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Config;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.FuelConsumption;
import com.garmerex.carkeeper.data.Retailer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class FuelConsumptionActivity extends Activity {
	/**
	 * Key of the serializable FuelConsumption extra; when the extra is absent, the screen adds a
	 * new record instead of editing one.
	 */
	public static final String CONSUMPTION_INTENT_EXTRA_NAME = "Consumption";

	private Button occurDateButton;

	private Button occurTimeButton;

	private Button retailerButton;

	private Button memoButton;

	private Spinner carSpinner;

	private Spinner fuelTypeSpinner;

	private Button saveButton;

	private Button cancelButton;

	private Button deleteButton;

	private View deleteSpaceView;

	private EditText amountEditText;

	private EditText mileageEditText;

	private CheckBox isFullCheckbox;

	private CheckBox isEmptyCheckbox;

	private CheckBox isLastRecordedCheckbox;

	private EditText fulePriceEditText;

	private EditText fuleVolumeEditText;

	private DecimalFormat decimalFormat;

	private Config config;

	private List<Car> cars;

	private List<Integer> fuelTypes;

	private ConsumptionHelper consumptionHelper;

	private Retailer retailer;

	private FuelConsumption fuelConsumption;

	/**
	 * TIME_PICKER and DATE_PICKER are dialog ids passed to showDialog and matched in
	 * onCreateDialog; the two request codes below go to startActivityForResult and are matched in
	 * onActivityResult.
	 */
	private final int TIME_PICKER = 0;

	private final int DATE_PICKER = 1;

	private final int RETAILER_REQUEST_CODE = 2;

	private final int MEMO_REQUEST_CODE = 3;

	/**
	 * The occurrence is kept in GregorianCalendar units, so the month is zero-based (0 is
	 * January), as DatePickerDialog also expects. These are set in onCreate or getConsumptionInfo,
	 * changed by the picker listeners, and combined on save.
	 */
	private int occurDateYear = 0;

	private int occurDateMonth = 0;

	private int occurDateDay = 0;

	private int occurDateHour = 0;

	private int occurDateMinute = 0;

	/**
	 * Values last computed by computeFields, not raw field text; save stores these, so checkFields
	 * must run first to bring them in line with what is shown. They stay 0 for an empty or
	 * unparsable field.
	 */
	private double amount = 0;

	private double price = 0;

	private double volume = 0;
	
	private CarKeeperApplication carApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_consumption);
		this.decimalFormat = new DecimalFormat("#0.00");
		this.carApp = (CarKeeperApplication) getApplication();
		this.config = this.carApp.getConfig();
		this.consumptionHelper = this.carApp.getConsumptionHelper();
		this.amountEditText = (EditText) findViewById(R.id.amount_edit_text);
		this.occurDateButton = (Button) findViewById(R.id.occur_date_button);
		this.occurTimeButton = (Button) findViewById(R.id.occur_time_button);
		this.retailerButton = (Button) findViewById(R.id.retailer_button);
		this.memoButton = (Button) findViewById(R.id.memo_button);
		this.carSpinner = (Spinner) findViewById(R.id.car_spinner);
		this.mileageEditText = (EditText) findViewById(R.id.mileage_edit_text);
		this.isFullCheckbox = (CheckBox) findViewById(R.id.is_full_checkbox);
		this.isEmptyCheckbox = (CheckBox) findViewById(R.id.is_empty_checkbox);
		this.isLastRecordedCheckbox = (CheckBox) findViewById(R.id.is_last_recorded_checkbox);
		this.fuelTypeSpinner = (Spinner) findViewById(R.id.fuel_spinner);
		this.fulePriceEditText = (EditText) findViewById(R.id.fule_price_edit_Text);
		this.fuleVolumeEditText = (EditText) findViewById(R.id.fule_volume_edit_Text);
		this.saveButton = (Button) findViewById(R.id.save_button);
		this.cancelButton = (Button) findViewById(R.id.cancel_button);
		this.deleteButton = (Button) findViewById(R.id.delete_button);
		this.deleteSpaceView = findViewById(R.id.delete_space_view);
		// Leaving any of the three money fields recomputes the others through
		// FuelEditTextFocusChangeListener.
		this.amountEditText.requestFocus();
		this.amountEditText.setOnFocusChangeListener(new FuelEditTextFocusChangeListener());
		this.fulePriceEditText.setOnFocusChangeListener(new FuelEditTextFocusChangeListener());
		this.fuleVolumeEditText.setOnFocusChangeListener(new FuelEditTextFocusChangeListener());
		this.occurDateButton.setOnClickListener(new OccurEditTextClickListener());
		this.occurTimeButton.setOnClickListener(new OccurEditTextClickListener());
		this.retailerButton.setOnClickListener(new RetailerButtonClickListener());
		this.memoButton.setOnClickListener(new MemoButtonClickListener());
		this.saveButton.setOnClickListener(new SaveButtonClickListener());
		this.cancelButton.setOnClickListener(new CancelButtonClickListener());
		this.deleteButton.setOnClickListener(new DeleteButtonClickListener());

		CarHelper carHelper = this.carApp.getCarHelper();
		this.cars = carHelper.getCars();
		CarSpinnerAdapter carAdapter = new CarSpinnerAdapter(cars, this, android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item);
		this.carSpinner.setAdapter(carAdapter.getCarAdapter());
		this.carSpinner.setPromptId(R.string.car_spinner_prompt);

		// indexOf relies on Car.equals matching an entry of the list returned by getCars.
		Car defaultCar = carHelper.getDefaultCar();
		if (defaultCar != null) {
			int index = this.cars.indexOf(defaultCar);
			this.carSpinner.setSelection(index, true);
		}

		// Spinner position i stands for fuelTypes.get(i). The label list is built in the same
		// order, and save reads the code back by selected position, so the two lists must stay
		// aligned.
		this.fuelTypes = new ArrayList<Integer>();
		this.fuelTypes.add(90);
		this.fuelTypes.add(93);
		this.fuelTypes.add(97);
		this.fuelTypes.add(100);
		this.fuelTypes.add(290);
		this.fuelTypes.add(293);
		this.fuelTypes.add(297);
		List<String> fuelTypeList = new ArrayList<String>();
		for (int type : this.fuelTypes) {
			fuelTypeList.add(getResources().getString(Utitily.getFuelTypeName(type)));
		}
		ArrayAdapter<String> fuelTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				fuelTypeList);
		fuelTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.fuelTypeSpinner.setAdapter(fuelTypeAdapter);
		this.fuelTypeSpinner.setPromptId(R.string.fuel_spinner_prompt);

		// A null extra means a new record; otherwise the passed record is edited and later saved
		// with updateConsumption.
		this.fuelConsumption = (FuelConsumption) getIntent().getSerializableExtra(CONSUMPTION_INTENT_EXTRA_NAME);
		String title = null;
		if (this.fuelConsumption == null) { // new fuel consumption.
			title = getResources().getString(R.string.consumption_title_label_add);
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			Date date = new Date();
			gregorianCalendar.setTime(date);
			this.occurDateYear = gregorianCalendar.get(GregorianCalendar.YEAR);
			this.occurDateMonth = gregorianCalendar.get(GregorianCalendar.MONTH);
			this.occurDateDay = gregorianCalendar.get(GregorianCalendar.DATE);
			this.occurDateHour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);
			this.occurDateMinute = gregorianCalendar.get(GregorianCalendar.MINUTE);
			this.occurDateButton.setText(dateToString(date, getResources().getString(R.string.format_date)));
			this.occurTimeButton.setText(dateToString(date, getResources().getString(R.string.format_time)));
			// Falls back to 93 when no type was saved yet; if the code matches no entry, the
			// spinner keeps its first item.
			String fuelTypeString = this.config.getConfig("FuelType");
			int fuelType = 0;
			if (fuelTypeString == null) {
				fuelType = 93;// default 93 fuel type.
			} else {
				fuelType = Integer.valueOf(fuelTypeString);
			}
			for (int i = 0; i < this.fuelTypes.size(); i++) {
				if (this.fuelTypes.get(i) == fuelType) {
					this.fuelTypeSpinner.setSelection(i, true);
					break;
				}
			}
			// The prefilled price does not set this.price until computeFields or checkFields runs.
			String fuelPrice = this.config.getConfig("FuelPrice");
			if (fuelPrice != null) {
				this.fulePriceEditText.setText(fuelPrice);
			}
		} else { // update fuel consumption.
			title = getResources().getString(R.string.consumption_title_label_edit);
			this.deleteButton.setVisibility(Button.VISIBLE);
			this.deleteSpaceView.setVisibility(View.VISIBLE);
			findViewById(R.id.nothing_button).setVisibility(Button.GONE);
			getConsumptionInfo();
		}
		// The title resources carry a "{0}" placeholder that is filled with the fuel type label.
		title = title.replace("{0}", getResources().getString(R.string.type_fule));
		setTitle(title);
	}

	/**
	 * Copies the edited record into the widgets and the occurDate fields. The amount, price and
	 * volume members are left at 0 here, so on save checkFields sees the amount text differ from 0
	 * and recomputes, which loads all three. If no car equals the record's car, the spinner keeps
	 * the default car selection. A negative mileage means none was recorded (save stores -1 for an
	 * empty field), and a price or volume of 0 is shown as an empty field.
	 */
	private void getConsumptionInfo() {
		int i = 0;
		for (; i < this.cars.size(); i++) {
			if (this.cars.get(i).equals(this.fuelConsumption.getCar())) {
				this.carSpinner.setSelection(i, true);
				break;
			}
		}

		for (i = 0; i < this.fuelTypes.size(); i++) {
			if (this.fuelTypes.get(i).intValue() == this.fuelConsumption.getFuel()) {
				this.fuelTypeSpinner.setSelection(i, true);
				break;
			}
		}
		this.amountEditText.setText(decimalFormat.format(this.fuelConsumption.getAmount()));
		if (this.fuelConsumption.getMemo() != null) {
			this.memoButton.setText(this.fuelConsumption.getMemo());
		}
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(fuelConsumption.getOccur());
		this.occurDateYear = gregorianCalendar.get(GregorianCalendar.YEAR);
		this.occurDateMonth = gregorianCalendar.get(GregorianCalendar.MONTH);
		this.occurDateDay = gregorianCalendar.get(GregorianCalendar.DATE);
		this.occurDateHour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		this.occurDateMinute = gregorianCalendar.get(GregorianCalendar.MINUTE);
		this.occurDateButton.setText(dateToString(fuelConsumption.getOccur(), getResources().getString(
				R.string.format_date)));
		this.occurTimeButton.setText(dateToString(fuelConsumption.getOccur(), getResources().getString(
				R.string.format_time)));
		if (this.fuelConsumption.getMileage() >= 0) {
			this.mileageEditText.setText(String.valueOf(this.fuelConsumption.getMileage()));
		}
		this.isFullCheckbox.setChecked(this.fuelConsumption.isFull());
		this.isEmptyCheckbox.setChecked(this.fuelConsumption.isEmpty());
		this.isLastRecordedCheckbox.setChecked(this.fuelConsumption.isLastRecorded());
		if (this.fuelConsumption.getPrice() > 0) {
			this.fulePriceEditText.setText(decimalFormat.format(this.fuelConsumption.getPrice()));
		}
		if (this.fuelConsumption.getVolume() > 0) {
			this.fuleVolumeEditText.setText(decimalFormat.format(this.fuelConsumption.getVolume()));
		}
		this.retailer = fuelConsumption.getRetailer();
		if (this.retailer != null) {
			this.retailerButton.setText(this.retailer.getName());
		}
	}

	/**
	 * Builds a new SimpleDateFormat each call, using the default locale and the pattern from the
	 * string resources.
	 */
	private String dateToString(Date date, String formatString) {
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETAILER_REQUEST_CODE && resultCode == RESULT_OK) {
			// A result without a retailer clears the choice and puts the hint back on the button.
			this.retailer = (Retailer) data.getSerializableExtra("Retailer");
			if (retailer != null) {
				this.retailerButton.setText(this.retailer.getName());
			} else {
				this.retailer = null;
				this.retailerButton.setText(R.string.retailer_value_hint);
			}
		} else if (requestCode == MEMO_REQUEST_CODE && resultCode == RESULT_OK) {
			// The memo lives only as the button text; save reads it back from memoButton, and
			// MemoButtonClickListener sends it to the editor.
			String memo = data.getStringExtra("MemoText");
			this.memoButton.setText(memo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TIME_PICKER:
				dialog = new TimePickerDialog(this, this.onTimeSetListener, this.occurDateHour, this.occurDateMinute,
						true);
				break;
			case DATE_PICKER:
				dialog = new DatePickerDialog(this, this.onDateSetListener, this.occurDateYear, this.occurDateMonth,
						this.occurDateDay);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker datePicker, int y, int m, int d) {
			// The month m is zero-based, matching occurDateMonth.
			GregorianCalendar gregorianCalendar = new GregorianCalendar(y, m, d);
			String formatString = getResources().getString(R.string.format_date);
			occurDateButton.setText(dateToString(gregorianCalendar.getTime(), formatString));
			occurDateYear = y;
			occurDateMonth = m;
			occurDateDay = d;
		}
	};

	private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker timePicker, int h, int m) {
			// Today's date with the chosen hour and minute, used only to format the button text;
			// save combines occurDateHour and occurDateMinute with the stored date.
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, h);
			gregorianCalendar.set(GregorianCalendar.MINUTE, m);
			String formatString = getResources().getString(R.string.format_time);
			occurTimeButton.setText(dateToString(gregorianCalendar.getTime(), formatString));
			occurDateHour = h;
			occurDateMinute = m;
		}
	};

	private class CancelButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			FuelConsumptionActivity.this.finish();
		}

	}

	/**
	 * The delete button is made visible only in edit mode, so fuelConsumption is non-null when
	 * this runs. Confirming removes the record, finishes the screen and starts a backup; a failed
	 * removal only shows a message and keeps the screen open.
	 */
	private class DeleteButtonClickListener implements View.OnClickListener {
		DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isSuccess = consumptionHelper.removeConsumption(fuelConsumption);
				if (isSuccess) {
					new MessageBox(getApplicationContext(), R.string.cansumption_dialog_deleted_success,
							MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_info).show();
					// The message uses the application context so it can still show after
					// finish().
					finish();
					new SDCardBackup(carApp).backupInBackground();
				} else {
					new MessageBox(getApplicationContext(), R.string.cansumption_dialog_deleted_fail,
							MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert).show();
				}
			}
		};

		public void onClick(View v) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(FuelConsumptionActivity.this);
			alertDialog.setTitle(R.string.cansumption_dialog_title);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setMessage(R.string.cansumption_dialog_alert);
			alertDialog.setPositiveButton(R.string.cansumption_dialog_ok_button, AlertDialogClickListener);
			alertDialog.setNegativeButton(R.string.cansumption_dialog_cancel_button, null);
			alertDialog.show();
		}
	}

	/**
	 * The listener is shared by the amount, price and volume fields; only losing focus triggers a
	 * recompute.
	 */
	private class FuelEditTextFocusChangeListener implements View.OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				this.computeFields(v);
			}
		}

		/**
		 * Parses all three fields in the order amount, volume, price; a parse error leaves that
		 * field and any later ones at 0. The view v is the field just edited, and each block
		 * rewrites only the field v did not produce. Example: leaving the amount field with amount
		 * 300 and price 7.5 gives volume 300 / 7.5 = 40.00. Since tempVolume is now 40, the second
		 * block rewrites price as 300 / 40 = 7.50, and the third block is skipped because v is the
		 * amount field. Leaving the price field instead gives volume 40.00, then the third block
		 * rewrites amount 40 × 7.5 = 300.00.
		 */
		public void computeFields(View v) {
			double tempAmount = 0;
			double tempVolume = 0;
			double tempPrice = 0;
			try {
				if (!TextUtils.isEmpty(amountEditText.getText().toString().trim())) {
					tempAmount = Double.valueOf(amountEditText.getText().toString().trim());
				}

				if (!TextUtils.isEmpty(fuleVolumeEditText.getText().toString().trim())) {
					tempVolume = Double.valueOf(fuleVolumeEditText.getText().toString().trim());
				}

				if (!TextUtils.isEmpty(fulePriceEditText.getText().toString().trim())) {
					tempPrice = Double.valueOf(fulePriceEditText.getText().toString().trim());
				}
			} catch (NumberFormatException nfe) {
			}
			// Tests compare against exactly 0, which also stands for an empty or unparsable field,
			// so a real zero value is treated as missing.
			if (tempAmount != 0 && tempPrice != 0) {
				if (v.equals(amountEditText) || v.equals(fulePriceEditText)) {
					tempVolume = tempAmount / tempPrice;
					fuleVolumeEditText.setText(String.valueOf(decimalFormat.format(tempVolume)));
				}
			}
			if (tempAmount != 0 && tempVolume != 0) {
				if (v.equals(fuleVolumeEditText) || v.equals(amountEditText)) {
					tempPrice = tempAmount / tempVolume;
					fulePriceEditText.setText(decimalFormat.format(tempPrice));
				}
			}
			if (tempVolume != 0 && tempPrice != 0) {
				if (v.equals(fuleVolumeEditText) || v.equals(fulePriceEditText)) {
					tempAmount = tempVolume * tempPrice;
					amountEditText.setText(String.valueOf(decimalFormat.format(tempAmount)));
				}
			}
			// Stores the unrounded results; the fields show them rounded to two decimals by
			// decimalFormat.
			FuelConsumptionActivity.this.volume = tempVolume;
			FuelConsumptionActivity.this.price = tempPrice;
			FuelConsumptionActivity.this.amount = tempAmount;
		}
	}

	private class MemoButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(FuelConsumptionActivity.this, EditMemoActivity.class);
			intent.putExtra("MemoText", memoButton.getText().toString());
			startActivityForResult(intent, MEMO_REQUEST_CODE);
		}

	}

	private class OccurEditTextClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.equals(occurDateButton)) {
				showDialog(DATE_PICKER);
			} else {
				showDialog(TIME_PICKER);
			}
		}

	}

	private class RetailerButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(FuelConsumptionActivity.this, RetailerActivity.class);
			startActivityForResult(intent, RETAILER_REQUEST_CODE);
		}

	}

	private class SaveButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Amount is the only required field; everything else may be empty.
			if (TextUtils.isEmpty(amountEditText.getText().toString().trim())) {
				new MessageBox(getApplicationContext(), R.string.consumption_missing_amount, MessageBox.DURATION_SHORT,
						android.R.drawable.ic_dialog_alert).show();
			} else {
				// Needed when the last edited field never lost focus, for example when Save is
				// tapped straight from the price field; without it the stored values would be
				// stale.
				checkFields();
				GregorianCalendar calender = new GregorianCalendar();
				// Seconds and milliseconds are zeroed, so the stored occurrence has minute
				// precision.
				calender.set(occurDateYear, occurDateMonth, occurDateDay, occurDateHour, occurDateMinute, 0);
				calender.set(GregorianCalendar.MILLISECOND, 0);
				Date occur = calender.getTime();
				Car car = (Car) carSpinner.getSelectedItem();
				if (fuelConsumption == null) {
					fuelConsumption = new FuelConsumption(amount, occur);
				} else {
					fuelConsumption.setAmount(amount);
					fuelConsumption.setOccur(occur);
				}
				fuelConsumption.setFull(isFullCheckbox.isChecked());
				fuelConsumption.setEmpty(isEmptyCheckbox.isChecked());
				fuelConsumption.setLastRecorded(isLastRecordedCheckbox.isChecked());
				// -1 marks a missing or unparsable mileage, matching the >= 0 check in
				// getConsumptionInfo.
				int mileage = -1;
				if (!TextUtils.isEmpty(mileageEditText.getText().toString().trim())) {
					try {
						mileage = Integer.valueOf(mileageEditText.getText().toString().trim());
					} catch (NumberFormatException e) {
					}
				}
				fuelConsumption.setMileage(mileage);
				fuelConsumption.setPrice(price);
				fuelConsumption.setVolume(volume);
				fuelConsumption.setFuel(fuelTypes.get(fuelTypeSpinner.getSelectedItemPosition()));
				fuelConsumption.setMemo(memoButton.getText().toString().trim());
				fuelConsumption.setCar(car);
				fuelConsumption.setRetailer(retailer);
				// An id below 1 is treated as a record not yet stored, which also covers a new
				// FuelConsumption built just above.
				if (fuelConsumption.getId() < 1) {
					consumptionHelper.addNewConsumption(fuelConsumption);
				} else {
					consumptionHelper.updateConsumption(fuelConsumption);
				}
				// Total mileage only moves forward. The daily mileage is recomputed from all fuel
				// records of the car after the save above, so the new record is included;
				// reversing the order would leave it out.
				if (mileage > car.getTotalMileage()) {
					car.setTotalMileage(mileage);
					car.setTotalMileageRecordTime(occur);
					FuelSummaryUtil fuelSummaryUtil = new FuelSummaryUtil();
					List<FuelConsumption> cons = consumptionHelper.getFuelConsumption(car);
					FuelSummaryData summaryData = fuelSummaryUtil.calculateSummary(cons);
					car.setDailyMileage((float) summaryData.dailyMileage);
					CarHelper carHelper = carApp.getCarHelper();
					carHelper.updateCar(car);
				}

				// Remembers the fuel type and the price text for the next new record, as read back
				// in onCreate. An empty price text is stored too, which later prefills an empty
				// field.
				config.setConfig("FuelType",
						String.valueOf(fuelTypes.get(fuelTypeSpinner.getSelectedItemPosition())));
				config.setConfig("FuelPrice", fulePriceEditText.getText().toString().trim());

				new MessageBox(getApplicationContext(), R.string.consumption_save_success, MessageBox.DURATION_SHORT,
						android.R.drawable.ic_dialog_info).show();
				finish();
				// The backup starts after finish(), built from the application object rather than
				// the closing activity.
				new SDCardBackup(carApp).backupInBackground();
			}
		}
	}

	/**
	 * Finds the field the user changed since the last computeFields by comparing its text with the
	 * stored value, and recomputes as if focus had left that field. Only the first difference
	 * counts, checked in the order amount, price, volume. When every field has already lost focus,
	 * nothing differs and no recompute happens. When editing a loaded record the stored values are
	 * 0, so the amount branch runs.
	 */
	private void checkFields() {
		double tempAmount = 0;
		double tempVolume = 0;
		double tempPrice = 0;
		try {
			if (!TextUtils.isEmpty(amountEditText.getText().toString().trim())) {
				tempAmount = Double.valueOf(amountEditText.getText().toString().trim());
			}

			if (!TextUtils.isEmpty(fuleVolumeEditText.getText().toString().trim())) {
				tempVolume = Double.valueOf(fuleVolumeEditText.getText().toString().trim());
			}

			if (!TextUtils.isEmpty(fulePriceEditText.getText().toString().trim())) {
				tempPrice = Double.valueOf(fulePriceEditText.getText().toString().trim());
			}
		} catch (NumberFormatException nfe) {
		}
		FuelEditTextFocusChangeListener focusListener = new FuelEditTextFocusChangeListener();
		// Compared as the fields show them, so a derived value that only lost its rounding in the
		// field does not count as edited.
		if (!decimalFormat.format(tempAmount).equals(decimalFormat.format(this.amount))) {
			focusListener.computeFields(amountEditText);
		} else if (!decimalFormat.format(tempPrice).equals(decimalFormat.format(this.price))) {
			focusListener.computeFields(fulePriceEditText);
		} else if (!decimalFormat.format(tempVolume).equals(decimalFormat.format(this.volume))) {
			focusListener.computeFields(fuleVolumeEditText);
		}
	}
}
