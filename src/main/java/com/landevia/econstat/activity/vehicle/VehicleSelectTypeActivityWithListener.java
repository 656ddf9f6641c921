/*
 * Lets the user pick the vehicle type (code 0, 1 or 2 from three image buttons) and declare a
 * towed trailer with its plate, for one vehicle of the report session. onCreate restores type and
 * trailer state from the inherited vehicle before any listener is attached, then wires listeners
 * that keep the Next button, the trailer panel and the same-plate box in step with the trailer box
 * and plate field. onResume shows the stored trailer plate once. Next validates the plate only
 * when a trailer is declared, saves, sends the vehicle bloc and opens the impact-point screen;
 * Back saves without validation.
 */
package com.landevia.econstat.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landevia.econstat.R;

import unnamed.LicensePlateValidator;
import unnamed.NonEmptyValidator;
import unnamed.PlateFormatter;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.TextFieldValidator;
import unnamed.ValidationGroup;

public class VehicleSelectTypeActivityWithListener extends AbstractVehicleActivityWithListener implements View.OnClickListener {

    private ImageButton carButton;
    private ImageButton bikeButton;
    private ImageButton truckButton;
    /**
     * Holds 0, 1 or 2 as last set by selectVehicleType; it reaches the vehicle only on Next or
     * Back, not on a button tap alone.
     */
    private int selectedVehicleType;
    private CheckBox hasTrailerCheckBox;
    private View trailerIdentityLayout;
    private Button nextButton;
    private EditText noPlateInput;
    private ValidationGroup formValidator;
    // Set once the stored trailer plate is shown, or when the field comes back from a saved state.
    private boolean storedPlateShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the framework restores the plate field's own text, so
        // onResume must not overwrite it with the stored plate.
        storedPlateShown = savedInstanceState != null;

        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            if (vehicleCode == 2000) {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_type_vehicle_vehicle_b));
            } else {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_type_vehicle_vehicle_a));
            }
            setContentView(R.layout.activity_vehicle_select_type);
            updateBubble(getString(R.string.vehicle_select_type_message));

            nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
            Button previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);
            carButton = (ImageButton) findViewById(R.id.ib_personal_data_vehicle_type_car);
            bikeButton = (ImageButton) findViewById(R.id.ib_personal_data_vehicle_type_bike);
            truckButton = (ImageButton) findViewById(R.id.ib_personal_data_vehicle_select_truck);
            hasTrailerCheckBox = (CheckBox) findViewById(R.id.cb_vehicle_trailer_select_has_trailer);
            final CheckBox sameNoPlate = (CheckBox) findViewById(R.id.cb_vehicle_trailer_select_same_no_plate);
            final TextView noPlateLabel = (TextView) findViewById(R.id.tv_vehicle_trailer_select_no_plate);
            noPlateInput = (EditText) findViewById(R.id.et_vehicle_trailer_select_no_plate);
            trailerIdentityLayout = findViewById(R.id.rl_vehicle_trailer_select_identity);

            // Type codes other than 0, 1 and 2, and a missing vehicle, fall back to 0.
            if (vehicle != null) {
                if (vehicle.getVehicleTypeCode() == 0 || vehicle.getVehicleTypeCode() == 1 || vehicle.getVehicleTypeCode() == 2) {
                    selectVehicleType(vehicle.getVehicleTypeCode());
                } else {
                    selectVehicleType(0);
                }
                // A trailer with a null or blank plate checks the box with an empty field, so Next
                // stays disabled until a plate is typed or the box is unchecked.
                if (vehicle.isTowingTrailer()) {
                    // These setChecked and setText calls run before any listener below is
                    // attached, so none of them fires; the panel visibility and Next state are
                    // applied by hand once the listeners are set.
                    if (vehicle.getTrailerNumberPlate() != null) {
                        if (vehicle.getTrailerNumberPlate().trim().length() > 0) {
                            // Here the same-plate box is checked only on an exact, case-sensitive
                            // match, while the watcher below compares ignoring case against the
                            // trimmed main plate.
                            if (vehicle.getTrailerNumberPlate().equals(vehicle.getNumberPlate())) {
                                sameNoPlate.setChecked(true);
                            }
                            hasTrailerCheckBox.setChecked(true);
                            noPlateInput.setText(vehicle.getTrailerNumberPlate());
                        } else {
                            hasTrailerCheckBox.setChecked(true);
                        }
                    } else {
                        hasTrailerCheckBox.setChecked(true);
                    }
                }
            } else {
                selectVehicleType(0);
            }

            hasTrailerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking shows the panel and sets Next from the plate: empty text focuses
                    // the field and disables Next, non-blank text enables it, and whitespace-only
                    // text such as two spaces matches neither branch, leaving Next as it was.
                    // Unchecking hides the panel and enables Next whatever the field holds.
                    if (isChecked) {
                        trailerIdentityLayout.setVisibility(View.VISIBLE);
                        if (noPlateInput.getText().toString().isEmpty()) {
                            noPlateInput.requestFocus();
                            nextButton.setEnabled(false);
                        }

                        if (noPlateInput.getText().toString().trim().length() > 0) {
                            nextButton.setEnabled(true);
                        }
                    } else {
                        trailerIdentityLayout.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                    }
                }
            });

            // Checking copies the main plate and moves the cursor to its end; that setText fires
            // the text watcher. Unchecking leaves Next enabled only while the field holds text.
            sameNoPlate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton btn, boolean checked) {
                    if (checked) {
                        // With no main plate stored, checking the box changes neither the field
                        // nor Next.
                        if (vehicle.getNumberPlate() != null && !vehicle.getNumberPlate().isEmpty()) {
                            noPlateInput.setText(vehicle.getNumberPlate());
                            noPlateInput.setSelection(vehicle.getNumberPlate().length());
                            nextButton.setEnabled(true);
                        }
                    } else {
                        nextButton.setEnabled(noPlateInput.getText().toString().trim().length() > 0);
                    }
                }
            });

            noPlateInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Next follows the field: blank or whitespace-only text disables it, anything
                    // else enables it.
                    if (noPlateInput.getText() == null || noPlateInput.getText().toString().trim().isEmpty()) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                    // Non-empty text equal, ignoring case, to the trimmed main plate checks the
                    // same-plate box, other non-empty text unchecks it, and empty text leaves it.
                    // With main plate AB12CD, typing ab12cd checks the box; its listener replaces
                    // the text with AB12CD, this watcher runs again and calls setChecked(true) on
                    // an already checked box, which does not notify, so the chain stops.
                    if (noPlateInput.getText() != null && !noPlateInput.getText().toString().isEmpty()) {
                        if (vehicle.getNumberPlate() != null && noPlateInput.getText().toString().toLowerCase().equals(vehicle.getNumberPlate().trim().toLowerCase())) {
                            sameNoPlate.setChecked(true);
                        } else {
                            sameNoPlate.setChecked(false);
                        }
                    }
                }
            });

            carButton.setOnClickListener(this);
            bikeButton.setOnClickListener(this);
            truckButton.setOnClickListener(this);

            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);

            // Needed because the trailer box may have been checked before its listener existed:
            // the panel is hidden when no trailer is declared, and Next is disabled when a trailer
            // is declared with a blank plate.
            if (!hasTrailerCheckBox.isChecked()) {
                trailerIdentityLayout.setVisibility(View.GONE);
            }

            if (hasTrailerCheckBox.isChecked() && noPlateInput.getText().toString().trim().length() == 0) {
                nextButton.setEnabled(false);
            }

            // Consulted only by Next and only while the trailer box is checked; the empty rule
            // runs before the plate pattern rule.
            TextFieldValidator noPlateValidator = new TextFieldValidator(noPlateLabel, noPlateInput, true);
            noPlateValidator.addRule(new NonEmptyValidator(this, R.string.insurance_select_error_noplate_empty_message));
            noPlateValidator.addRule(new LicensePlateValidator(this, R.string.insurance_select_error_noplate_pattern_message));

            formValidator = new ValidationGroup();
            formValidator.addValidator(noPlateValidator);

            disablePermanentMenuKey();
        }
    }

    private void submitVehicleType() {

        // The type is written to the vehicle before validation, so it is kept even when a bad
        // trailer plate stops the submit.
        vehicle.setVehicleTypeCode(selectedVehicleType);

        boolean submitValid = true;
        if (hasTrailerCheckBox.isChecked()) {
            if (!formValidator.validate()) {
                submitValid = false;
            } else {
                // The trimmed plate is passed through PlateFormatter.formatPlate before saving,
                // unlike Back, which stores the raw text.
                String trailerNoPlate = noPlateInput.getText().toString().trim();
                vehicle.setTowingTrailer(true);
                vehicle.setTrailerNumberPlate(PlateFormatter.formatPlate(trailerNoPlate));
            }
        } else {
            // No trailer clears the plate to an empty string rather than null.
            vehicle.setTowingTrailer(false);
            vehicle.setTrailerNumberPlate("");
        }
        // Only a valid submit sends the vehicle bloc and opens the impact-point screen with the
        // same vehicleCode.
        if (submitValid) {
            ReportSyncManager.getInstance().sendVehicleBloc(vehicleCode);
            Intent intent = new Intent(this, VehicleImpactPointActivityWithListener.class);
            intent.putExtra("vehicle", vehicleCode);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The trailer plate is restored only when non-blank, and only on the first resume so that
        // a plate typed before a pause stays. The setText fires the text watcher, which updates
        // Next and the "same plate" box.
        if (storedPlateShown) {
            return;
        }
        storedPlateShown = true;
        if (vehicle.getTrailerNumberPlate() != null && vehicle.getTrailerNumberPlate().trim().length() > 0) {
            noPlateInput.setText(vehicle.getTrailerNumberPlate());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_bottom_navigation_next:
                submitVehicleType();
                break;
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
            // Tapping any type button, even the one already selected, sets the vehicle's impact
            // code to -1 at once, before Next is pressed.
            case R.id.ib_personal_data_vehicle_type_car:
                selectVehicleType(0);
                vehicle.setImpactCode(-1);
                break;
            case R.id.ib_personal_data_vehicle_type_bike:
                selectVehicleType(1);
                vehicle.setImpactCode(-1);
                break;
            case R.id.ib_personal_data_vehicle_select_truck:
                selectVehicleType(2);
                vehicle.setImpactCode(-1);
                break;
        }
    }

    /**
     * Selects exactly one of the three buttons and records its code; any other value changes
     * nothing, and every caller passes 0, 1 or 2.
     */
    private void selectVehicleType(int type) {
        switch (type) {
            case 0:
                carButton.setSelected(true);
                bikeButton.setSelected(false);
                truckButton.setSelected(false);
                selectedVehicleType = 0;
                break;
            case 1:
                bikeButton.setSelected(true);
                carButton.setSelected(false);
                truckButton.setSelected(false);
                selectedVehicleType = 1;
                break;
            case 2:
                truckButton.setSelected(true);
                carButton.setSelected(false);
                bikeButton.setSelected(false);
                selectedVehicleType = 2;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saves without validation after super.onBackPressed: a checked box with a blank plate is
        // stored as no trailer, and a non-blank plate is stored untrimmed and unformatted. For
        // example " ab 12 " is kept with its spaces, whereas Next would trim and format it.
        super.onBackPressed();
        vehicle.setVehicleTypeCode(selectedVehicleType);
        if (hasTrailerCheckBox.isChecked()) {
            if (noPlateInput.getText().toString().trim().length() > 0) {
                vehicle.setTowingTrailer(true);
                vehicle.setTrailerNumberPlate(noPlateInput.getText().toString());
            } else {
                vehicle.setTowingTrailer(false);
                vehicle.setTrailerNumberPlate("");
            }
        } else {
            vehicle.setTowingTrailer(false);
            vehicle.setTrailerNumberPlate("");
        }
    }
}
