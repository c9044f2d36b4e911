/*
 * Edits one car record: onCreate loads a stored car when a positive id arrives in the intent,
 * otherwise starts an unsaved Car, and fills the key/value buttons from it. Each button changes
 * one part of the car through a name dialog, a date picker, or a result from the retailer or
 * car-selection screen. Each change is written to the car object and saved through the shared
 * CarHelper when the car already has a positive id; the name dialog instead adds the car when it
 * has none. Picking a car style also compares the old and new server binding, then resets and
 * possibly downloads maintenance data.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garmerex.carkeeper.carinfo.Brand;
import com.garmerex.carkeeper.carinfo.DownloadMaintenanceHelper;
import com.garmerex.carkeeper.carinfo.Series;
import com.garmerex.carkeeper.carinfo.Style;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Retailer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class EditCarActivity extends Activity {
	/**
	 * Intent extra keys: the first carries the id of the car to edit, where 0 or absent means a
	 * new car; the other three are read from the car-selection screen's result.
	 */
	public static final String SELECT_CAR_ID_INTENT_EXTRA_NAME = "SelectCarId";
	public static final String BRAND_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.EditCarActivity.Brand";
	public static final String SERIES_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.EditCarActivity.Series";
	public static final String STYLE_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.EditCarActivity.Style";
	/**
	 * DATE_PICKER is a managed dialog id for showDialog; the other two codes tell results apart in
	 * onActivityResult.
	 */
	private static final int DATE_PICKER = 1;
	private static final int RETAILER_REQUEST_CODE = 2;
	private static final int SELECT_CAR_REQUEST_CODE = 3;

	private KeyValueButton nameButton;
	private KeyValueButton carStyleButton;
	private KeyValueButton buyDateEditButton;
	private LinearLayout alertSyncLayout;
	private KeyValueButton retailerButton;

	private Brand brand;
	private Series series;
	private Style style;
	private Retailer retailer;

	private Car car;
	private CarHelper carHelper;
	/**
	 * serverId is the style id the car is bound to, 0 when unbound; oldServerId keeps the value
	 * from before the latest selection so downloadMaintenance can tell whether the binding
	 * changed.
	 */
	private int serverId;
	private int oldServerId;

	/**
	 * Buy date parts as Calendar gives them, so the month is 0-based; the year stays 0 until a
	 * date is loaded or picked, and any year below 1900 counts as no date.
	 */
	private int buyDateYear;
	private int buyDateMonth;
	private int buyDateDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car);

		carHelper = ((CarKeeperApplication) getApplication()).getCarHelper();

		nameButton = (KeyValueButton) findViewById(R.id.name_button);
		carStyleButton = (KeyValueButton) findViewById(R.id.car_style_button);
		alertSyncLayout = (LinearLayout) findViewById(R.id.alert_sync_layout);
		buyDateEditButton = (KeyValueButton) findViewById(R.id.buy_date_edit_button);
		retailerButton = (KeyValueButton) findViewById(R.id.retailer_button);

		carStyleButton.setOnClickListener(new SelectCarTouchListener());
		nameButton.setOnClickListener(new NameButtonClickListener());
		retailerButton.setOnClickListener(new RetailerButtonClickListener());
		buyDateEditButton.setOnClickListener(new BuyDateEeditButtonClickListener());

		Intent intent = getIntent();
		// A missing extra gives 0, which selects the new-car path below.
		long editCarId = intent.getLongExtra(SELECT_CAR_ID_INTENT_EXTRA_NAME, 0L);
		brand = new Brand();
		series = new Series();
		style = new Style();
		if (editCarId > 0) {
			car = carHelper.getCarById(editCarId);
			// Only non-null names are copied, trimmed, into the Brand, Series and Style objects
			// that the selection screen later receives.
			if (car.getBrand() != null) {
				brand.setName(car.getBrand().trim());
			}
			if (car.getSeries() != null) {
				series.setName(car.getSeries().trim());
			}
			if (car.getStyle() != null) {
				style.setName(car.getStyle().trim());
			}
			initCarInfo();
		} else {
			// A new car lives in memory only; it has no positive id until the name dialog adds it.
			car = new Car("unknown");
		}
		// The sync warning is hidden when the car is bound to a server style or when no style text
		// is shown; for a new car serverId is still 0, so only the second test can hide it.
		if (serverId > 0 || carStyleButton.getValue().trim().length() == 0) {
			alertSyncLayout.setVisibility(View.GONE);
		}
	}

	private void initCarInfo() {
		serverId = car.getBoundServerId();
		nameButton.setValue(car.getName());
		// Style text appears only when all three names are non-empty; e.g. brand and series set
		// but style empty leaves the button untouched.
		if (brand.getName().length() > 0 && series.getName().length() > 0 && style.getName().length() > 0) {
			carStyleButton.setValue(brand.getName() + " " + series.getName() + " " + style.getName());
		}
		retailer = car.getRetailer();
		if (retailer != null) {
			retailerButton.setValue(retailer.getName());
		}

		// The date parts are kept even for years before 1900, but such a date is not shown, and
		// onCreateDialog ignores it as well.
		if (car.getBuyDate() != null) {
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTime(car.getBuyDate());
			buyDateYear = gregorianCalendar.get(GregorianCalendar.YEAR);
			buyDateMonth = gregorianCalendar.get(GregorianCalendar.MONTH);
			buyDateDay = gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);
			if (buyDateYear >= 1900) {
				buyDateEditButton.setValue(dateToString(car.getBuyDate()));
			}
		}
	}

	private String dateToString(Date date) {
		// The pattern comes from the format_date string resource, so the shown format follows the
		// app's resources.
		String formatString = this.getResources().getString(R.string.format_date);
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled here; repeats from a held key go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// A car with no name but any other value set would stay unnamed, so the dialog asks
			// for a name; e.g. an empty name with a retailer chosen shows the alert, while an
			// empty name with all other values empty closes normally. Skipping super keeps this
			// back press from closing the screen.
			if (TextUtils.isEmpty(nameButton.getValue()) && (!TextUtils.isEmpty(carStyleButton.getValue())
					|| !TextUtils.isEmpty(buyDateEditButton.getValue()) || !TextUtils.isEmpty(retailerButton.getValue()))) {
				alertInputName();
			} else {
				return super.onKeyDown(keyCode, event);
			}

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is 0-based like Calendar.MONTH, so picking 5 March gives 2; the same
			// parts are kept for the next dialog and written to the car.
			GregorianCalendar gregorianCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
			buyDateEditButton.setValue(dateToString(gregorianCalendar.getTime()));
			buyDateYear = year;
			buyDateMonth = monthOfYear;
			buyDateDay = dayOfMonth;
			car.setBuyDate(new GregorianCalendar(buyDateYear, buyDateMonth, buyDateDay).getTime());
			// An unsaved car only keeps the date in memory; it is stored when the name dialog adds
			// the car.
			if (car.getId() > 0) {
				carHelper.updateCar(car);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_PICKER:
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			// Without a valid stored date the picker opens on today. showDialog creates this
			// dialog once and reuses it afterwards, so this start date applies to the first
			// opening only.
			if (buyDateYear >= 1900) {
				gregorianCalendar.setTime(car.getBuyDate());
			}
			int y = gregorianCalendar.get(GregorianCalendar.YEAR);
			int m = gregorianCalendar.get(GregorianCalendar.MONTH);
			int d = gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH);

			dialog = new DatePickerDialog(EditCarActivity.this, onDateSetListener, y, m, d);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void alertInputName() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
		builder.setTitle(R.string.edit_car_alert_input_name_dialog_title);
		builder.setMessage(R.string.edit_car_alert_input_name_dialog_message);
		// OK reopens the name input dialog by clicking the name button; Discard finishes the
		// screen without naming the car.
		builder.setPositiveButton(R.string.edit_car_alert_input_name_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				nameButton.performClick();
			}
		});
		builder.setNegativeButton(R.string.button_discard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	private class NameButtonClickListener implements View.OnClickListener {
		/**
		 * Set on each click and read by builderClickListener, so the OK handler reads the field of
		 * the dialog opened last.
		 */
		EditText inputNameEditText;

		@Override
		public void onClick(View v) {
			View inputNameView = LayoutInflater.from(EditCarActivity.this).inflate(R.layout.input_car_name, null);
			inputNameEditText = (EditText) inputNameView.findViewById(R.id.input_car_name_edit_text);
			inputNameEditText.setText(nameButton.getValue().trim());
			AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
			builder.setTitle(R.string.edit_car_input_name_title);
			builder.setView(inputNameView);
			builder.setPositiveButton(R.string.edit_car_input_name_ok_button, builderClickListener);
			builder.setNegativeButton(R.string.edit_car_input_name_cancel_button, null);
			builder.show();
		}

		android.content.DialogInterface.OnClickListener builderClickListener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank or all-space name shows a short message and saves nothing; the dialog
				// still closes, since a positive button dismisses it.
				if (TextUtils.isEmpty(inputNameEditText.getText().toString().trim())) {
					new MessageBox(getApplicationContext(), R.string.edit_car_missing_name, MessageBox.DURATION_SHORT).show();
				} else {
					nameButton.setValue(inputNameEditText.getText().toString().trim());
					car.setName(nameButton.getValue().toString().trim());
					// This is where a car without a positive id is first added; stored cars are
					// updated.
					if (car.getId() > 0) {
						carHelper.updateCar(car);
					} else {
						carHelper.addNewCar(car);
					}
				}
			}
		};
	}

	private class SelectCarTouchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The current brand, series and style go along so the selection screen can start from
			// them; its result comes back under the three *_INTENT_EXTRA_NAME keys.
			Intent intent = new Intent(EditCarActivity.this, SelectCarFromServerActivity.class);
			intent.putExtra("com.garmerex.carkeeper.SelectCarFromServerActivity.brand", brand);
			intent.putExtra("com.garmerex.carkeeper.SelectCarFromServerActivity.series", series);
			intent.putExtra("com.garmerex.carkeeper.SelectCarFromServerActivity.style", style);
			startActivityForResult(intent, SELECT_CAR_REQUEST_CODE);
		}

	}

	private class BuyDateEeditButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Shows the managed dialog that onCreateDialog builds for DATE_PICKER.
			showDialog(DATE_PICKER);
		}

	}

	private class RetailerButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EditCarActivity.this, RetailerActivity.class);
			startActivityForResult(intent, RETAILER_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETAILER_REQUEST_CODE && resultCode == RESULT_OK) {
			// A null retailer from the result clears both the button and the car's retailer.
			retailer = (Retailer) data.getSerializableExtra("Retailer");
			if (retailer != null) {
				retailerButton.setValue(retailer.getName());
			} else {
				retailer = null;
				retailerButton.setValue(null);
			}
			car.setRetailer(retailer);
			if (car.getId() > 0) {
				carHelper.updateCar(car);
			}
		}else if(requestCode == SELECT_CAR_REQUEST_CODE && resultCode == RESULT_OK){
			brand = (Brand) data.getSerializableExtra(BRAND_INTENT_EXTRA_NAME);
			series = (Series) data.getSerializableExtra(SERIES_INTENT_EXTRA_NAME);
			style = (Style) data.getSerializableExtra(STYLE_INTENT_EXTRA_NAME);
			// Same all-three-names rule as initCarInfo, but here a partial result clears the
			// button.
			if (brand.getName().length() > 0 && series.getName().length() > 0 && style.getName().length() > 0) {
				carStyleButton.setValue(brand.getName() + " " + series.getName() + " " + style.getName());
			} else {
				carStyleButton.setValue(null);
			}

			// Saved before serverId changes so downloadMaintenance can compare old and new
			// binding; e.g. 0 to 12 hides the sync warning and starts a download.
			oldServerId = serverId;
			serverId = style.getId();
			if(serverId > 0){
				alertSyncLayout.setVisibility(View.GONE);
			}else{
				alertSyncLayout.setVisibility(View.VISIBLE);
			}
			car.setBoundServerId(serverId);
			car.setBrand(brand.getName());
			car.setSeries(series.getName());
			car.setStyle(style.getName());
			if (car.getId()>0) {
				carHelper.updateCar(car);
			}
			// Runs whether or not the car is stored; its own checks decide what gets saved.
			downloadMaintenance();
		}
		// super receives every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Acts only when the binding changed. Maintenance is then reset to an empty object, saved for
	 * a stored car, and downloaded only for a positive id. Example: 5 to 0 clears it with no
	 * download; 5 to 5 leaves it as it is. The callback saves only a stored car with a non-null
	 * result.
	 */
	public void downloadMaintenance(){
		DownloadMaintenanceHelper maintenanceHelper = new DownloadMaintenanceHelper(this, car);
		// oldServerId is set only in the selection branch of onActivityResult, so this compares
		// the binding before and after the latest pick.
		if (oldServerId != serverId) {
			car.setMaintenance(new JSONObject());
			if (car.getId() > 0) {
				carHelper.updateCar(car);
			}
			if (serverId > 0) {
				DownloadCallBack.FinishCallBack callBack = new DownloadCallBack.FinishCallBack() {
					@Override
					public void execute(Object result) {
						if (car.getId() > 0 && result != null) {
							carHelper.updateCar(car);
						}
					}
				};
				maintenanceHelper.downloadMaintenance(callBack);
			}
		}
	}
}
