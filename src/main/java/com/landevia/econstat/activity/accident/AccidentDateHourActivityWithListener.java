package com.landevia.econstat.activity.accident;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.landevia.econstat.R;

import android.icu.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import unnamed.DisplayPresets;
import unnamed.ReportSession;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Date and time step. The default is the session's last update time, replaced by any date already
 * in the form data. A moment later than the last update is rejected on Next.
 */
public class AccidentDateHourActivityWithListener extends AbstractAccidentActivityWithListener implements View.OnClickListener {

    // Variables
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat hourFormat;

    // UI Elements
    private EditText dateInput;
    private EditText hourInput;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setAnalyticsName(getString(R.string.google_analytics_screen_name_date_hour));

        setContentView(R.layout.activity_accident_date_hour);

        // UI Elements
        dateInput = (EditText) findViewById(R.id.et_accident_date_hour_date);
        hourInput = (EditText) findViewById(R.id.et_accident_date_hour_hour);
        Button btnNext = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button btnBack = (Button) findViewById(R.id.bt_bottom_navigation_previous);

        // On click listeners
        dateInput.setOnClickListener(this);
        hourInput.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Defines the default date and time
        calendar = Calendar.getInstance();
        // This default applies only when the form data has no date yet.
        calendar.setTime(ReportSession.getInstance().getLastUpdate());

        // Fetches form data
        if((ReportSession.getInstance().getFormData() != null) && (ReportSession.getInstance().getFormData().getDate() != null)) {

            // Gets the date which is being reported on
            final Date reportDate = ReportSession.getInstance().getFormData().getDate();

            // Initializes the calendar and parses the report date
            calendar = Calendar.getInstance();
            calendar.setTime(reportDate);
        }

        // Fills the UI with appropriate fields
        refreshDisplay();

        // Call initializations functions
        initTitle();
        initSubtitle();
        initNavigationLevel();
        disablePermanentMenuKey();
    }

    /**
     * Copies the calendar into the five fields, which seed the pickers and the rebuilt calendar.
     * The formats are also created here, and the listeners rely on this having run in onCreate.
     * With "HH'h'mm", 9:05 shows as "09h05".
     */
    private void refreshDisplay() {

        // Extract date and time from current calendar
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // Formats the date for the different input fields
        dateFormat = new SimpleDateFormat("cc dd MMMM yyyy", Locale.getDefault());
        hourFormat = new SimpleDateFormat("HH'h'mm", Locale.getDefault());

        // Update text input for date and time
        dateInput.setText(dateFormat.format(calendar.getTime()));
        hourInput.setText(hourFormat.format(calendar.getTime()));
    }

    // Date listener
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Rebuilds the calendar from the new date and the kept hour and minute, so changing the
        // date keeps the chosen time. Months are 0-based for both DatePicker and
        // GregorianCalendar, and seconds become 0.
        public void onDateSet(DatePicker view, int yearSet, int monthSet, int daySet){

            // Keep the new day, month and year
            year = yearSet;
            month = monthSet;
            day = daySet;

            // Update the date calendar
            calendar = new GregorianCalendar(year, month, day, hour, minute);

            // Update the text input
            dateInput.setText(dateFormat.format(calendar.getTime()));
        }
    };

    // Hour listener
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        // Rebuilds the calendar from the kept date and the new time, so changing the hour keeps
        // the chosen day.
        public void onTimeSet(TimePicker view, int hourSet, int minuteSet) {

            // Keep new hour and minute
            hour = hourSet;
            minute = minuteSet;

            // Update time calendar
            calendar = new GregorianCalendar(year, month, day, hour, minute);

            // Update text input
            hourInput.setText(hourFormat.format(calendar.getTime()));
        }
    };

    @Override
    protected void initTitle() {
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_3_level));
    }

    @Override
    protected void initSubtitle() {
        navigationBar.setTitleStepNavigation(getString(R.string.accident_date_hour_subtitle));
    }

    @Override
    protected void initNavigationLevel() {
        navigationBar.setLevelNavigation(3);
    }

    private void saveDateAndContinue() {

        // Returns at once while progressVisible is set, so repeated taps do nothing.
        if (this.progressVisible) {
            return;
        }

        showProgressBar();

        // Defines if the current date is in the future or not
        Date retrievedDate = new Date(calendar.getTimeInMillis());
        Date lastUpdate = ReportSession.getInstance().getLastUpdate();

        // Retrieved date is not after the last update date
        if (retrievedDate.before(lastUpdate) || retrievedDate.equals(lastUpdate)) {

            // Defines the form date
            ReportSession.getInstance().getFormData().setDate(retrievedDate);

            // On success, redirect to address activity
            Intent intent = new Intent(this, AccidentAddressActivityWithListener.class);
            startActivity(intent);
        } else {

            // Display an error
            Crouton.showText(AccidentDateHourActivityWithListener.this, R.string.accident_date_hour_crouton_error_date_back_to_the_futur, DisplayPresets.redOptions);

            // Reset the calendar
            calendar = Calendar.getInstance();
            calendar.setTime(ReportSession.getInstance().getLastUpdate());

            // Refresh the layout
            refreshDisplay();
        }

        // hide the loader
        messageHandler.sendEmptyMessage(-1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Spawns date modal
            case R.id.et_accident_date_hour_date:
                DatePickerDialog dateDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
                // The date picker stops at the current day but the time picker has no cap, so a
                // later hour today is caught only by the check in saveDateAndContinue.
                dateDialog.getDatePicker().setMaxDate(new Date().getTime());
                dateDialog.show();
                break;

            // Spawns hour modal
            case R.id.et_accident_date_hour_hour:
                // The final true selects a 24-hour picker, matching the HH display.
                TimePickerDialog hourDialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);
                hourDialog.show();
                break;

            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;

            case R.id.bt_bottom_navigation_next:
                saveDateAndContinue();
                break;

            default:
                break;
        }
    }

    /**
     * Stores the picked moment without the last-update check, so onCreate shows it on the next
     * visit. Nothing is stored when there is no form data.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // save current date
        final Date currentDate = new Date(calendar.getTimeInMillis());

        // update time in the form if a form exist
        if (ReportSession.getInstance().getFormData() != null) {
            ReportSession.getInstance().getFormData().setDate(currentDate);
        }
    }
}
