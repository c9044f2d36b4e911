/*
 * Shows one car's maintenance state and sends the user to the screens that change it. onCreate
 * builds the views and picks the car from the intent extra, falling back to the current car;
 * onStart then calls initMaintenanceInfo, which rebuilds both helpers and every shown value, so
 * changes made in a started screen appear on return. The click listeners share currentCar,
 * nextMaintenance and downloadMaintenanceHelper as set there, and the next-service and schedule
 * buttons turn to downloadMaintenance while no schedule is downloaded. Dialog views are kept in
 * fields because their OK listeners and onActivityResult read them after the dialog is built.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmerex.carkeeper.carinfo.DownloadMaintenanceHelper;
import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.Maintenance;
import com.garmerex.carkeeper.data.MaintenanceHelper;
import com.garmerex.carkeeper.data.Retailer;
import com.garmerex.carkeeper.data.RetailerHelper;
import com.garmerex.carkeeper.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Maintenance overview of one car: the next service, the last maintenance record, the current
 * mileage and the buy date. From here the schedule is downloaded, set by hand or shown as a table,
 * the next service is recorded and a service is booked by phone.
 */
public class MaintenanceActivity extends Activity {

	/**
	 * Read as a long; absent or 0 means no car was passed, and the current car is used.
	 */
	public static final String CAR_ID_INTENT_EXTRA_NAME = "com.garmerex.carkeeper.MaintenanceActivity.CarId";
	/**
	 * Identifies the RetailerActivity result in onActivityResult.
	 */
	private static final int RETAILER_REQUEST_CODE = 1;

	private TextView carNameTextView;
	private TextView nextServiceTextView;
	private Button reservationButton;
	private KeyValueButton nextMaintenanceButton;
	private KeyValueButton lastMaintenanceButton;
	private KeyValueButton carNameButton;
	private KeyValueButton currentMileageButton;
	private KeyValueButton buyDateButton;
	private Button recordButton;
	private Button setMaintenanceButton;

	private CarKeeperApplication carApp;
	private CarHelper carHelper;
	private RetailerHelper retailerHelper;
	private ConsumptionHelper consumptionHelper;
	/**
	 * Loaded once in onCreate; onRestart tests currentCar against this list.
	 */
	private List<Car> cars;
	private Car currentCar;
	private MaintenanceHelper maintenanceHelper;
	private DownloadMaintenanceHelper downloadMaintenanceHelper;
	/**
	 * Set by initMaintenanceInfo and null when the schedule gives no next service; the
	 * next-maintenance listener reads it to choose between a message and the items screen.
	 */
	private Maintenance nextMaintenance;
	/**
	 * Created only when the download is confirmed and dismissed by the success callback.
	 */
	private ProgressDialog downloadingDialog;
	/**
	 * Appended straight after each mileage number, with no space in between.
	 */
	private String mileageUnit;

	// views of the latest mileage and phone dialogs, read by their OK listeners
	private EditText mileageEditText;
	private EditText phoneEditText;
	/**
	 * Button of the phone dialog, relabelled by onActivityResult when a retailer comes back.
	 */
	private Button retailerButton;
	/**
	 * Starts as the car's retailer in showInputPhoneDialog and is replaced by the RetailerActivity
	 * result, which may be null; the dialog's OK listener stores the phone number on it.
	 */
	private Retailer retailer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView calls setContentView, so the views exist before onStart fills them.
		initView();

		carApp = (CarKeeperApplication) getApplication();
		carHelper = carApp.getCarHelper();
		retailerHelper = carApp.getRetailerHelper();
		consumptionHelper = carApp.getConsumptionHelper();
		mileageUnit = getResources().getString(R.string.maintenance_mileage_unit);

		cars = carHelper.getCars();
		// MaintenanceConsumptionActivity passes the car that lacks a schedule; the maintenance tab
		// passes nothing and the current car is shown.
		long carId = getIntent().getLongExtra(CAR_ID_INTENT_EXTRA_NAME, 0);
		// When getCarById finds no car, currentCar stays null and the fallback below applies.
		if (carId > 0) {
			currentCar = carHelper.getCarById(carId);
		}
		if (currentCar == null) {
			currentCar = Utitily.getCurrentCar(carApp);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// the car may have been deleted meanwhile
		if (!cars.contains(currentCar)) {
			// The fallback is the default car, not the current car as in onCreate.
			currentCar = carHelper.getDefaultCar();
		}
	}

	/**
	 * The screens started from here return no result, so the overview is rebuilt on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// onStart follows both onCreate and onRestart, so a car swapped in onRestart is the one
		// shown.
		initMaintenanceInfo();
	}

	private void initView() {
		setContentView(R.layout.maintenance);
		carNameTextView = (TextView) findViewById(R.id.car_name_text_view);
		nextServiceTextView = (TextView) findViewById(R.id.next_service_text_view);
		reservationButton = (Button) findViewById(R.id.reservation_button);
		nextMaintenanceButton = (KeyValueButton) findViewById(R.id.next_maintenance_button);
		lastMaintenanceButton = (KeyValueButton) findViewById(R.id.last_maintenance_button);
		carNameButton = (KeyValueButton) findViewById(R.id.car_name_button);
		currentMileageButton = (KeyValueButton) findViewById(R.id.current_mileage_button);
		buyDateButton = (KeyValueButton) findViewById(R.id.buy_date_button);
		recordButton = (Button) findViewById(R.id.record_button);
		setMaintenanceButton = (Button) findViewById(R.id.set_maintenance_button);

		reservationButton.setOnClickListener(new ReservationButtonClickListener());
		nextMaintenanceButton.setOnClickListener(new NextMaintenanceButtonClickListener());
		carNameButton.setOnClickListener(new EditCarClickListener());
		currentMileageButton.setOnClickListener(new CurrentMileageButtonClickListener());
		buyDateButton.setOnClickListener(new EditCarClickListener());
		recordButton.setOnClickListener(new RecordButtonClickListener());
		setMaintenanceButton.setOnClickListener(new SetMaintenanceButtonClickListener());
	}

	/**
	 * Reads the schedule, the mileage and the last record of the car again and shows them.
	 */
	private void initMaintenanceInfo() {
		// Rebuilt on each call because currentCar may have been swapped or edited since the last
		// one.
		maintenanceHelper = new MaintenanceHelper(currentCar);
		downloadMaintenanceHelper = new DownloadMaintenanceHelper(this, currentCar);
		nextMaintenance = maintenanceHelper.getNextMaintenance();
		Maintenance lastMaintenance = consumptionHelper.getLastMaintenanceRecord(currentCar);

		carNameTextView.setText(currentCar.getName());

		// Checked in order: an incomplete car first, then a missing schedule, then an unknown next
		// service, and only then the formatted text.
		if (!currentCar.isSelectedCar() || !currentCar.isBuyDateValid()) {
			nextServiceTextView.setText(R.string.maintenance_car_information_not_Complete);
		} else if (!downloadMaintenanceHelper.hasDownloadedMaintenanceInfo()) {
			nextServiceTextView.setText(R.string.maintenance_info_missing);
		} else if (nextMaintenance == null) {
			nextServiceTextView.setText(R.string.maintenance_next_service_info_unknown);
		} else {
			// {0} is the mileage (the text carries its unit), {1} the date.
			String nextInfo = getResources().getString(R.string.maintenance_next_service_info);
			// With a mileage of 5000, "{0}" becomes "5000", and "{1}" becomes the date as
			// DateUtils formats it.
			nextInfo = nextInfo.replace("{0}", String.valueOf(nextMaintenance.getMileage()));
			nextInfo = nextInfo.replace("{1}", DateUtils.dateToString(nextMaintenance.getOccur(), getResources()));
			nextServiceTextView.setText(nextInfo);
		}

		if (nextMaintenance != null) {
			// Item names are joined with single spaces and no trailing one; with two items, the
			// space is added only after index 0.
			String itemString = "";
			List<String> items = nextMaintenance.getItems();
			for (int i = 0; i < items.size(); i ++) {
				// MaintenanceUtils maps each item key to a string resource id.
				itemString += getResources().getString(MaintenanceUtils.getMaintenanceItemName(items.get(i)));
				if (i < items.size() - 1) {
					itemString += " ";
				}
			}
			// Reads as mileage plus unit, date, then the item names, separated by spaces.
			nextMaintenanceButton.setValue(nextMaintenance.getMileage() + mileageUnit + " "
					+ DateUtils.dateToString(nextMaintenance.getOccur(), getResources()) + " " + itemString);
		} else {
			nextMaintenanceButton.setValue("");
		}

		// The last record comes from the consumption records, not from the schedule.
		if (lastMaintenance != null) {
			lastMaintenanceButton.setValue(DateUtils.dateToString(lastMaintenance.getOccur(), getResources()) + " "
					+ lastMaintenance.getMileage() + mileageUnit);
		} else {
			lastMaintenanceButton.setValue(R.string.maintenance_no_record);
		}

		// A car chosen from the catalogue shows brand, series and style; otherwise the typed name
		// is shown.
		if (currentCar.isSelectedCar()) {
			carNameButton.setValue(currentCar.getBrand() + " " + currentCar.getSeries() + " " + currentCar.getStyle());
		} else {
			carNameButton.setValue(currentCar.getName());
		}

		// Comes from the helper built from currentCar above, so it reflects a mileage just entered
		// in the dialog.
		currentMileageButton.setValue(maintenanceHelper.getCurrentMileage() + mileageUnit);

		if (currentCar.isBuyDateValid()) {
			buyDateButton.setValue(DateUtils.dateToString(currentCar.getBuyDate(), getResources()));
		} else {
			buyDateButton.setValue("");
		}
	}

	/**
	 * Opens the items of the next service; Done there records it in MaintenanceConsumptionActivity.
	 * Without a schedule the download is offered instead.
	 */
	private class NextMaintenanceButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!downloadMaintenanceHelper.hasDownloadedMaintenanceInfo()) {
				downloadMaintenance();
			} else if (nextMaintenance == null) {
				// Here the schedule exists, but no next service could be taken from it.
				new MessageBox(getApplicationContext(), R.string.maintenance_fail_get_next_info, MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert).show();
			} else {
				Intent intent = new Intent(MaintenanceActivity.this, MaintenanceItemsActivity.class);
				intent.putExtra(MaintenanceItemsActivity.CAR_ID_INTENT_EXTRA_NAME, currentCar.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * The schedule table needs a schedule; without one the download is offered instead.
	 */
	private class RecordButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!downloadMaintenanceHelper.hasDownloadedMaintenanceInfo()) {
				downloadMaintenance();
			} else {
				Intent intent = new Intent(MaintenanceActivity.this, MaintenanceRecordActivity.class);
				intent.putExtra(MaintenanceRecordActivity.SELECT_CAR_ID_INTENT_EXTRA_NAME, currentCar.getId());
				startActivity(intent);
			}
		}
	}

	private class SetMaintenanceButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens without any schedule check, since this is where the schedule is set by hand.
			Intent intent = new Intent(MaintenanceActivity.this, SetMaintenanceInfoActivity.class);
			intent.putExtra(SetMaintenanceInfoActivity.SELECT_CAR_ID_INTENT_EXTRA_NAME, currentCar.getId());
			startActivity(intent);
		}
	}

	private class EditCarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			editCar();
		}
	}

	private void editCar() {
		// Shared by the car-name and buy-date buttons and by the OK button of showEditCarDialog.
		Intent intent = new Intent(MaintenanceActivity.this, EditCarActivity.class);
		intent.putExtra(EditCarActivity.SELECT_CAR_ID_INTENT_EXTRA_NAME, currentCar.getId());
		startActivity(intent);
	}

	private class CurrentMileageButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new view is built for each dialog, and the field is repointed so the OK listener
			// reads this dialog's text.
			View view = LayoutInflater.from(MaintenanceActivity.this).inflate(R.layout.input_mileage, null);
			mileageEditText = (EditText) view.findViewById(R.id.input_mileage_edit_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(MaintenanceActivity.this);
			builder.setTitle(R.string.maintenance_input_mileage_dialog_title);
			builder.setView(view);
			builder.setPositiveButton(R.string.maintenance_input_mileage_dialog_ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Blank or whitespace-only input shows a message and leaves the car unchanged.
					if (mileageEditText.getText().toString().trim().length() == 0) {
						new MessageBox(getApplicationContext(), R.string.maintenance_input_mileage_empty, MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_alert).show();
						return;
					}
					// The trimmed text is parsed, so " 12000 " gives 12000.
					int mileage = Integer.valueOf(mileageEditText.getText().toString().trim());
					// The mileage counts from today; the current mileage is projected from here.
					currentCar.setTotalMileage(mileage);
					currentCar.setTotalMileageRecordTime(new Date());
					// Stores the car, then initMaintenanceInfo rebuilds the helpers from it so the
					// new mileage shows at once.
					carHelper.updateCar(currentCar);
					initMaintenanceInfo();
				}
			});
			builder.setNegativeButton(R.string.maintenance_input_mileage_dialog_ocancel_button, null);
			builder.show();
		}
	}

	/**
	 * Dials the car's retailer when its phone number is known; otherwise asks for the retailer
	 * and the number first.
	 */
	private class ReservationButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String phone = null;
			if (currentCar.getRetailer() != null) {
				// The phone number is the retailer's TELEPHONE attribute, cast to String.
				phone = (String) currentCar.getRetailer().getAttribute(Retailer.TELEPHONE);
			}
			// TextUtils.isEmpty is true for both null and "", so a retailer without a number also
			// leads to the dialog.
			if (!TextUtils.isEmpty(phone)) {
				dial(phone);
			} else {
				showInputPhoneDialog();
			}
		}
	}

	private void showInputPhoneDialog() {
		// Kept in the field so that a retailer picked in RetailerActivity can replace it while the
		// dialog is open.
		retailer = currentCar.getRetailer();
		View view = LayoutInflater.from(MaintenanceActivity.this).inflate(R.layout.input_reservation_phone_number, null);
		retailerButton = (Button) view.findViewById(R.id.input_retailer_button);
		phoneEditText = (EditText) view.findViewById(R.id.input_phone_edit_text);
		if (retailer != null) {
			retailerButton.setText(retailer.getName());
		} else {
			retailerButton.setText(R.string.retailer_value_hint);
		}
		retailerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MaintenanceActivity.this, RetailerActivity.class);
				// The pick comes back through onActivityResult, which updates the retailer field
				// and this button.
				startActivityForResult(intent, RETAILER_REQUEST_CODE);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.maintenance_input_reservation_phone_dialog_title);
		builder.setView(view);
		builder.setPositiveButton(R.string.maintenance_call, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Read when OK is pressed; an empty number is still passed to dial.
				String phone = phoneEditText.getText().toString().trim();
				// The number is kept on the retailer, so the next booking dials at once.
				if (retailer != null) {
					retailer.setAttribute(Retailer.TELEPHONE, phone);
					currentCar.setRetailer(retailer);
					// updateCar inserts a new retailer but does not rewrite a stored one.
					carHelper.updateCar(currentCar);
					// An id above 0 marks a retailer that is already stored, and only that one
					// needs this explicit update.
					if (retailer.getId() > 0) {
						retailerHelper.updateRetailer(retailer);
					}
				}
				// With no retailer, the number is dialed but kept nowhere.
				dial(phone);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	private void dial(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK without a retailer (empty name) leaves the dialog without one.
		if (requestCode == RETAILER_REQUEST_CODE && resultCode == RESULT_OK) {
			// Replaces the retailer that the phone dialog's OK listener will save the number on.
			retailer = (Retailer) data.getSerializableExtra(RetailerActivity.RETAILER_INTENT_EXTRA_NAME);
			if (retailer != null) {
				retailerButton.setText(retailer.getName());
			} else {
				retailerButton.setText(R.string.retailer_value_hint);
			}
		}
	}

	/**
	 * The checks run in order: car details complete, then a bound server id, then network. Only
	 * the last path offers the download.
	 */
	private void downloadMaintenance() {
		ConnectionUtils connection = new ConnectionUtils(this);
		if (!currentCar.isSelectedCar() || !currentCar.isBuyDateValid()) {
			showEditCarDialog(R.string.maintenance_finish_car_info_dialog_message,
					R.string.maintenance_finish_car_info_dialog_ok_button,
					R.string.maintenance_finish_car_info_dialog_ocancel_button);
		} else if (currentCar.getBoundServerId() == 0) {
			// The car is complete but has no server id bound, so the user is asked to sync it
			// through the edit screen.
			showEditCarDialog(R.string.maintenance_sync_car_info_dialog_message,
					R.string.maintenance_sync_car_info_dialog_ok_button,
					R.string.maintenance_sync_car_info_dialog_ocancel_button);
		} else if (!connection.isNetworkAvailable()) {
			// With no network, the connection settings dialog is offered instead of the download.
			connection.showSettingDialog();
		} else {
			showDownloadMaintenanceDialog();
		}
	}

	/**
	 * Asks to complete the car first; OK opens the car in EditCarActivity.
	 */
	private void showEditCarDialog(int messageId, int okId, int cancelId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(currentCar.getName());
		builder.setMessage(messageId);
		builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editCar();
			}
		});
		builder.setNegativeButton(cancelId, null);
		builder.show();
	}

	private void showDownloadMaintenanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(currentCar.getName());
		builder.setMessage(R.string.maintenance_download_dialog_message);
		builder.setPositiveButton(R.string.maintenance_download_dialog_ok_button, new DialogInterface.OnClickListener() {
			DownloadCallBack.FinishCallBack callBack = new DownloadCallBack.FinishCallBack() {

				// Runs only after a successful download. The helper sets the schedule on the car in
				// memory, so it is stored here.
				public void execute(Object obj) {
					carHelper.updateCar(currentCar);
					// onClick creates downloadingDialog before it starts the download, so the
					// field is set by the time this runs.
					downloadingDialog.dismiss();
					new MessageBox(getApplicationContext(), R.string.maintenance_info_downloaded, MessageBox.DURATION_SHORT).show();
					// Refreshes the overview so the new schedule and next service show.
					initMaintenanceInfo();
				}
			};

			public void onClick(DialogInterface dialog, int which) {
				downloadingDialog = new ProgressDialog(MaintenanceActivity.this);
				downloadingDialog.setMessage(getString(R.string.downloading_maintenance_title));
				downloadingDialog.setIndeterminate(true);
				// Cancelling only closes the progress dialog; nothing here stops the download.
				downloadingDialog.setCancelable(true);
				downloadingDialog.show();
				downloadMaintenanceHelper.downloadMaintenance(callBack);
			}
		});
		builder.setNegativeButton(R.string.maintenance_download_dialog_ocancel_button, null);
		builder.show();
	}
}
