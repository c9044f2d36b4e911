/*
 * Lets the user view and edit a car's maintenance schedule, kept as a JSON object that maps each
 * item key to a "a,b" string of two integers. On creation the stored JSON, if the download helper
 * reports it present, is parsed into int fields by initJson, and the buttons are then filled by
 * initCycleInfo and initMaintenanceInfo. Click handlers open dialogs that validate input, update
 * the int fields, and call saveMaintenanceItems. That method rebuilds the JSON from the fields and
 * writes it to the car only when all six service-cycle values are nonzero. A download path fetches
 * a fresh schedule and reruns the same three init steps.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.garmerex.carkeeper.carinfo.DownloadMaintenanceHelper;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single car chosen by the intent extra; all state lives in instance fields that the
 * dialogs read and write between clicks.
 */
public class SetMaintenanceInfoActivity extends Activity {
	
	/**
	 * Intent extra key carrying the car id as a long; onCreate refuses to start without a positive
	 * value.
	 */
	public static final String SELECT_CAR_ID_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.SetMaintenanceInfoActivity.SelectCarId";
	/**
	 * Accepted month range for the three service cycles, also used to bound an item's start value
	 * (1 to 24).
	 */
	private static final int MIN_CYCLE_MONTH = 1;
	private static final int MAX_CYCLE_MONTH = 24;
	/**
	 * Accepted mileage range for the three service cycles; a value outside 2000 to 20000 is
	 * rejected by the dialog.
	 */
	private static final int MIN_CYCLE_MILEAGE = 2000;
	private static final int MAX_CYCLE_MILEAGE = 20000;
	/**
	 * Both limits cap the spinner list built in setMaintenanceItemClick, so it never has more than
	 * 39 entries.
	 */
	private static final int MAX_CYCLE = 40;
	private static final int MAX_MILEAGE = 200000;
	/**
	 * Working copy of the schedule, keyed by names such as "first_service" and "engine_oil", each
	 * value a "a,b" string; empty means nothing downloaded or saved yet.
	 */
	private JSONObject jsonMaintenance;
	private KeyValueButton firstServiceButton;
	private KeyValueButton secondServiceButton;
	private KeyValueButton nextServiceButton;
	private KeyValueButton engineOilButton;
	private KeyValueButton oilFilterButton;
	private KeyValueButton airFilterButton;
	private KeyValueButton fuelFilterButton;
	private KeyValueButton sparkPlugsButton;
	private KeyValueButton fuelLineButton;
	private KeyValueButton coolantButton;
	private KeyValueButton acSystemButton;
	private KeyValueButton transmissionFluidButton;
	private KeyValueButton breakFluidButton;
	private KeyValueButton breakFrontButton;
	private KeyValueButton breakRearButton;
	private KeyValueButton beltButton;
	private KeyValueButton powerSteeringFluidButton;
	/**
	 * Views of the item dialog, kept in fields because its OK and checkbox listeners read them
	 * after setMaintenanceItemClick returns.
	 */
	private Spinner nextServiceSpinner;
	private CheckBox nextCanNotFindCheckBox;
	private EditText startEditText;
	/**
	 * Unit and label strings loaded once from resources and joined into every displayed value.
	 */
	private String mileageUnit;
	private String monthUnit;
	private String nextItemlabel;
	/**
	 * Service cycles in mileage and months; 0 means not set, and any zero blocks both the item
	 * dialog and persisting to the database.
	 */
	private int firstMileage;
	private int firstMonth;
	private int secondMileage;
	private int secondMonth;
	private int nextMileage;
	private int nextMonth;
	private Car car;
	private CarHelper carHelper;
	private DownloadMaintenanceHelper downloadMaintenanceHelper;
	private ProgressDialog downloadingDialog;
	/**
	 * Edit fields of whichever cycle dialog was opened last; the three cycle dialogs share them,
	 * so each OK listener reads the fields of its own dialog only while it is the latest one.
	 */
	private EditText mileageEditText;
	private EditText monthEditText;
	/**
	 * Error messages with the allowed bounds already filled in by onCreate.
	 */
	private String mileageInvalid;
	private String monthInvalid;
	private String startInvalid;
	/**
	 * Item button that opened the current item dialog, used by its OK listener to pick the fields
	 * to update.
	 */
	private View clickView;
	/**
	 * Per-item pairs: Start is the value from the start field and Next is a 1-based multiple of
	 * the next-service cycle; a pair of 0,0 means the item cannot be derived from the next
	 * service.
	 */
	private int engineOilStart;
	private int engineOilNext;
	private int oilFilterStart;
	private int oilFilterNext;
	private int airFilterStart;
	private int airFilterNext;
	private int fuelFilterStart;
	private int fuelFilterNext;
	private int sparkPlugsStart;
	private int sparkPlugsNext;
	private int fuelLineStart;
	private int fuelLineNext;
	private int coolantStart;
	private int coolantNext;
	private int acSystemStart;
	private int acSystemNext;
	private int transmissionFluidStart;
	private int transmissionFluidNext;
	private int breakFluidStart;
	private int breakFluidNext;
	private int breakFrontStart;
	private int breakFrontNext;
	private int breakRearStart;
	private int breakRearNext;
	private int beltStart;
	private int beltNext;
	private int powerSteeringFluidStart;
	private int powerSteeringFluidNext;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_maintenance_info);
		// A missing extra yields the default 0, which fails the check below and stops the activity
		// with an exception.
		long carId = this.getIntent().getLongExtra(SELECT_CAR_ID_INTENT_EXTRA_NAME, 0);
		if (carId <= 0) {
			throw new java.lang.IllegalArgumentException();
		}
		
		// Resource strings are read before any init step because initCycleInfo and
		// initMaintenanceInfo build text from them.
		mileageUnit = getString(R.string.maintenance_mileage_unit);
		monthUnit = getString(R.string.maintenance_month_unit);
		nextItemlabel = getString(R.string.maintenance_item_data_label);
		firstServiceButton = (KeyValueButton)findViewById(R.id.first_service_button);
		secondServiceButton = (KeyValueButton)findViewById(R.id.second_service_button);
		nextServiceButton = (KeyValueButton)findViewById(R.id.next_service_button);
		engineOilButton = (KeyValueButton)findViewById(R.id.engine_oil_button);
		oilFilterButton = (KeyValueButton)findViewById(R.id.oil_filter_button);
		airFilterButton = (KeyValueButton)findViewById(R.id.air_filter_button);
		fuelFilterButton = (KeyValueButton)findViewById(R.id.fuel_filter_button);
		sparkPlugsButton =  (KeyValueButton)findViewById(R.id.spark_plugs_button);
		fuelLineButton = (KeyValueButton)findViewById(R.id.fuel_line_button);
		coolantButton = (KeyValueButton)findViewById(R.id.coolant_button);
		acSystemButton = (KeyValueButton)findViewById(R.id.ac_system_button);
		transmissionFluidButton =  (KeyValueButton)findViewById(R.id.transmission_fluid_button);
		breakFluidButton =  (KeyValueButton)findViewById(R.id.break_fluid_button);
		breakFrontButton = (KeyValueButton)findViewById(R.id.break_front_button);
		breakRearButton = (KeyValueButton)findViewById(R.id.break_rear_button);
		beltButton = (KeyValueButton)findViewById(R.id.belt_button);
		powerSteeringFluidButton = (KeyValueButton)findViewById(R.id.power_steering_fluid_button);
		// The car comes from the application-wide helper, which later also persists it.
		carHelper = ((CarKeeperApplication)getApplication()).getCarHelper();
		car = carHelper.getCarById(carId);
		downloadMaintenanceHelper = new DownloadMaintenanceHelper(this,car);
		// The three init steps must run in this order: initJson fills the int fields that the
		// other two turn into button text. Without downloaded data the buttons keep their layout
		// text and an empty JSON object is used.
		if (downloadMaintenanceHelper.hasDownloadedMaintenanceInfo()) {
			jsonMaintenance = car.getMaintenance();
			initJson();
			initCycleInfo();
			initMaintenanceInfo();
		}
		else{
			 jsonMaintenance = new JSONObject();
		}
		
		// Each message has "{0}" and "{1}" placeholders; for mileage they become 2000 and 20000,
		// for month and start both become 1 and 24.
		mileageInvalid = getResources().getString(R.string.set_maintenance_item_mileage_invalid);
		mileageInvalid = mileageInvalid.replace("{0}", String.valueOf(MIN_CYCLE_MILEAGE));
		mileageInvalid = mileageInvalid.replace("{1}", String.valueOf(MAX_CYCLE_MILEAGE));
		monthInvalid = getResources().getString(R.string.set_maintenance_item_montn_invalid);
		monthInvalid = monthInvalid.replace("{0}", String.valueOf(MIN_CYCLE_MONTH));
		monthInvalid = monthInvalid.replace("{1}", String.valueOf(MAX_CYCLE_MONTH));
		startInvalid = getResources().getString(R.string.set_maintenance_item_start_invalid);
		startInvalid = startInvalid.replace("{0}", String.valueOf(MIN_CYCLE_MONTH));
		startInvalid = startInvalid.replace("{1}", String.valueOf(MAX_CYCLE_MONTH));
	}
	

	/**
	 * Intercepts only the first Back press, without repeats, while a cycle value is still zero;
	 * any other key or state goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		
		// if any of the cycle is zero, and json has been created, the item info
		// is not complete.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && 
			(event.getRepeatCount() == 0) && 
			(firstMileage == 0 || firstMonth == 0 || secondMileage == 0 || secondMonth == 0 || nextMileage == 0 || nextMonth == 0) == true) {
			// A non-empty JSON means edits or downloaded data exist that saveMaintenanceItems will
			// not persist until all cycles are set, so the user is warned instead of leaving at
			// once.
			if (jsonMaintenance.length() > 0) {
				alertIncompleteCycles();
			} else {
				// No maintenance data yet, so leave without asking.
				isHandled = super.onKeyDown(keyCode, event);
			}
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		// Returning false here after showing the alert keeps the activity open while the dialog is
		// up.
		return isHandled;
	}
	
	/**
	 * The positive button has no listener and only closes the dialog, leaving the user on the
	 * screen; the negative button finishes the activity without saving.
	 */
	private void alertIncompleteCycles() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.save_maintenance_items_back_dialog_title);
		builder.setMessage(R.string.save_maintenance_items_back_dialog_message);
		builder.setPositiveButton(R.string.save_maintenance_items_back_dialog_ok, null);
		builder.setNegativeButton(R.string.save_maintenance_items_back_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		builder.show();
	}
	
	/**
	 * Turns jsonMaintenance into the int fields. Each of the 17 keys defaults to "0,0" so a
	 * missing key leaves both of its fields at zero.
	 */
	private void initJson(){
		if (jsonMaintenance.length() != 0) {
			String firstServiceString = "0,0";
			String secondServiceString = "0,0";
			String nextServiceString = "0,0";
			String engineOilString = "0,0";
			String oilFilterString = "0,0";
			String airFilterString = "0,0";
			String fuelFilterString = "0,0";
			String sparkPlugsString = "0,0";
			String fuelLineString = "0,0";
			String coolantString = "0,0";
			String acSystemString = "0,0";
			String transmissionFluidString = "0,0";
			String breakFluidString = "0,0";
			String breakFrontString = "0,0";
			String breakRearString = "0,0";
			String beltString = "0,0";
			String powerSteeringFluidString = "0,0";
			// this json object maybe is partial format.
			// so use try...catch...to read each field.
			try {
				firstServiceString = jsonMaintenance.getString("first_service");
			} catch (JSONException e) {
				
			}
			try {
				secondServiceString =  jsonMaintenance.getString("second_service");
			} catch (JSONException e) {
				
			}
			try {
				nextServiceString =  jsonMaintenance.getString("next_service");
			} catch (JSONException e) {
				
			}
			try {
				engineOilString =  jsonMaintenance.getString("engine_oil");
			} catch (JSONException e) {
				
			}
			try {
				oilFilterString =  jsonMaintenance.getString("oil_filter");
			} catch (JSONException e) {
				
			}
			try {
				airFilterString =  jsonMaintenance.getString("air_filter");
			} catch (JSONException e) {
				
			}
			try {
				fuelFilterString =  jsonMaintenance.getString("fuel_filter");
			} catch (JSONException e) {
				
			}
			try {
				sparkPlugsString =  jsonMaintenance.getString("spark_plugs");
			} catch (JSONException e) {
				
			}
			try {
				fuelLineString =  jsonMaintenance.getString("fuel_line");
			} catch (JSONException e) {
				
			}
			try {
				coolantString =  jsonMaintenance.getString("coolant");
			} catch (JSONException e) {
				
			}
			try {
				acSystemString =  jsonMaintenance.getString("ac_system");
			} catch (JSONException e) {
				
			}
			try {
				transmissionFluidString =  jsonMaintenance.getString("transmission_fluid");
			} catch (JSONException e) {
				
			}
			try {
				breakFluidString =  jsonMaintenance.getString("break_fluid");
			} catch (JSONException e) {
				
			}
			try {
				breakFrontString =  jsonMaintenance.getString("break_front");
			} catch (JSONException e) {
				
			}
			try {
				breakRearString =  jsonMaintenance.getString("break_rear");
			} catch (JSONException e) {
				
			}
			try {
				beltString =  jsonMaintenance.getString("belt");
			} catch (JSONException e) {
				
			}
			try {
				powerSteeringFluidString =  jsonMaintenance.getString("power_steering_fluid");
			} catch (JSONException e) {
				
			}
			// Each value is split on the comma into two ints, e.g. "5000,6" gives mileage 5000 and
			// month 6. All parsing shares one try, so a malformed value stops the remaining fields
			// from being read and they keep their previous values.
			String[] temp;
			try {
				temp = firstServiceString.split(",");
				firstMileage = Integer.parseInt(temp[0]);
				firstMonth = Integer.parseInt(temp[1]);

				temp = secondServiceString.split(",");
				secondMileage = Integer.parseInt(temp[0]);
				secondMonth = Integer.parseInt(temp[1]);

				temp = nextServiceString.split(",");
				nextMileage = Integer.parseInt(temp[0]);
				nextMonth = Integer.parseInt(temp[1]);

				temp = engineOilString.split(",");
				engineOilStart = Integer.parseInt(temp[0]);
				engineOilNext = Integer.parseInt(temp[1]);

				temp = oilFilterString.split(",");
				oilFilterStart = Integer.parseInt(temp[0]);
				oilFilterNext = Integer.parseInt(temp[1]);

				temp = airFilterString.split(",");
				airFilterStart = Integer.parseInt(temp[0]);
				airFilterNext = Integer.parseInt(temp[1]);

				temp = fuelFilterString.split(",");
				fuelFilterStart = Integer.parseInt(temp[0]);
				fuelFilterNext = Integer.parseInt(temp[1]);

				temp = sparkPlugsString.split(",");
				sparkPlugsStart = Integer.parseInt(temp[0]);
				sparkPlugsNext = Integer.parseInt(temp[1]);

				temp = fuelLineString.split(",");
				fuelLineStart = Integer.parseInt(temp[0]);
				fuelLineNext = Integer.parseInt(temp[1]);

				temp = coolantString.split(",");
				coolantStart = Integer.parseInt(temp[0]);
				coolantNext = Integer.parseInt(temp[1]);

				temp = acSystemString.split(",");
				acSystemStart = Integer.parseInt(temp[0]);
				acSystemNext = Integer.parseInt(temp[1]);

				temp = transmissionFluidString.split(",");
				transmissionFluidStart = Integer.parseInt(temp[0]);
				transmissionFluidNext = Integer.parseInt(temp[1]);

				temp = breakFluidString.split(",");
				breakFluidStart = Integer.parseInt(temp[0]);
				breakFluidNext = Integer.parseInt(temp[1]);

				temp = breakFrontString.split(",");
				breakFrontStart = Integer.parseInt(temp[0]);
				breakFrontNext = Integer.parseInt(temp[1]);

				temp = breakRearString.split(",");
				breakRearStart = Integer.parseInt(temp[0]);
				breakRearNext = Integer.parseInt(temp[1]);

				temp = beltString.split(",");
				beltStart = Integer.parseInt(temp[0]);
				beltNext = Integer.parseInt(temp[1]);

				temp = powerSteeringFluidString.split(",");
				powerSteeringFluidStart = Integer.parseInt(temp[0]);
				powerSteeringFluidNext = Integer.parseInt(temp[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows each cycle as mileage, unit, a slash, months, unit; e.g. 5000 and 6 give "5000" +
	 * mileageUnit + "/6" + monthUnit.
	 */
	private void initCycleInfo(){
		firstServiceButton.setValue(new StringBuilder(String.valueOf(firstMileage)).append(mileageUnit).append("/").append(firstMonth).append(monthUnit).toString());
		secondServiceButton.setValue(new StringBuilder(String.valueOf(secondMileage)).append(mileageUnit).append("/").append(secondMonth).append(monthUnit).toString());
		nextServiceButton.setValue(new StringBuilder(String.valueOf(nextMileage)).append(mileageUnit).append("/").append(nextMonth).append(monthUnit).toString());
	}

	/**
	 * Each item shows its due point as its multiple times the next-service cycle, e.g. nextMileage
	 * 5000, nextMonth 6 and engineOilNext 2 give 10000 and 12. If either the Start or the Next
	 * value is zero, the item shows the "can not find from next" string instead.
	 */
	private void initMaintenanceInfo(){
		String temp = null;
		if (engineOilNext != 0 && engineOilStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(engineOilNext * nextMileage).append(mileageUnit)
					.append("/").append(engineOilNext * nextMonth).append(monthUnit).toString();
			engineOilButton.setValue(temp);
		} else {
			engineOilButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		if (oilFilterNext != 0 && oilFilterStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * oilFilterNext).append(mileageUnit)
					.append("/").append(oilFilterNext * nextMonth).append(monthUnit).toString();
			oilFilterButton.setValue(temp);
		} else {
			oilFilterButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		if (airFilterNext != 0 && airFilterStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * airFilterNext).append(mileageUnit)
					.append("/").append(airFilterNext * nextMonth).append(monthUnit).toString();
			airFilterButton.setValue(temp);
		} else {
			airFilterButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}

		if (fuelFilterNext != 0 && fuelFilterStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * fuelFilterNext).append(mileageUnit)
					.append("/").append(fuelFilterNext * nextMonth).append(monthUnit).toString();
			fuelFilterButton.setValue(temp);
		} else {
			fuelFilterButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		
		if (sparkPlugsNext != 0 && sparkPlugsStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * sparkPlugsNext).append(mileageUnit)
					.append("/").append(sparkPlugsNext * nextMonth).append(monthUnit).toString();
			sparkPlugsButton.setValue(temp);
		} else {
			sparkPlugsButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		
		if (fuelLineNext != 0 && fuelLineStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * fuelLineNext).append(mileageUnit)
					.append("/").append(fuelLineNext * nextMonth).append(monthUnit).toString();
			fuelLineButton.setValue(temp);
		} else {
			fuelLineButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		// Same test as the other items with the operands swapped; both must be nonzero.
		if (coolantStart != 0 && coolantNext != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * coolantNext).append(mileageUnit)
					.append("/").append(coolantNext * nextMonth).append(monthUnit).toString();
			coolantButton.setValue(temp);
		} else {
			coolantButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
	
		if (acSystemNext != 0 && acSystemStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * acSystemNext).append(mileageUnit)
					.append("/").append(acSystemNext * nextMonth).append(monthUnit).toString();
			acSystemButton.setValue(temp);
		} else {
			acSystemButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
	
		if (transmissionFluidNext != 0 && transmissionFluidStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * transmissionFluidNext).append(mileageUnit)
					.append("/").append(transmissionFluidNext * nextMonth).append(monthUnit).toString();
			transmissionFluidButton.setValue(temp);
		} else {
			transmissionFluidButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		if (breakFluidNext != 0 && breakFluidStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * breakFluidNext).append(mileageUnit)
					.append("/").append(breakFluidNext * nextMonth).append(monthUnit).toString();
			breakFluidButton.setValue(temp);
		} else {
			breakFluidButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
	
		if (breakFrontNext != 0 && breakFrontStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * breakFrontNext).append(mileageUnit)
			.append("/").append(breakFrontNext * nextMonth).append(monthUnit).toString();
			breakFrontButton.setValue(temp);
		} else {
			breakFrontButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		if (breakRearNext != 0 && breakRearStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * breakRearNext).append(mileageUnit)
					.append("/").append(breakRearNext * nextMonth).append(monthUnit).toString();
			breakRearButton.setValue(temp);
		} else {
			breakRearButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
		
		if (beltNext != 0 && beltStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * beltNext).append(mileageUnit)
					.append("/").append(beltNext * nextMonth).append(monthUnit).toString();
			beltButton.setValue(temp);
		} else {
			beltButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
	
		if (powerSteeringFluidNext != 0 && powerSteeringFluidStart != 0) {
			temp = new StringBuilder(nextItemlabel).append(nextMileage * powerSteeringFluidNext).append(mileageUnit)
					.append("/").append(powerSteeringFluidNext * nextMonth).append(monthUnit).toString();
			powerSteeringFluidButton.setValue(temp);
		} else {
			powerSteeringFluidButton.setValue(R.string.maintenance_item_con_not_find_from_next);
		}
	}

	/**
	 * Opens a dialog to enter the first service cycle, prefilled with the current values when they
	 * are positive.
	 */
	public void setFirstServiceButtonClick(View v) {
		// input cycle
		View view = LayoutInflater.from(SetMaintenanceInfoActivity.this).inflate(R.layout.set_maintenance_first_service, null);
		mileageEditText = (EditText)view.findViewById(R.id.set_maintenance_first_service_mileage);
		monthEditText = (EditText)view.findViewById(R.id.set_maintenance_first_service_month);
		if (firstMileage > 0) {
			mileageEditText.setText(String.valueOf(firstMileage));
		}
		if (firstMonth > 0) {
			monthEditText.setText(String.valueOf(firstMonth));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.maintenance_item_first_service);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int tempMileage;
				int tempMonth;
				// Empty input is caught before Integer.valueOf, and the range check follows, so
				// only 2000 to 20000 reaches the fields.
				if (mileageEditText.getText().toString().trim().length() == 0) {
					new MessageBox(getApplicationContext(), mileageInvalid, MessageBox.DURATION_LONG).show();
					return;
				} else {
					tempMileage = Integer.valueOf(mileageEditText.getText().toString().trim());
					if (tempMileage < MIN_CYCLE_MILEAGE || tempMileage > MAX_CYCLE_MILEAGE) {
						new MessageBox(getApplicationContext(), mileageInvalid, MessageBox.DURATION_LONG).show();
						return;
					}
				}
				
				if (monthEditText.getText().toString().trim().length() == 0) {
					new MessageBox(getApplicationContext(), monthInvalid, MessageBox.DURATION_LONG).show();
					return;
				} else {
					tempMonth = Integer.valueOf(monthEditText.getText().toString().trim());
					if (tempMonth < MIN_CYCLE_MONTH || tempMonth > MAX_CYCLE_MONTH) {
						new MessageBox(getApplicationContext(),monthInvalid, MessageBox.DURATION_LONG).show();
						return;
					}
				}
				
				// The fields change only after both inputs pass, so a rejected dialog leaves the
				// previous cycle untouched.
				firstMileage = tempMileage;
				firstMonth = tempMonth;
				firstServiceButton.setValue(new StringBuilder(String.valueOf(firstMileage)).append(mileageUnit).append("/").append(firstMonth).append(monthUnit).toString());
				
				// Saving here rebuilds the JSON; it reaches the database only if the other cycles
				// are also set.
				saveMaintenanceItems();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	
	/**
	 * Same flow as the first service dialog, for the second service cycle.
	 */
	public void setSecondServiceButtonClick(View v) {
		// input cycle
		View view = LayoutInflater.from(SetMaintenanceInfoActivity.this).inflate(R.layout.set_maintenance_second_service, null);
		mileageEditText = (EditText)view.findViewById(R.id.set_maintenance_second_service_mileage);
		monthEditText = (EditText)view.findViewById(R.id.set_maintenance_second_service_month);
		if (secondMileage > 0) {
			mileageEditText.setText(String.valueOf(secondMileage));
		}
		if (secondMonth > 0) {
			monthEditText.setText(String.valueOf(secondMonth));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.maintenance_item_second_service);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int tempMileage;
				int tempMonth;
				if (mileageEditText.getText().toString().trim().length() == 0) {
					new MessageBox(getApplicationContext(), mileageInvalid, MessageBox.DURATION_LONG).show();
					return;
				} else {
					tempMileage = Integer.valueOf(mileageEditText.getText().toString().trim());
					if (tempMileage < MIN_CYCLE_MILEAGE || tempMileage > MAX_CYCLE_MILEAGE) {
						new MessageBox(getApplicationContext(), mileageInvalid, MessageBox.DURATION_LONG).show();
						return;
					}
				}
				
				if (monthEditText.getText().toString().trim().length() == 0) {
					new MessageBox(getApplicationContext(), monthInvalid, MessageBox.DURATION_LONG).show();
					return;
				} else {
					tempMonth = Integer.valueOf(monthEditText.getText().toString().trim());
					if (tempMonth < MIN_CYCLE_MONTH || tempMonth > MAX_CYCLE_MONTH) {
						new MessageBox(getApplicationContext(), monthInvalid, MessageBox.DURATION_LONG).show();
						return;
					}
				}
				secondMileage = tempMileage;
				secondMonth = tempMonth;
				secondServiceButton.setValue(new StringBuilder(String.valueOf(secondMileage)).append(mileageUnit).append("/").append(secondMonth).append(monthUnit).toString());
				
				saveMaintenanceItems();
			}
		});
		
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * Same flow as the other cycle dialogs, but a change here also moves every item's due point.
	 */
	public void setNextServiceButtonClick(View v) {
		View view = LayoutInflater.from(SetMaintenanceInfoActivity.this).inflate(R.layout.set_maintenance_item_next, null);
		mileageEditText = (EditText)view.findViewById(R.id.set_maintenance_item_next_mileage);
		monthEditText = (EditText)view.findViewById(R.id.set_maintenance_item_next_month);
		if (nextMileage > 0) {
			mileageEditText.setText(String.valueOf(nextMileage));
		}
		if (nextMonth > 0) {
			monthEditText.setText(String.valueOf(nextMonth));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.maintenance_item_next_service);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int tempMileage;
				int tempMonth;
				if (mileageEditText.getText().toString().trim().length() == 0) {
					new MessageBox(getApplicationContext(), mileageInvalid, MessageBox.DURATION_LONG).show();
					return;
				} else {
					tempMileage = Integer.valueOf(mileageEditText.getText().toString().trim());
					if (tempMileage < MIN_CYCLE_MILEAGE || tempMileage > MAX_CYCLE_MILEAGE) {
						new MessageBox(getApplicationContext(), mileageInvalid, MessageBox.DURATION_LONG).show();
						return;
					}
				}
				
				if (monthEditText.getText().toString().trim().length() == 0) {
					new MessageBox(getApplicationContext(), monthInvalid, MessageBox.DURATION_LONG).show();
					return;
				} else {
					tempMonth = Integer.valueOf(monthEditText.getText().toString().trim());
					if (tempMonth < MIN_CYCLE_MONTH || tempMonth > MAX_CYCLE_MONTH) {
						new MessageBox(getApplicationContext(), monthInvalid, MessageBox.DURATION_LONG).show();
						return;
					}
				}
				nextMileage = tempMileage;
				nextMonth = tempMonth;
				nextServiceButton.setValue(new StringBuilder(String.valueOf(nextMileage)).append(mileageUnit).append("/").append(nextMonth).append(monthUnit).toString());
				
				saveMaintenanceItems();
				// Item labels are multiples of nextMileage and nextMonth, so they are recomputed
				// after the new cycle is saved.
				initMaintenanceInfo();
			}
		});
		
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	
	/**
	 * Opens the dialog for one maintenance item, chosen by the clicked button.
	 */
	public void setMaintenanceItemClick(View v) {
		// when choose mileage and month, next items will be displayed.
		clickView = v;
		// The spinner entries are built from the next-service cycle, so all six cycle values must
		// be set first.
		if (firstMonth == 0 || firstMileage == 0||  secondMonth == 0 || secondMileage == 0|| nextMonth == 0 || nextMileage == 0) {
			new MessageBox(this, R.string.set_maintenance_item_next_empty,  MessageBox.DURATION_LONG,android.R.drawable.ic_dialog_info).show();
			return;
		} 
		
		// Builds entries for multiples 1, 2, 3… of the next cycle until mileage reaches 200000 or
		// the count reaches 39. With nextMileage 20000 the tenth entry hits 200000 and ends the
		// list at 10; with 5000 it ends at 39 entries (195000).
		List<String> nextList = new ArrayList<String>();
		int i = 1;
		int mileage;
		do {
			mileage = nextMileage * i;
			
			String itemString = new StringBuilder(nextItemlabel).append(mileage).append(mileageUnit).append("/")
					.append(nextMonth * i).append(monthUnit).toString();
			nextList.add(itemString);
			i += 1;
		} while (mileage < MAX_MILEAGE && i < MAX_CYCLE);
		
		// List entry at position p stands for multiple p + 1, which is what the OK listener
		// stores.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nextList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		View view = LayoutInflater.from(SetMaintenanceInfoActivity.this).inflate(R.layout.set_maintenance_item, null);
		startEditText = (EditText)view.findViewById(R.id.set_maintenance_item_start);
		nextServiceSpinner = (Spinner)view.findViewById(R.id.set_maintenance_item_next);
		nextCanNotFindCheckBox = (CheckBox)view.findViewById(R.id.set_maintenance_item_cycle_can_not_find);
		
		nextServiceSpinner.setAdapter(adapter);
		nextServiceSpinner.setPromptId(R.string.maintenance_item_next_service);
		
		// Reads the clicked item's current name, start and multiple through initMaintenanceItem.
		MaintenanceItem item = new MaintenanceItem();
		initMaintenanceItem(clickView,item);
		if (item.start > 0) {
			startEditText.setText(String.valueOf(item.start));
		}
		// A stored multiple beyond the current list length, possible after the next cycle changed,
		// leaves the spinner at its first entry.
		if (item.next > 0 && item.next <= nextList.size()) {
			nextServiceSpinner.setSelection( item.next - 1, true);
		}
		
		// A zero in either value means the item was marked as not derivable, so the checkbox
		// starts checked and the inputs start disabled.
		if (item.next == 0 || item.start == 0) {
			nextCanNotFindCheckBox.setChecked(true);
			nextServiceSpinner.setEnabled(false);
			startEditText.setEnabled(false);
		}
		
		// The listener is attached after the initial setChecked, so only user toggles reach it; it
		// keeps the inputs enabled exactly when the box is clear.
		nextCanNotFindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nextServiceSpinner.setEnabled(!isChecked);
				startEditText.setEnabled(!isChecked);
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.itemName);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				int start = 0;
				int cycle = 0;
				// A checked box stores 0,0, which initMaintenanceInfo shows as the "can not find"
				// text.
				if (nextCanNotFindCheckBox.isChecked()) {
					start = 0;
					cycle = 0;
				} else {
					// Start must be non-empty and within 1 to 24, the same bounds used for cycle
					// months.
					if (startEditText.getText().toString().trim().length() == 0) {
						new MessageBox(getApplicationContext(), startInvalid, MessageBox.DURATION_LONG).show();
						return;
					} else {
						start = Integer.valueOf(startEditText.getText().toString().trim());
						if (start < MIN_CYCLE_MONTH || start > MAX_CYCLE_MONTH) {
							new MessageBox(getApplicationContext(), startInvalid, MessageBox.DURATION_LONG).show();
							return;
						}
					}
					
					// Converts the 0-based spinner position to the 1-based multiple, e.g. position
					// 1 stores 2.
					cycle = nextServiceSpinner.getSelectedItemPosition() + 1;
				}
				// clickView, not the dialog, identifies the item, since it was saved when the
				// dialog opened.
				setMaintenanceItem(clickView,start,cycle);
				
				saveMaintenanceItems();
				initMaintenanceInfo();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	
	/**
	 * Stores a start and multiple into the pair of fields that belongs to the given item button,
	 * matched by equals against each of the 14 item buttons. Any other view changes nothing.
	 */
	private void setMaintenanceItem(View v,int start,int next){
		if (v.equals(engineOilButton)) {
			engineOilStart = start;
			engineOilNext = next;
		} else if(v.equals(oilFilterButton)) {
			oilFilterStart = start;
			oilFilterNext = next;
		}else if(v.equals(airFilterButton)) {
			airFilterStart = start;
			airFilterNext = next;
		}else if(v.equals(fuelFilterButton)) {
			fuelFilterStart = start;
			fuelFilterNext = next;
		}else if(v.equals(sparkPlugsButton)) {
			sparkPlugsStart = start;
			sparkPlugsNext = next;
		}else if(v.equals(fuelLineButton)) {
			fuelLineStart = start;
			fuelLineNext = next;
		}else if(v.equals(coolantButton)) {
			coolantStart = start;
			coolantNext = next;
		}else if(v.equals(acSystemButton)) {
			acSystemStart = start;
			acSystemNext = next;
		}else if(v.equals(transmissionFluidButton)) {
			transmissionFluidStart = start;
			transmissionFluidNext = next;
		}else if(v.equals(breakFluidButton)) {
			breakFluidStart = start;
			breakFluidNext = next;
		}else if(v.equals(breakFrontButton)) {
			breakFrontStart = start;
			breakFrontNext = next;
		}else if(v.equals(breakRearButton)) {
			breakRearStart = start;
			breakRearNext = next;
		}else if(v.equals(beltButton)) {
			beltStart = start;
			beltNext = next;
		}else if(v.equals(powerSteeringFluidButton)) {
			powerSteeringFluidStart = start;
			powerSteeringFluidNext = next;
		}
	}
	
	/**
	 * Fills outiItem with the title resource and stored values for the given item button, using
	 * the same matching as setMaintenanceItem. For an unmatched view the item keeps its default
	 * zeros.
	 */
	private void initMaintenanceItem(View v,MaintenanceItem outiItem) {
		if (v.equals(engineOilButton)) {
			outiItem.itemName = R.string.maintenance_item_engine_oil;
			outiItem.start = engineOilStart;
			outiItem.next = engineOilNext;
		} else if (v.equals(oilFilterButton)) {
			outiItem.itemName = R.string.maintenance_item_oil_filter;
			outiItem.start = oilFilterStart;
			outiItem.next = oilFilterNext;
		} else if (v.equals(airFilterButton)) {
			outiItem.itemName = R.string.maintenance_item_air_filter;
			outiItem.start = airFilterStart;
			outiItem.next = airFilterNext;
		} else if (v.equals(fuelFilterButton)) {
			outiItem.itemName = R.string.maintenance_item_fuel_filter;
			outiItem.start = fuelFilterStart;
			outiItem.next = fuelFilterNext;
		} else if (v.equals(sparkPlugsButton)) {
			outiItem.itemName = R.string.maintenance_item_spark_plugs;
			outiItem.start = sparkPlugsStart;
			outiItem.next = sparkPlugsNext;
		} else if (v.equals(fuelLineButton)) {
			outiItem.itemName = R.string.maintenance_item_fuel_line;
			outiItem.start = fuelLineStart;
			outiItem.next = fuelLineNext;
		} else if (v.equals(coolantButton)) {
			outiItem.itemName = R.string.maintenance_item_coolant;
			outiItem.start = coolantStart;
			outiItem.next = coolantNext;
		} else if (v.equals(acSystemButton)) {
			outiItem.itemName = R.string.maintenance_item_ac_system;
			outiItem.start = acSystemStart;
			outiItem.next = acSystemNext;
		} else if (v.equals(transmissionFluidButton)) {
			outiItem.itemName = R.string.maintenance_item_transmission_fluid;
			outiItem.start = transmissionFluidStart;
			outiItem.next = transmissionFluidNext;
		} else if (v.equals(breakFluidButton)) {
			outiItem.itemName = R.string.maintenance_item_break_fluid;
			outiItem.start = breakFluidStart;
			outiItem.next = breakFluidNext;
		} else if (v.equals(breakFrontButton)) {
			outiItem.itemName = R.string.maintenance_item_break_front;
			outiItem.start = breakFrontStart;
			outiItem.next = breakFrontNext;
		} else if (v.equals(breakRearButton)) {
			outiItem.itemName = R.string.maintenance_item_break_rear;
			outiItem.start = breakRearStart;
			outiItem.next = breakRearNext;
		} else if (v.equals(beltButton)) {
			outiItem.itemName = R.string.maintenance_item_belt;
			outiItem.start = beltStart;
			outiItem.next = beltNext;
		} else if (v.equals(powerSteeringFluidButton)) {
			outiItem.itemName = R.string.maintenance_item_power_steering_fluid;
			outiItem.start = powerSteeringFluidStart;
			outiItem.next = powerSteeringFluidNext;
		}
	}
	
	/**
	 * Holder passed to initMaintenanceItem; itemName is a string resource id used as the dialog
	 * title.
	 */
	private class MaintenanceItem{
		public int itemName;
		public int start;
		public int next;
	}
	
	
	/**
	 * Checks run in order: the car's own info first, then its server binding, then the network.
	 * Only when all pass does the download confirmation appear.
	 */
	public void downloadMaintenanceButtonClick(View view) {
		ConnectionUtils connection = new ConnectionUtils(this);
		int serverId = car.getBoundServerId();
		// Either an unselected car or an invalid buy date sends the user to the car editor instead
		// of downloading.
		if (!car.isSelectedCar() || !car.isBuyDateValid()) {
			showFinishCarInfoDialog();
		}else if (serverId == 0) {
			showSyncInfoDialog();
		} else{ 
			if (!connection.isNetworkAvailable()) {
				connection.showSettingDialog();
			}else{
				showDownloadMaintenanceDialog();
			}
		}
	}
	
	/**
	 * Offers to open the car editor so the missing car details can be completed.
	 */
	private void showFinishCarInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(car.getName());
		builder.setMessage(R.string.maintenance_finish_car_info_dialog_message);
		builder.setPositiveButton(R.string.maintenance_finish_car_info_dialog_ok_button, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();   
				intent.setClass(getApplicationContext(), EditCarActivity.class);   
				// EditCarActivity receives the car id under the literal key "SelectCarId".
				intent.putExtra("SelectCarId", car.getId());  
				startActivity(intent);   
				
			}
		});
		builder.setNegativeButton(R.string.maintenance_finish_car_info_dialog_ocancel_button, null);
		builder.show();
	}
	
	/**
	 * Shown when the car has no bound server id; its OK button opens the same car editor.
	 */
	private void showSyncInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(car.getName());
		builder.setMessage(R.string.maintenance_sync_car_info_dialog_message);
		builder.setPositiveButton(R.string.maintenance_sync_car_info_dialog_ok_button, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();   
				intent.setClass(getApplicationContext(), EditCarActivity.class);   
				intent.putExtra("SelectCarId", car.getId());  
				startActivity(intent);   
				
			}
		});
		builder.setNegativeButton(R.string.maintenance_sync_car_info_dialog_ocancel_button, null);
		builder.show();
	}

	/**
	 * Asks for confirmation, then shows a cancelable progress dialog and starts the download with
	 * a callback.
	 */
	private void showDownloadMaintenanceDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(car.getName());
		builder.setMessage(R.string.set_maintenance_redownload_dialog_message);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			// The callback is created with the listener and runs when the download helper reports
			// completion.
			DownloadCallBack.FinishCallBack callBack = new DownloadCallBack.FinishCallBack() {
				
				public void execute(Object obj) {
					// Persists the car first, then reloads the schedule through the same three
					// steps as onCreate, replacing any unsaved edits.
					carHelper.updateCar(car);
					if (downloadMaintenanceHelper.hasDownloadedMaintenanceInfo()) {
						jsonMaintenance = car.getMaintenance();
						initJson();
						initCycleInfo();
						initMaintenanceInfo();
					}
					else{
						 jsonMaintenance = new JSONObject();
					}
					// downloadingDialog was assigned in onClick before the download started, so it
					// is set by the time this runs.
					downloadingDialog.dismiss();
					new MessageBox(getApplicationContext(), R.string.maintenance_info_downloaded, MessageBox.DURATION_SHORT).show();
				}
			};
			
			public void onClick(DialogInterface dialog, int which) {
				// Assigned before the download begins so the callback can dismiss it.
				downloadingDialog = new ProgressDialog(SetMaintenanceInfoActivity.this);
				downloadingDialog.setMessage(getString(R.string.downloading_maintenance_title));
				downloadingDialog.setIndeterminate(true);
				downloadingDialog.setCancelable(true);
				downloadingDialog.show();
				downloadMaintenanceHelper.downloadMaintenance(callBack);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	
	/**
	 * Writes all 17 keys as "a,b" strings from the current fields, in the same format initJson
	 * reads. The JSON object is always updated in memory, even when it is not stored.
	 */
	private void saveMaintenanceItems(){
		try {
			jsonMaintenance.put("first_service", new StringBuilder(String.valueOf(firstMileage)).append(",").append(firstMonth).toString());
			jsonMaintenance.put("second_service", new StringBuilder(String.valueOf(secondMileage)).append(",").append(secondMonth).toString());
			jsonMaintenance.put("next_service", new StringBuilder(String.valueOf(nextMileage)).append(",").append(nextMonth).toString());
			jsonMaintenance.put("engine_oil", new StringBuilder(String.valueOf(engineOilStart)).append(",").append(engineOilNext).toString());
			jsonMaintenance.put("oil_filter", new StringBuilder(String.valueOf(oilFilterStart)).append(",").append(oilFilterNext).toString());
			jsonMaintenance.put("air_filter", new StringBuilder(String.valueOf(airFilterStart)).append(",").append(airFilterNext).toString());
			jsonMaintenance.put("fuel_filter", new StringBuilder(String.valueOf(fuelFilterStart)).append(",").append(fuelFilterNext).toString());
			jsonMaintenance.put("spark_plugs", new StringBuilder(String.valueOf(sparkPlugsStart)).append(",").append(sparkPlugsNext).toString());
			jsonMaintenance.put("fuel_line", new StringBuilder(String.valueOf(fuelLineStart)).append(",").append(fuelLineNext).toString());
			jsonMaintenance.put("coolant", new StringBuilder(String.valueOf(coolantStart)).append(",").append(coolantNext).toString());
			jsonMaintenance.put("ac_system", new StringBuilder(String.valueOf(acSystemStart)).append(",").append(acSystemNext).toString());
			jsonMaintenance.put("transmission_fluid", new StringBuilder(String.valueOf(transmissionFluidStart)).append(",").append(transmissionFluidNext).toString());
			jsonMaintenance.put("break_fluid", new StringBuilder(String.valueOf(breakFluidStart)).append(",").append(breakFluidNext).toString());
			jsonMaintenance.put("break_front", new StringBuilder(String.valueOf(breakFrontStart)).append(",").append(breakFrontNext).toString());
			jsonMaintenance.put("break_rear", new StringBuilder(String.valueOf(breakRearStart)).append(",").append(breakRearNext).toString());
			jsonMaintenance.put("belt", new StringBuilder(String.valueOf(beltStart)).append(",").append(beltNext).toString());
			jsonMaintenance.put("power_steering_fluid", new StringBuilder(String.valueOf(powerSteeringFluidStart)).append(",").append(powerSteeringFluidNext).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A single zero among the six cycle values keeps the JSON in memory only; it then goes
		// unsaved and triggers the Back warning in onKeyDown.
		if (firstMileage != 0 && firstMonth != 0 &&  secondMileage != 0 && 
				secondMonth != 0 && nextMileage != 0 && nextMonth != 0) {
			// The items are stored in the database only once all service cycles are set.
			car.setMaintenance(jsonMaintenance);
			carHelper.updateCar(car);
		}
	}
}
