/*
 * Collects the accident's street address, town and postal code. The fields are pre-filled from the
 * session's accident record or, failing that, from the last GPS fix turned into an address by
 * Geocoder. The localisation button either sends the user to the system location settings when GPS
 * is off, or opens the location screen with the current texts and copies its returned texts back
 * in onActivityResult. The next button first asks ReportSyncManager for a network check. Only on
 * success, back on the UI thread, does the ValidationGroup run and the accident record receive the
 * trimmed values before the sketch type screen starts. Every field write goes through fillField,
 * so null or empty values never wipe text already typed.
 */
package com.landevia.econstat.activity.accident;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landevia.econstat.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import unnamed.AlertDialogBuilder;
import android.support.v4.content.ContextCompat;
import unnamed.IntArrayUtil;
import unnamed.PostalCodeValidator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.TextFieldValidator;
import unnamed.ValidationGroup;

public class AccidentAddressActivityWithListener extends AbstractAccidentActivityWithListener implements View.OnClickListener {

    // UI Elements
    private Button localisationButton;
    private EditText addressInput;
    private EditText townInput;
    private EditText zipCodeInput;
    /**
     * Built in onCreate from the three field validators; submitAddress calls validate() on it, and
     * its result decides whether anything is stored.
     */
    private ValidationGroup formValidator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the session has not started, goHomeIfNotStarted is true and onCreate stops here,
        // before the layout, listeners or validators are set up.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setAnalyticsName(getString(R.string.google_analytics_screen_name_address));

        // Layout
        setContentView(R.layout.activity_accident_address);

        Button btnNext      = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button btnBack      = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        localisationButton = (Button) findViewById(R.id.bt_accident_localisation);

        TextView townLabel      = (TextView) findViewById(R.id.tv_accident_address_town);
        townInput               = (EditText) findViewById(R.id.et_accident_address_town);
        TextView addressLabel   = (TextView) findViewById(R.id.tv_accident_address_address);
        addressInput            = (EditText) findViewById(R.id.et_accident_address_address);
        TextView zipCodeLabel   = (TextView) findViewById(R.id.tv_accident_address_zipcode);
        zipCodeInput            = (EditText) findViewById(R.id.et_accident_address_zipcode);

        // The record is used only when all three stored values are non-null; if any one is null,
        // the GPS lookup runs at once only when requestPermission returns true, and otherwise
        // later from onLocationPermissionResult.
        if ((accident.getPlace() != null) && (accident.getZipCode() != null) && (accident.getCity() != null)) {
            // address
            fillField(accident.getPlace(), addressInput);

            // zipcode
            fillField(accident.getZipCode(), zipCodeInput);

            // town
            fillField(accident.getCity(), townInput);
        } else {
            // check location permission
            if (requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Launch location
                fillFromLocation();
            }
        }

        // OnClickListener
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        localisationButton.setOnClickListener(this);

        // Validation
        TextFieldValidator addressValidator = new TextFieldValidator(addressLabel, addressInput, true);
        TextFieldValidator townValidator = new TextFieldValidator(townLabel, townInput, true);
        TextFieldValidator zipCodeValidator = new TextFieldValidator(zipCodeLabel, zipCodeInput, true);

        // Regex validator for the ZIP code
        zipCodeValidator.addRule(new PostalCodeValidator(this, R.string.accident_address_zip_code_pattern_message));
        // The group holds the three field validators, the ZIP one also carrying the postal-code
        // rule, so one validate() call covers all three fields.
        formValidator = new ValidationGroup();
        formValidator.addValidator(addressValidator);
        formValidator.addValidator(townValidator);
        formValidator.addValidator(zipCodeValidator);

        // Call initializations functions
        initTitle();
        initSubtitle();
        initNavigationLevel();
        disablePermanentMenuKey();
    }

    private void fillFromLocation() {
        // From Android M on, the lookup is skipped only when neither fine nor coarse location is
        // granted, so either one is enough; below M no runtime check is made.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // search address
        String addressVal = null;
        String cityVal = null;
        String zcVal = null;

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only the GPS provider is consulted: if it is disabled nothing is filled, and a null last
        // known location also leaves the fields untouched.
        if (gpsEnable) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            List<Address> addresses = null;
            if (location != null) {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // Here 1 represent max location result to returned
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A geocoder IOException is only printed, so addresses stays null, the three
                // values stay null and the fillField calls below change nothing; with a result,
                // the first address line, postal code and locality come from the single Address.
                if ((addresses != null) && (addresses.size() > 0)) {
                    addressVal = addresses.get(0).getAddressLine(0);
                    zcVal = addresses.get(0).getPostalCode();
                    cityVal = addresses.get(0).getLocality();
                }
            }

            // Fill field
            fillField(addressVal, addressInput);
            fillField(zcVal, zipCodeInput);
            fillField(cityVal, townInput);
        }
    }

    @Override
    public void onLocationPermissionResult(int [] grantResult) {
        // The superclass handler runs first; the lookup then runs only when IntArrayUtil.isAllZero
        // accepts grantResult, PackageManager.PERMISSION_GRANTED being 0.
        super.onLocationPermissionResult(grantResult);
        // detect the permissions requests
        if (IntArrayUtil.isAllZero(grantResult)) {
            // Launch location
            fillFromLocation();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Writes value only when it is non-null and non-empty, so a missing value keeps the text
     * already there; for example a geocoder result with a null postal code leaves the ZIP field
     * unchanged.
     */
    private void fillField(String value, EditText field) {
        // fill field
        if ((value != null) && (!value.isEmpty())) {
            field.setText(value);
        }
    }

    @Override
    protected void initTitle() {
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_3_level));
    }

    @Override
    protected void initSubtitle() {
        navigationBar.setTitleStepNavigation(getString(R.string.address_title_step_write_crash_location));
    }

    @Override
    protected void initNavigationLevel() {
        navigationBar.setLevelNavigation(3);
    }

    private void submitAddress() {
        // The progress bar shows before the network check; each outcome ends with a messageHandler
        // message, -1 on the success path whether validation passes or not, and 1 on failure.
        showProgressBar();
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {

            @Override
            public void onSuccess() {

                // success callback (it's not the UI thread)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Retrieve entries
                        String address = addressInput.getText().toString().trim();
                        String city = townInput.getText().toString().trim();
                        String zipcode = zipCodeInput.getText().toString().trim();

                        // Check validity to ensure fields are properly filled
                        if (formValidator.validate()) {
                            // Reached only when every validator in formValidator passes;
                            // coordinates are cleared and the trimmed typed values stored, while
                            // on a failed validation accident is unchanged and this screen stays.
                            accident.setCoordinates(null);
                            accident.setPlace(address);
                            accident.setCity(city);
                            accident.setZipCode(zipcode);

                            Intent intent = new Intent(AccidentAddressActivityWithListener.this, AccidentSelectSketchTypeActivityWithListener.class);
                            startActivity(intent);
                        }

                        // hide the loader
                        messageHandler.sendEmptyMessage(-1);
                    }
                });
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;

            case R.id.bt_accident_localisation:
                // check localisation parameters
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // avertissement: gps mis en off
                if (!gps_enabled) {
                    // With GPS off, the cancel button only closes the dialog and the OK button
                    // opens the system location source settings; the location screen is not opened
                    // in this case.
                    AlertDialogBuilder adb = new AlertDialogBuilder(this);
                    adb.setTitle(R.string.accident_address_localisation_dialog_title)
                            .setMessage(getString(R.string.accident_address_localisation_dialog_message))
                            .setTitleColor(ContextCompat.getColor(this, R.color.font_grey_label))
                            .setDividerColor(ContextCompat.getColor(this, R.color.first_view_separator_dialog))
                            .setNegativeButton(getString(R.string.accident_address_localisation_dialog_cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            })
                            .setPositiveButton(getString(R.string.accident_address_localisation_dialog_ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(onGPS);

                                    dialog.cancel();
                                    dialog.cancel();
                                }
                            });

                    adb.show();
                } else {
                    // gps on
                    Intent intent = new Intent(AccidentAddressActivityWithListener.this, AccidentLocationActivityWithListener.class);
                    // The current texts, possibly empty, travel under the keys address, town and
                    // zipcode, the same keys onActivityResult reads back, and 1254 is the request
                    // code it matches.
                    intent.putExtra("address", addressInput.getEditableText().toString());
                    intent.putExtra("town", townInput.getEditableText().toString());
                    intent.putExtra("zipcode", zipCodeInput.getEditableText().toString());
                    startActivityForResult(intent, 1254);
                }

                break;

            case R.id.bt_bottom_navigation_next:
                submitAddress();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 1254 is used; each returned value goes through
        // fillField, so an absent or empty key keeps the field's current text.
        if ((requestCode == 1254) && (resultCode == Activity.RESULT_OK)) {

            Bundle bundle = data.getExtras();

            if (null != bundle) {
                // address
                String addressResult = bundle.getString("address");
                String townResult = bundle.getString("town");
                String zipcodeResult = bundle.getString("zipcode");

                // fill fields
                fillField(addressResult, addressInput);
                fillField(zipcodeResult, zipCodeInput);
                fillField(townResult, townInput);
            }
        }
    }
}
