/*
 * Lets the user choose a reporting date range, either from a spinner of preset periods or by
 * editing start and end dates with an inline date picker, and hands the result to the shared
 * application object. The spinner listener computes startDate and endDate for each entry and
 * writes them into the two text fields. Touching a text field switches the spinner to Custom,
 * shows the picker and routes picker changes into the touched field. Saving checks that the end is
 * not before the start, maps the spinner position to a RangeSwitchMode value, and stores the mode
 * and both dates on the application before finishing with RESULT_OK.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.garmerex.carkeeper.data.Car;
import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.ConsumptionHelper;
import com.garmerex.carkeeper.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RangeActivity extends Activity {
    // Private field
    private CarKeeperApplication carApp;
    /**
     * Source of the first and last consumption records used by the Overall entry; set in onCreate
     * together with currentCar.
     */
    private ConsumptionHelper consumptionHelper;
    private Car currentCar;
    
    // Private views
    private Spinner quickSelectDateSpinner;
    private EditText startDateEditText;
    private EditText endDateEditText;
    /**
     * Hidden by each preset entry and shown only after a date field is touched.
     */
    private DatePicker rangeDatePicker;
    private Button saveButton;
    private Button cancelButton;

    // Other property field
    private View editTextView;
    /**
     * The spinner listener assigns both dates for every entry except a hand-edited Custom range,
     * where the current values are kept; the touch and save handlers read them, so both must be
     * non-null by then.
     */
    private Date startDate;
    private Date endDate;
    /**
     * True between a touch on a date field and the next spinner callback; it tells the Custom
     * entry to keep the hand-edited dates instead of reloading them from the application.
     */
    private boolean isCustomEdited;

    /**
     * Order matters: the listener registered in initView reads carApp for the Custom entry, so
     * carApp must be set before the selection is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        this.carApp = (CarKeeperApplication) this.getApplication();
        this.consumptionHelper = this.carApp.getConsumptionHelper();
        this.currentCar = Utitily.getCurrentCar(carApp);
        // Position 8 is the Custom entry, so selecting it makes the spinner listener load
        // startDate and endDate from the range last saved on carApp.
        this.quickSelectDateSpinner.setSelection(8, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no repeat finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED and nothing is stored; repeated key events go to the default handling.
        boolean isKeyDown;

        // Event callback when "Back" key pushed. 
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            isKeyDown = false;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }

        return isKeyDown;
    }

    /**
     * Initial view, object and event fo current page.
     */
    private void initView() {
        // Bind content view
        this.setContentView(R.layout.range);

        // Bind view
        this.quickSelectDateSpinner = (Spinner) this.findViewById(R.id.quick_select_date_spinner);
        this.startDateEditText = (EditText) this.findViewById(R.id.start_date_edit_text);
        this.endDateEditText = (EditText) this.findViewById(R.id.end_date_edit_text);
        this.rangeDatePicker = (DatePicker) this.findViewById(R.id.range_date_picker);
        this.saveButton = (Button) this.findViewById(R.id.save_button);
        this.cancelButton = (Button) this.findViewById(R.id.cancel_button);

        // Bind spinner content
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this.getApplicationContext(), 
                R.array.quick_select_date_range, 
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.quickSelectDateSpinner.setAdapter(adapter);
        this.quickSelectDateSpinner.setPromptId(R.string.quick_select_date_prompt);

        // Register event
        this.quickSelectDateSpinner.setOnItemSelectedListener(new QuickSelectDateSpinnerOnItemSelectedListener());
        // Both fields share one listener class; the touched view, kept in editTextView, tells them
        // apart later.
        this.startDateEditText.setOnTouchListener(new CustomSelectDate());
        this.endDateEditText.setOnTouchListener(new CustomSelectDate());
        this.saveButton.setOnClickListener(new ButtonClickListener());
        this.cancelButton.setOnClickListener(new ButtonClickListener());

        // Little tricky
        this.startDateEditText.clearFocus();
    }

    /**
     * Calendar view touch listener.
     */
    private class CustomSelectDate implements View.OnTouchListener {
        /**
         * Switches to Custom mode and opens the picker on the touched field's current date.
         */
        public boolean onTouch(View v, MotionEvent event) {
            // Set before the selection change so the Custom branch of the spinner listener keeps
            // startDate and endDate instead of reloading them from carApp.
            isCustomEdited = true;
            quickSelectDateSpinner.setSelection(8, true);
            // TYPE_NULL keeps the soft keyboard from opening, so the dates change only through the
            // picker.
            endDateEditText.setInputType(InputType.TYPE_NULL);
            startDateEditText.setInputType(InputType.TYPE_NULL);
            rangeDatePicker.setVisibility(View.VISIBLE);
            // Remembered so onDateChangedListener knows which of the two dates to update.
            editTextView = v;

            // Relies on startDate and endDate already being set by the spinner listener; Calendar
            // MONTH is zero-based, which is what DatePicker.init expects.
            GregorianCalendar cal = new GregorianCalendar();

            if (editTextView.equals(startDateEditText)) {
                cal.setTime(startDate);
            } else {
                cal.setTime(endDate);
            }

            int y = cal.get(GregorianCalendar.YEAR);
            int m = cal.get(GregorianCalendar.MONTH);
            int d = cal.get(GregorianCalendar.DAY_OF_MONTH);

            // init both moves the picker to the date and attaches the listener, so later picker
            // changes are routed to editTextView.
            rangeDatePicker.init(y, m, d, onDateChangedListener);

            // Returning false lets the EditText still handle the touch itself, for example to take
            // focus.
            return false;
        }
    };

    /**
     * DatePicker change listener.
     */
    DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
        // Rebuilds the chosen date at local midnight and writes it to the field touched last;
        // editTextView is set before init attaches this listener, so it is never null here.
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            if (editTextView.equals(startDateEditText)) {
                startDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                startDateEditText.setText(DateUtils.dateToString(startDate, getResources()));
            } else {
                endDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                endDateEditText.setText(DateUtils.dateToString(endDate, getResources()));
            }
        }
    };

    /**
     * Button click listener.
     */
    private class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.equals(saveButton)) {
                this.onOK();
            } else if (v.equals(cancelButton)) {
                this.onCanceled();
            }
        }

        /**
         * Equal start and end dates pass because before is strict; an end earlier than the start
         * shows a short alert and keeps the page open.
         */
        private void onOK() {
            // Date verify
            if (endDate.before(startDate)) {
                // End date before start date
                MessageBox messageBox = new MessageBox(getApplicationContext(), 
                        R.string.range_date_error, 
                        MessageBox.DURATION_SHORT, 
                        android.R.drawable.ic_dialog_alert);
                messageBox.show();
            } else {
                // Save data
                int switchMode;
                // Maps the spinner position to the coarse mode stored on the application, for
                // example position 5 (Last season) gives SEASON. Custom and Overall both become
                // CUSTOM, and This month, Last month and any other position fall to MONTH.
                switch (quickSelectDateSpinner.getSelectedItemPosition()) {
                case 0: // This week
                    // No break
                case 1: // Last week
                    switchMode = RangeSwitchMode.WEEK;
                    break;
                case 4: // This season
                    // No break
                case 5: // Last season
                    switchMode = RangeSwitchMode.SEASON;
                    break;
                case 6: // This year
                    // No break
                case 7: // Last year
                    switchMode = RangeSwitchMode.YEAR;
                    break;
                case 8: // Custom
                    // No break
                case 9: // Overall
                    switchMode = RangeSwitchMode.CUSTOM;
                    break;
                case 2: // This month
                    // No break 
                case 3: // Last month
                    // No break
                default:
                    switchMode = RangeSwitchMode.MONTH;
                    break;
                }
                // Mode and both dates are stored before finish so the caller can read them from
                // carApp when it receives RESULT_OK.
                carApp.setSwitchMode(switchMode);
                carApp.setStartDate(startDate);
                carApp.setEndDate(endDate);

                // Back to previous page (accept)
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        private void onCanceled() {
            // Back to previous page (cancel)
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * QuickSelectDateSpinner listener.
     */
    private class QuickSelectDateSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Each preset hides the picker and derives both dates from the current clock; the
         * positions follow the entries named in the case comments.
         */
        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
            // Set values
            switch (position) {
            case 0: {
                // This week
                rangeDatePicker.setVisibility(View.GONE);

                // Weeks start on Sunday: on a Wednesday the offset is 3, so today's midnight minus
                // 3 days gives Sunday, and the end is the following Saturday, both at 00:00.
                int weekFirstDayOffset = this.getWeekFirstDayOffset();
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                // Time fields are zeroed so the week bounds fall at midnight, like the month and
                // year bounds built from GregorianCalendar(y, m, d).
                gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                gregorianCalendar.set(GregorianCalendar.MINUTE, 0);
                gregorianCalendar.set(GregorianCalendar.SECOND, 0);
                gregorianCalendar.set(GregorianCalendar.MILLISECOND, 0);
    
                startDate = this.offsetDay(gregorianCalendar.getTime(), - weekFirstDayOffset);
                endDate = this.offsetDay(startDate, 6);
    
                break;
            }
            case 1: {
                // Last week
                rangeDatePicker.setVisibility(View.GONE);

                int weekFirstDayOffset = this.getWeekFirstDayOffset();
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                gregorianCalendar.set(GregorianCalendar.MINUTE, 0);
                gregorianCalendar.set(GregorianCalendar.SECOND, 0);
                gregorianCalendar.set(GregorianCalendar.MILLISECOND, 0);
    
                // Seven more days back than This week: on a Wednesday the start is ten days
                // earlier, the Sunday before the current week.
                startDate = this.offsetDay(gregorianCalendar.getTime(), - weekFirstDayOffset - 7);
                endDate = this.offsetDay(startDate, 6);
    
                break;
            }
            case 2: {
                // This month
                rangeDatePicker.setVisibility(View.GONE);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                int y = gregorianCalendar.get(GregorianCalendar.YEAR);
                int m = gregorianCalendar.get(GregorianCalendar.MONTH);
    
                startDate = new GregorianCalendar(y, m, 1).getTime();
                // The month's actual length comes from getLastDayOfMonth, for example 29 for
                // February in a leap year and 30 for April.
                endDate = new GregorianCalendar(y, m, this.getLastDayOfMonth(startDate)).getTime();
    
                break;
            }
            case 3: {
                // Last month
                rangeDatePicker.setVisibility(View.GONE);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                // Calendar.add rolls January back to December of the previous year; only the year
                // and month are read afterwards, so any clamping of the day does not matter.
                gregorianCalendar.setTime(this.offsetMonth(gregorianCalendar.getTime(), - 1));
                int y = gregorianCalendar.get(GregorianCalendar.YEAR);
                int m = gregorianCalendar.get(GregorianCalendar.MONTH);
    
                startDate = new GregorianCalendar(y, m, 1).getTime();
                endDate = new GregorianCalendar(y, m, this.getLastDayOfMonth(startDate)).getTime();
    
                break;
            }
            case 4: {
                // This season
                rangeDatePicker.setVisibility(View.GONE);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                int y = gregorianCalendar.get(GregorianCalendar.YEAR);
                int m = gregorianCalendar.get(GregorianCalendar.MONTH);
                // Seasons are calendar quarters over zero-based months; for m = 7 (August) the
                // range is July 1 to September 30. Each end date takes two steps because the first
                // day of the quarter's last month is needed to find that month's length.
                if (m < 3) {
                    startDate = new GregorianCalendar(y, 0, 1).getTime();
                    endDate = new GregorianCalendar(y, 2, 1).getTime();
                    endDate = new GregorianCalendar(y, 2, this.getLastDayOfMonth(endDate)).getTime();
                } else if (m < 6) {
                    startDate = new GregorianCalendar(y, 3, 1).getTime();
                    endDate = new GregorianCalendar(y, 5, 1).getTime();
                    endDate = new GregorianCalendar(y, 5, this.getLastDayOfMonth(endDate)).getTime();
                } else if (m < 9) {
                    startDate = new GregorianCalendar(y, 6, 1).getTime();
                    endDate = new GregorianCalendar(y, 8, 1).getTime();
                    endDate = new GregorianCalendar(y, 8, this.getLastDayOfMonth(endDate)).getTime();
                } else if (m < 12) {
                    startDate = new GregorianCalendar(y, 9, 1).getTime();
                    endDate = new GregorianCalendar(y, 11, 1).getTime();
                    endDate = new GregorianCalendar(y, 11, this.getLastDayOfMonth(endDate)).getTime();
                }
    
                break;
            }
            case 5: {
                // Last season
                rangeDatePicker.setVisibility(View.GONE);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                int y = gregorianCalendar.get(GregorianCalendar.YEAR);
                int m = gregorianCalendar.get(GregorianCalendar.MONTH);
                // Steps back one quarter; from January (m = 0) m becomes 9 and y the previous
                // year, giving October 1 to December 31 of that year.
                m -= 3;
                // First season of the year: last season is in the previous year
                if (m < 0) {
                    m += 12;
                    y -= 1;
                }
                if (m < 3) {
                    startDate = new GregorianCalendar(y, 0, 1).getTime();
                    endDate = new GregorianCalendar(y, 2, 1).getTime();
                    endDate = new GregorianCalendar(y, 2, this.getLastDayOfMonth(endDate)).getTime();
                } else if (m < 6) {
                    startDate = new GregorianCalendar(y, 3, 1).getTime();
                    endDate = new GregorianCalendar(y, 5, 1).getTime();
                    endDate = new GregorianCalendar(y, 5, this.getLastDayOfMonth(endDate)).getTime();
                } else if (m < 9) {
                    startDate = new GregorianCalendar(y, 6, 1).getTime();
                    endDate = new GregorianCalendar(y, 8, 1).getTime();
                    endDate = new GregorianCalendar(y, 8, this.getLastDayOfMonth(endDate)).getTime();
                } else if (m < 12) {
                    startDate = new GregorianCalendar(y, 9, 1).getTime();
                    endDate = new GregorianCalendar(y, 11, 1).getTime();
                    endDate = new GregorianCalendar(y, 11, this.getLastDayOfMonth(endDate)).getTime();
                }
    
                break;
            }
            case 6: {
                // This year
                rangeDatePicker.setVisibility(View.GONE);

                int y = (new GregorianCalendar()).get(GregorianCalendar.YEAR);
                startDate = new GregorianCalendar(y, 0, 1).getTime();
                endDate = new GregorianCalendar(y, 11, 1).getTime();
                endDate = new GregorianCalendar(y, 11, this.getLastDayOfMonth(endDate)).getTime();
    
                break;
            }
            case 7: {
                // Last year
                rangeDatePicker.setVisibility(View.GONE);

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                // Only the resulting year is read from the shifted calendar.
                gregorianCalendar.add(GregorianCalendar.YEAR, -1);
                int y = gregorianCalendar.get(GregorianCalendar.YEAR);
                startDate = new GregorianCalendar(y, 0, 1).getTime();
                endDate = new GregorianCalendar(y, 11, 1).getTime();
                endDate = new GregorianCalendar(y, 11, this.getLastDayOfMonth(endDate)).getTime();
    
                break;
            }
            case 8: {
                // Custom
                if (!isCustomEdited) {
                    rangeDatePicker.setVisibility(View.GONE);

                    // Runs only when no field was just touched: reloads the range saved on the
                    // application, which needs carApp set. After a touch the picker stays visible
                    // and the current dates are kept.
                    startDate = carApp.getStartDate();
                    endDate = carApp.getEndDate();
                }

                break;
            }
            case 9: {
                // Overall
                rangeDatePicker.setVisibility(View.GONE);

                // Needs consumptionHelper and currentCar from onCreate; the range spans the occur
                // dates of the current car's first and last records.
                Consumption firstConsumption = consumptionHelper.getFirstConsumption(currentCar);
                Consumption lastConsumption = consumptionHelper.getLastConsumption(currentCar);

                // If either record is missing, the range falls back to the current month, the same
                // as This month.
                if (null != firstConsumption
                        && null != lastConsumption) {
                    // Records found: span from the first to the last one
                    startDate = firstConsumption.getOccur();
                    endDate = lastConsumption.getOccur();
                } else {
                    // No records: fall back to the current month
                    GregorianCalendar gregorianCalendar = new GregorianCalendar();
                    int y = gregorianCalendar.get(GregorianCalendar.YEAR);
                    int m = gregorianCalendar.get(GregorianCalendar.MONTH);
    
                    startDate = new GregorianCalendar(y, m, 1).getTime();
                    endDate = new GregorianCalendar(y, m, this.getLastDayOfMonth(startDate)). getTime();
                }

                break;
            }
            }
            // Cleared after every selection, so a later spinner choice of Custom reloads the saved
            // range unless a field is touched again first.
            isCustomEdited = false;

            // Set value
            startDateEditText.setText(DateUtils.dateToString(startDate, getResources()));
            // Both text fields are refreshed here, so they show the range that onOK will save.
            endDateEditText.setText(DateUtils.dateToString(endDate, getResources()));
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // No action
        }

        /**
         * Days since the most recent Sunday, 0 on Sunday through 6 on Saturday, because
         * DAY_OF_WEEK counts from SUNDAY = 1.
         */
        private int getWeekFirstDayOffset() {
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            return dayOfWeek - Calendar.SUNDAY;
        }

        /**
         * Adding to DAY_OF_YEAR lets the calendar carry across month and year ends, for example 3
         * days before January 1 is December 29.
         */
        private Date offsetDay(Date date, int offsetDays) {
            Calendar cal = Calendar.getInstance();

            cal.setTime(date); 
            cal.add(Calendar.DAY_OF_YEAR, offsetDays);

            return cal.getTime();
        }

        /**
         * Shifts by whole months through Calendar.add, which carries into the year.
         */
        private Date offsetMonth(Date date, int offsetMonths) {
            Calendar cal = Calendar.getInstance();

            cal.setTime(date); 
            cal.add(Calendar.MONTH, offsetMonths);

            return cal.getTime();
        }

        /**
         * Returns the number of days in the date's month, taken from the actual maximum for that
         * month and year rather than a fixed table.
         */
        private int getLastDayOfMonth(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }
}
