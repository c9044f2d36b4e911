/*
 * Shows one car's expense records for a date range, with buttons and menus to move the range,
 * switch cars and open other screens. onCreate loads the car list and current car from the
 * application object, and onStart calls dataBindToList, which reads the range from the
 * application, queries the records and refreshes the list, date label and arrow buttons. The arrow
 * listeners shift the range by the application's switch mode, store it back on the application and
 * rebind. Taps and long presses on rows open a per-type editor or delete the record.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.CarHelper;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.data.ConsumptionType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DetailActivity extends Activity {

	/**
	 * Request code for the range picker; onActivityResult rebinds only for this code.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Option menu ids start at Menu.FIRST and are matched in onOptionsItemSelected.
	 */
	private static final int MENU_CHANGE_CAR = Menu.FIRST;
	private static final int MENU_SET_CAR = Menu.FIRST + 1;

	private ConsumptionHelper consumptionHelper;
	private CarHelper carHelper;

	private ListView groupList;
	private DetailGroupListAdapter detailGroupListAdapter;
	private Car currentCar;
	private List<Consumption> consumptions;
	private TextView currentDateView;
	private ImageButton lastMonthButton;
	private ImageButton nextMonthButton;
	private Button summaryButton;
	private Button rangeButton;
	private LinearLayout messageLayout;
	private Button addRecordButton;

	/**
	 * Working copy of the shown range; dataBindToList reloads both ends from carApp, so the arrow
	 * listeners must store changes there first.
	 */
	private Date currentStartDate;
	private Date currentEndDate;

	private List<Car> cars;
	private CarKeeperApplication carApp;

	/**
	 * Backed by the same cars list loaded in onCreate, so it must be built after that list is
	 * assigned.
	 */
	private ChangeCareDialogAdapter changeCareDialogAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView runs first because it calls setContentView, which every findViewById needs.
		initView();

		carApp = (CarKeeperApplication) getApplication();
		consumptionHelper = carApp.getConsumptionHelper();
		carHelper = carApp.getCarHelper();

		// Loaded once here; onRestart and the change-car dialog read this same list.
		cars = carHelper.getCars();
		currentCar = Utitily.getCurrentCar(carApp);

		changeCareDialogAdapter = new ChangeCareDialogAdapter();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// check car id list, resolve the problem when car deleted but for the
		// current car.
		if (!cars.contains(currentCar)) {
			// List.contains uses Car.equals, so a current car no longer in the list falls back to
			// the default car before onStart rebinds.
			currentCar = carHelper.getDefaultCar();
		}

	}

	@Override
	protected void onStart() {
		// onStart follows both onCreate and onRestart, so the list is rebuilt on every return to
		// this screen, after any car replacement above.
		super.onStart();

		// init data
		dataBindToList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem changeCarMenuItem = menu.add(Menu.NONE, MENU_CHANGE_CAR,
				Menu.NONE, R.string.change_car);
		changeCarMenuItem.setIcon(R.drawable.menu_switch_car);

		MenuItem addCarMenuItem = menu.add(Menu.NONE, MENU_SET_CAR, Menu.NONE,
				R.string.more_car);
		addCarMenuItem.setIcon(R.drawable.menu_manage_car);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case MENU_CHANGE_CAR:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setAdapter(changeCareDialogAdapter,
					changeCarDialogClickListener);
			alertDialog.setTitle(R.string.change_car_title);
			alertDialog.show();
			break;
		case MENU_SET_CAR:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ManageCarActivity.class);
			startActivity(intent);
			break;
		}
		// Returns the superclass result even after handling one of the two items.
		return super.onOptionsItemSelected(item);

	}

	DialogInterface.OnClickListener changeCarDialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The current car and the stored setting change only for a different id, and only then
			// is the list rebound; picking the checked car again does nothing.
			long oldCarId = currentCar.getId();
			currentCar = (Car) changeCareDialogAdapter.getItem(which);
			if (oldCarId != currentCar.getId()) {
				Utitily.setCurrentCar(carApp, currentCar);
				dataBindToList();
			}
		}

	};

	/**
	 * Passes 0 as the layout resource because getView inflates change_car_list_item itself and
	 * reads rows from cars by position.
	 */
	private class ChangeCareDialogAdapter extends ArrayAdapter<Car> {

		public ChangeCareDialogAdapter() {
			super(getApplicationContext(), 0, cars);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Car car = cars.get(position);

			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.change_car_list_item, null);

			TextView nameTextView = (TextView) view
					.findViewById(R.id.change_car_list_item_name);
			nameTextView.setText(car.getName());

			ImageView checkIcon = (ImageView) view
					.findViewById(R.id.change_car_list_item_icon);
			// Only the current car's row shows the check icon; the others hide it with GONE, so
			// they take no space.
			if (car.equals(currentCar)) {
				checkIcon.setImageResource(R.drawable.list_checked);
			} else {
				checkIcon.setVisibility(View.GONE);
			}

			return view;
		}

	}

	private void dataBindToList() {

		currentStartDate = carApp.getStartDate();
		currentEndDate = carApp.getEndDate();

		consumptions = consumptionHelper.getConsumptionByDate(currentCar,
				currentStartDate, currentEndDate);

		// An empty result hides the list and shows the message layout; otherwise a new adapter is
		// built for the fresh records.
		if (consumptions.size() == 0) {
			groupList.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
		} else {
			messageLayout.setVisibility(View.GONE);
			groupList.setVisibility(View.VISIBLE);
			detailGroupListAdapter = new DetailGroupListAdapter(
					DetailActivity.this, consumptions);
			ArrayAdapter<?> adapter = detailGroupListAdapter
					.getDetailGroupListAdapter();
			groupList.setAdapter(adapter);
		}

		// set date text and buttons
		String dateString = dateToString(currentStartDate);
		dateString += " " + getResources().getString(R.string.detail_date_space)
				+ " ";
		dateString += dateToString(currentEndDate);
		currentDateView.setText(dateString);

		// Each arrow is enabled only if the car has records before the start or after the end, so
		// the user can't move into an empty stretch.
		boolean hasRecordBefore = consumptionHelper.hasRecordBefore(
				currentCar, currentStartDate);
		lastMonthButton.setEnabled(hasRecordBefore);

		boolean hasRecordAfter = consumptionHelper.hasRecordAfter(currentCar,
				currentEndDate);
		nextMonthButton.setEnabled(hasRecordAfter);

	}

	private Date offsetMonth(Date date, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day to the target month's length, e.g. Mar 31 minus one month
		// gives Feb 28 in a common year; callers reset the end day afterwards.
		cal.add(Calendar.MONTH, offset);
		return cal.getTime();
	}

	private Date offsetDay(Date date, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// add also carries into the year, e.g. Dec 29 plus 7 days gives Jan 5 of the next year.
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return cal.getTime();
	}

	private String dateToString(Date date) {
		String formatString = getResources().getString(R.string.format_date);
		// A new formatter for the pattern in the format_date resource is built on each call, using
		// the default locale.
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	private int getLastDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		// start from the first day so a short month is not rolled over
		cal.set(Calendar.DATE, 1);
		// Date.getYear counts from 1900 and Date.getMonth is zero-based like Calendar.MONTH, so
		// Feb 2024 gives year 2024, month 1 and a result of 29.
		cal.set(Calendar.YEAR, date.getYear() + 1900);
		cal.set(Calendar.MONTH, date.getMonth());
		return cal.getActualMaximum(Calendar.DATE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeats from a held key go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			// Only an OK result from the range picker rebinds; a cancelled picker leaves the range
			// as it was.
			if (resultCode == RESULT_OK) {
				dataBindToList();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.detail);
		groupList = (ListView) findViewById(R.id.group_list);
		lastMonthButton = (ImageButton) findViewById(R.id.last_month_button);
		nextMonthButton = (ImageButton) findViewById(R.id.next_month_button);
		summaryButton = (Button) findViewById(R.id.summary_button);
		rangeButton = (Button) findViewById(R.id.range_button);
		addRecordButton = (Button) findViewById(R.id.add_record_button);
		currentDateView = (TextView) findViewById(R.id.current_date_view);
		messageLayout = (LinearLayout) findViewById(R.id.message_layout);

		lastMonthButton.setOnClickListener(new LastMonthButtonClickListener());
		nextMonthButton.setOnClickListener(new NextMonthButtonClickListnener());
		addRecordButton
				.setOnClickListener(new AddRecordButtonClickListener());
		rangeButton.setOnClickListener(new RangeButtonClickListener());
		summaryButton.setOnClickListener(new SummaryButtonClickListener());
		// The date label opens the same range picker as the range button.
		currentDateView.setOnClickListener(new RangeButtonClickListener());

		groupList.setOnItemClickListener(new GrouptItemClickListener());
		groupList
				.setOnItemLongClickListener(new GrouptItemLongClickListener());

	}

	private class GrouptItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		/**
		 * Index of the chosen entry in the detail_dialog_selection array: 0 edits and 1 deletes.
		 */
		private static final int DIALOG_EDIT_ITEM = 0;
		private static final int DIALOG_DELETE_ITEM = 1;
		private AdapterView<?> listView;
		private Object object;

		/**
		 * The pressed item and list view are kept in fields so the edit and delete dialogs, which
		 * fire later, act on the most recently long-pressed row.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long id) {
			this.listView = adapter;
			boolean result = true;
			object = detailGroupListAdapter.getItemByPosition(position);

			// Rows that are not a Consumption return false, so the long press is not consumed and
			// no dialog appears.
			if (object instanceof Consumption) {

				Consumption con = (Consumption) object;

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						DetailActivity.this);
				alertDialog.setTitle(Utitily.getConsumptionName(con.getType()));
				alertDialog.setItems(R.array.detail_dialog_selection,
						AlertDialogClickListener);
				alertDialog.show();
			} else {
				result = false;
			}

			return result;
		}

		DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DIALOG_EDIT_ITEM:
					// Each type opens the editor that a tap on the row opens.
					startEditor((Consumption) object);
					break;
				case DIALOG_DELETE_ITEM:
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							DetailActivity.this);
					alertDialog
							.setTitle(R.string.cansumption_dialog_title);
					alertDialog
							.setIcon(android.R.drawable.ic_dialog_alert);
					alertDialog
							.setMessage(R.string.cansumption_dialog_alert);
					alertDialog
							.setPositiveButton(
									R.string.cansumption_dialog_ok_button,
									DeleteDialogClickListener);
					alertDialog
							.setNegativeButton(
									R.string.cansumption_dialog_cancel_button,
									null);
					alertDialog.show();
					break;
				}
			}

		};

		DialogInterface.OnClickListener DeleteDialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row leaves the on-screen adapter only after the helper reports success; on
				// failure the list is left unchanged.
				boolean isSuccess = consumptionHelper
						.removeConsumption((Consumption) object);
				if (isSuccess) {
					((ArrayAdapter) listView.getAdapter()).remove(object);
					// Deleting the last row switches to the empty-message layout, as
					// dataBindToList does for an empty query.
					if (((ArrayAdapter) listView.getAdapter()).getCount() == 0) {
						groupList.setVisibility(View.GONE);
						messageLayout.setVisibility(View.VISIBLE);
					}
					new MessageBox(
							getApplicationContext(),
							R.string.cansumption_dialog_deleted_success,
							MessageBox.DURATION_SHORT,
							android.R.drawable.ic_dialog_info).show();
				} else {
					new MessageBox(getApplicationContext(),
							R.string.cansumption_dialog_deleted_fail,
							MessageBox.DURATION_SHORT,
							android.R.drawable.ic_dialog_alert).show();
				}
			}

		};

	}

	private class GrouptItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			Object object = detailGroupListAdapter
					.getItemByPosition(position);

			// Only Consumption rows open an editor; other items from getItemByPosition are
			// ignored.
			if ((object) instanceof Consumption) {
				startEditor((Consumption) object);
			}
		}

	}

	/**
	 * Opens the editor of the record's type; a tap on a row and the long-press edit both use it.
	 */
	private void startEditor(Consumption consumption) {
		Intent intent = new Intent();

		// Fuel and generic editors read the record under the key "Consumption", while the
		// maintenance editor uses its own fully qualified key.
		if (consumption.getType() == ConsumptionType.FUEL) {
			intent.setClass(DetailActivity.this,
					FuelConsumptionActivity.class);
			intent.putExtra("Consumption", consumption);
		} else if (consumption.getType() == ConsumptionType.MAINTAINANCE) {
			intent.setClass(DetailActivity.this,
					MaintenanceConsumptionActivity.class);
			intent.putExtra(
					"com.garmerex.carkeeper.MaintenanceConsumptionActivity.Consumption",
					consumption);

		} else {
			intent.setClass(DetailActivity.this,
					ConsumptionActivity.class);
			intent.putExtra("Consumption", consumption);
		}

		startActivity(intent);
	}

	private class LastMonthButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Any mode without a case here, MONTH included, moves by one month.
			switch (carApp.getSwitchMode()) {
			case RangeSwitchMode.WEEK:
				// Week mode moves both ends by 7 days, keeping the range length.
				currentStartDate = offsetDay(currentStartDate, -7);
				currentEndDate = offsetDay(currentEndDate, -7);
				break;
			// Custom mode checks whether the start is the 1st. If the day before it is in the same
			// month, the range becomes the 1st up to that day, e.g. Mar 10–Mar 31 becomes Mar
			// 1–Mar 9. Otherwise it becomes the whole previous month, e.g. Mar 1–Mar 31 becomes
			// Feb 1–Feb 28 in a common year.
			case RangeSwitchMode.CUSTOM:
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(currentStartDate);
				int startMonth = calendar.get(Calendar.MONTH);
				calendar.add(Calendar.DATE, -1);
				int previousDayMonth = calendar.get(Calendar.MONTH);
				if (startMonth == previousDayMonth) {
					currentStartDate.setDate(1);
					currentEndDate = calendar.getTime();
				} else {
					currentStartDate = offsetMonth(currentStartDate, -1);
					currentStartDate.setDate(1);
					currentEndDate = offsetMonth(currentEndDate, -1);
					currentEndDate
							.setDate(getLastDayOfMonth(currentEndDate));
				}
				break;
			case RangeSwitchMode.SEASON:
				// Season and year modes shift both ends, then move the end to its month's last
				// day. Example: Jan 1–Mar 31 back three months becomes Oct 1–Dec 31.
				currentStartDate = offsetMonth(currentStartDate, -3);
				currentEndDate = offsetMonth(currentEndDate, -3);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			case RangeSwitchMode.YEAR:
				currentStartDate = offsetMonth(currentStartDate, -12);
				currentEndDate = offsetMonth(currentEndDate, -12);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			default:
				// For month mode, Mar 1–Mar 31 gives Feb 1 and a clamped Feb 28; the end is then
				// set to Feb's last day, which matters in a leap year or on the way forward.
				currentStartDate = offsetMonth(currentStartDate, -1);
				currentEndDate = offsetMonth(currentEndDate, -1);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));

			}
			// Stored before rebinding, since dataBindToList reads the range back from carApp.
			carApp.setStartDate(currentStartDate);
			carApp.setEndDate(currentEndDate);
			dataBindToList();

		}
	}

	private class NextMonthButtonClickListnener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (carApp.getSwitchMode()) {
			case RangeSwitchMode.WEEK:
				// Week mode moves both ends forward 7 days.
				currentStartDate = offsetDay(currentStartDate, 7);
				currentEndDate = offsetDay(currentEndDate, 7);
				break;
			// Custom mode mirrors the back button. If the day after the end is in the same month,
			// the range becomes that day to the month's end, e.g. Mar 1–Mar 9 becomes Mar 10–Mar
			// 31. Otherwise it becomes the whole next month, e.g. Jan 1–Jan 31 becomes Feb 1–Feb
			// 28, since offsetMonth clamps Jan 31 to Feb 28.
			case RangeSwitchMode.CUSTOM:
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(currentEndDate);
				int endMonth = calendar.get(Calendar.MONTH);
				calendar.add(Calendar.DATE, 1);
				int nextDayMonth = calendar.get(Calendar.MONTH);
				if (endMonth == nextDayMonth) {
					currentStartDate = calendar.getTime();
					currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				} else {
					// The new start is taken from the old end so it lands in the month after the
					// range, then set to the 1st.
					currentStartDate = offsetMonth(currentEndDate, 1);
					currentStartDate.setDate(1);
					currentEndDate = offsetMonth(currentEndDate, 1);
					currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				}
				break;
			case RangeSwitchMode.SEASON:
				// Resetting the end day undoes clamping. Example: Apr 1–Jun 30 plus three months
				// gives Jul 1 and Sep 30, and Jul 1–Sep 30 gives Oct 1 and Dec 30, which is then
				// moved to Dec 31.
				currentStartDate = offsetMonth(currentStartDate, 3);
				currentEndDate = offsetMonth(currentEndDate, 3);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			case RangeSwitchMode.YEAR:
				// Year mode keeps the start's day. Example: an end of Feb 29 2024 moves to Feb 28
				// 2025 and stays there, since that is the month's last day.
				currentStartDate = offsetMonth(currentStartDate, 12);
				currentEndDate = offsetMonth(currentEndDate, 12);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			default:
				currentStartDate = offsetMonth(currentStartDate, 1);
				currentEndDate = offsetMonth(currentEndDate, 1);
				// Month mode: Feb 1–Feb 28 gives Mar 1 and Mar 28, and the end is then moved to
				// Mar 31.
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
			}
			// As with the back button, the range is saved to carApp first because dataBindToList
			// reloads it from there.
			carApp.setStartDate(currentStartDate);
			carApp.setEndDate(currentEndDate);
			dataBindToList();

		}
	}

	private class AddRecordButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Started without a result code; onStart rebinds the list when this screen returns.
			intent.setClass(DetailActivity.this,
					ConsumptionCategoryActivity.class);
			startActivity(intent);

		}

	}

	private class SummaryButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SummaryActivity.class);
			startActivity(intent);

		}

	}

	private class RangeButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DetailActivity.this,
					RangeActivity.class);
			// Started for a result so onActivityResult can rebind when the picker returns OK.
			startActivityForResult(intent, REQUEST_CODE);

		}

	}

}
