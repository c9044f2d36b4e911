/*
 * Shows a chart of the current car's consumption over a date range held by the application object,
 * and lets the user step that range backward or forward, switch between pie and bar charts, or
 * open a range picker. onCreate looks up the views, the helper, the car and the saved chart type.
 * loadDateRangeView then copies the range from the application into the fields, labels it, and
 * enables each arrow only when records exist beyond that edge. initChart rebuilds the chart for
 * the range. The arrow listeners shift the fields, store them back in the application and repeat
 * both steps, and a successful return from the range picker repeats them too.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.chart.ChartView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SummaryActivity extends Activity {

	/**
	 * Matched in onActivityResult to recognise the return from the range picker that
	 * RangeButtonClickListener starts.
	 */
	private static final int REQUEST_CODE = 1;
	private ConsumptionHelper consumptionHelper;
	private Car currentCar;
	private CarKeeperApplication carApp;
	private DetailSummaryChart chartHelper;
	/**
	 * Copied from carApp by loadDateRangeView; the arrow listeners store their shifted values back
	 * into carApp before reloading, because the reload rereads carApp.
	 */
	private Date currentStartDate;
	private Date currentEndDate;
	/**
	 * Read from the saved config at startup; ChartButtonClickListener flips it and writes it back
	 * to the config.
	 */
	private boolean isPieChart;
	private ChartView chartView;
	private ImageButton lastMonthButton;
	private ImageButton nextMonthButton;
	private TextView currentDateView;
	private Button pieChartButton;
	private Button barChartButton;
	private Button rangeButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, since switchChartButton and loadDateRangeView use the views it looks up.
		initView();
		carApp = (CarKeeperApplication) getApplication();
		consumptionHelper = carApp.getConsumptionHelper();
		currentCar = Utitily.getCurrentCar(carApp);
		isPieChart = carApp.getConfig().isPieChart();
		switchChartButton(isPieChart);
		loadDateRangeView();
		initChart();
	}

	private String dateToString(Date date) {
		String formatString = getResources().getString(R.string.format_date);
		// The pattern comes from a string resource, so the label format follows whichever resource
		// set is active.
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first back press finishes the activity; repeats from a held key go to
			// super, and this branch reports the event as not handled.
			finish();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the range picker returns RESULT_OK; a cancelled pick leaves the range
		// and chart as they were.
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			loadDateRangeView();
			initChart();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Date offsetMonth(Date date, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day to the target month, e.g. 31 Jan plus one month gives 28 Feb
		// (29 in a leap year).
		cal.add(Calendar.MONTH, offset);
		return cal.getTime();
	}

	private Date offsetDay(Date date, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return cal.getTime();
	}

	/**
	 * Number of days in the date's month, e.g. 30 for any day in April.
	 */
	private int getLastDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	// Any mode without a case below, MONTH included, moves by one month
	private class NextMonthButtonClickListnener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// WEEK moves both ends by 7 days, SEASON by 3 months and YEAR by 12. Month moves then
			// push the end to its month's last day, because clamping can leave it short, e.g. 30
			// Apr plus one month is 30 May, which becomes 31 May.
			switch(carApp.getSwitchMode()) {
			case RangeSwitchMode.WEEK:
				currentStartDate = offsetDay(currentStartDate,7);
				currentEndDate = offsetDay(currentEndDate, 7);
				break;
			// The next range starts the day after the current end. If that day is still in the
			// same month (end 15 Mar, start 16 Mar), the range runs to 31 Mar. Otherwise (end 31
			// Mar) it covers all of the next month, 1 Apr to 30 Apr.
			case RangeSwitchMode.CUSTOM:
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(currentEndDate);
				int endMonth = calendar.get(Calendar.MONTH);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int nextDayMonth = calendar.get(Calendar.MONTH);
				if(endMonth == nextDayMonth) {
					currentStartDate = calendar.getTime();
					// Changes the existing end Date object in place rather than replacing it.
					currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				} else {
					// offsetMonth returns a new Date, so setDate(1) changes only the new start.
					currentStartDate = offsetMonth(currentEndDate,1);
					currentStartDate.setDate(1);
					currentEndDate = offsetMonth(currentEndDate, 1);
					currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				}
				break;
			case RangeSwitchMode.SEASON:
				currentStartDate = offsetMonth(currentStartDate,3);
				currentEndDate = offsetMonth(currentEndDate, 3);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			case RangeSwitchMode.YEAR:
				currentStartDate = offsetMonth(currentStartDate,12);
				currentEndDate = offsetMonth(currentEndDate, 12);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			default:
				currentStartDate = offsetMonth(currentStartDate,1);
				currentEndDate = offsetMonth(currentEndDate, 1);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			}
			// Stored before loadDateRangeView, which reads the range from carApp; without this the
			// shift would be lost.
			carApp.setStartDate(currentStartDate);
			carApp.setEndDate(currentEndDate);
			loadDateRangeView();
			initChart();
		}

	}

	private class LastMonthButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(carApp.getSwitchMode()) {
			case RangeSwitchMode.WEEK:
				currentStartDate = offsetDay(currentStartDate, -7);
				currentEndDate = offsetDay(currentEndDate, -7);
				break;
			// The previous range ends the day before the current start. If that day is in the same
			// month (start 16 Mar, end 15 Mar), the range becomes 1 Mar to 15 Mar, with the start
			// changed in place. Otherwise (start 1 Mar) it covers all of the previous month, e.g.
			// 1 Feb to 28 or 29 Feb.
			case RangeSwitchMode.CUSTOM:
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(currentStartDate);
				int startMonth = calendar.get(Calendar.MONTH);
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				int previousDayMonth = calendar.get(Calendar.MONTH);
				if(startMonth == previousDayMonth) {
					currentStartDate.setDate(1);
					currentEndDate = calendar.getTime();
				} else {
					currentStartDate = offsetMonth(currentStartDate,-1);
					currentStartDate.setDate(1);
					currentEndDate = offsetMonth(currentEndDate, -1);
					currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				}
				break;
			case RangeSwitchMode.SEASON:
				currentStartDate = offsetMonth(currentStartDate,-3);
				currentEndDate = offsetMonth(currentEndDate, -3);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			case RangeSwitchMode.YEAR:
				currentStartDate = offsetMonth(currentStartDate,-12);
				currentEndDate = offsetMonth(currentEndDate, -12);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			default:
				currentStartDate = offsetMonth(currentStartDate,-1);
				currentEndDate = offsetMonth(currentEndDate, -1);
				currentEndDate.setDate(getLastDayOfMonth(currentEndDate));
				break;
			}
			carApp.setStartDate(currentStartDate);
			carApp.setEndDate(currentEndDate);
			loadDateRangeView();
			initChart();
		}

	}

	private void initView() {
		setContentView(R.layout.summary);
		chartView = (ChartView) findViewById(R.id.detail_summary_chart);
		lastMonthButton = (ImageButton) findViewById(R.id.last_month_button);
		nextMonthButton = (ImageButton) findViewById(R.id.next_month_button);
		currentDateView = (TextView) findViewById(R.id.current_date_view);
		pieChartButton = (Button) findViewById(R.id.pie_chart_button);
		barChartButton = (Button) findViewById(R.id.bar_chart_button);
		rangeButton = (Button) findViewById(R.id.range_button);

		lastMonthButton.setOnClickListener(new LastMonthButtonClickListener());
		nextMonthButton.setOnClickListener(new NextMonthButtonClickListnener());
		// Tapping the date label opens the range picker, the same as rangeButton.
		currentDateView.setOnClickListener(new RangeButtonClickListener());
		// Both chart buttons share one toggle; switchChartButton keeps only one of them visible.
		pieChartButton.setOnClickListener(new ChartButtonClickListener());
		barChartButton.setOnClickListener(new ChartButtonClickListener());
		rangeButton.setOnClickListener(new RangeButtonClickListener());
	}

	private void switchChartButton(boolean isPieChart) {
		// Shows the button for the other chart type: while the pie chart is showing, only the bar
		// button is visible, and the reverse.
		pieChartButton.setVisibility(isPieChart ? View.GONE : View.VISIBLE);
		barChartButton.setVisibility(isPieChart ? View.VISIBLE : View.GONE);
	}

	private void loadDateRangeView() {
		currentStartDate = carApp.getStartDate();
		currentEndDate = carApp.getEndDate();
		String dateString = dateToString(currentStartDate);
		dateString += " " + getResources().getString(R.string.detail_date_space) + " ";
		dateString += dateToString(currentEndDate);
		currentDateView.setText(dateString);
		// The arrows are enabled only when records exist before the start or after the end, so
		// stepping stops at the edges of the data.
		boolean hasRecordBefore = consumptionHelper.hasRecordBefore(currentCar, currentStartDate);
		lastMonthButton.setEnabled(hasRecordBefore);
		boolean hasRecordAfter = consumptionHelper.hasRecordAfter(currentCar, currentEndDate);
		nextMonthButton.setEnabled(hasRecordAfter);
	}

	private void initChart() {
		Resources res = getResources();
		// A new chart helper is built on every call, replacing the one the toggle listener uses.
		chartHelper = new DetailSummaryChart(this);
		chartHelper.setColors(new int[]{res.getColor(R.color.chart_1),res.getColor(R.color.chart_2),
				res.getColor(R.color.chart_3),res.getColor(R.color.chart_4),res.getColor(R.color.chart_5),
				res.getColor(R.color.chart_6),res.getColor(R.color.chart_7),res.getColor(R.color.chart_8),
				res.getColor(R.color.chart_9),res.getColor(R.color.chart_10),res.getColor(R.color.chart_12)});
		ConsumptionHelper consumptionHelper = carApp.getConsumptionHelper();
		// Reads the range from carApp, which holds the same values that loadDateRangeView just
		// copied into the fields.
		chartHelper.setData(consumptionHelper.getConsumptionByDate(currentCar, carApp.getStartDate(), carApp.getEndDate()));
		chartHelper.setPieChart(isPieChart);
		chartHelper.setChart(chartView);
	}

	private class ChartButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reuses the existing helper and its data; only the chart type changes, and nothing is
			// queried again.
			isPieChart = !isPieChart;
			carApp.getConfig().setPieChart(isPieChart);
			chartHelper.setPieChart(isPieChart);
			chartHelper.setChart(chartView);
			switchChartButton(isPieChart);
		}

	}

	private class RangeButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SummaryActivity.this, RangeActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}

	}

}
