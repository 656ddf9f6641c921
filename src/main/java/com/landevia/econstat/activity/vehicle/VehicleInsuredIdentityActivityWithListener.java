/*
 * Collects the insured's contract number, last name, first name and zip code for one vehicle of
 * the current report and stores them on the inherited vehicle object. onCreate binds the fields to
 * validators and listeners, and onResume copies the stored values back into them. Next validates
 * the whole group, saves, sends the insurance and policyholder blocks and opens the driver screen;
 * Back saves the raw text without validation except in driver mode 3. A second watcher on the
 * contract field asks for confirmation when a saved report's number is changed, and two flags
 * shared with that dialog stop further warnings once accepted.
 */
package com.landevia.econstat.activity.vehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landevia.econstat.R;

import unnamed.AlertDialogBuilder;
import unnamed.AppLog;
import unnamed.NonEmptyValidator;
import unnamed.FreeTextValidator;
import unnamed.PostalCodeValidator;
import unnamed.PlainTextValidator;
import unnamed.RequiredTextValidator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.TextFieldValidator;
import unnamed.TextUtils2;
import unnamed.ValidationGroup;

/**
 * Screen for the insured's contract number, last name, first name and zip code. Next opens
 * VehicleIdentityDriverActivityWithListener for the same vehicleCode.
 */
public class VehicleInsuredIdentityActivityWithListener extends AbstractVehicleActivityWithListener implements View.OnClickListener, View.OnFocusChangeListener {

    private Button nextButton;
    private Button previousButton;
    private EditText contractNumberInput;
    private EditText insuredNameInput;
    private EditText insuredFirstNameInput;
    private EditText zipCodeInput;
    private ValidationGroup formValidator;
    private TextFieldValidator contractNumberValidator;
    private TextFieldValidator insuredNameValidator;
    private TextFieldValidator zipCodeValidator;
    /**
     * Set to true only by the dialog's positive button, which clears checkContractChanges at the
     * same moment; either flag alone stops the contract watcher from warning again while this
     * activity instance lives.
     */
    private boolean contractModificationConfirmed = false;
    private boolean checkContractChanges = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole setup below runs only when goHomeIfNotStarted returns false; otherwise no
        // views, validators or listeners are created here.
        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            // A vehicleCode of 2000 selects the vehicle-B analytics screen name; every other code
            // falls to the vehicle-A name.
            if (vehicleCode == 2000) {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_insured_identity_vehicle_b));
            } else {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_insured_identity_vehicle_a));
            }
            setContentView(R.layout.activity_vehicle_insured_identity);
            updateBubble(getString(R.string.insured_message));

            TextView noContractLabel = (TextView) findViewById(R.id.tv_vehicle_no_contract_input);
            contractNumberInput = (EditText) findViewById(R.id.et_vehicle_no_contract_input);

            TextView insuredNameLabel = (TextView) findViewById(R.id.tv_vehicle_identity_insured_name);
            insuredNameInput = (EditText) findViewById(R.id.et_vehicle_identity_insured_name);

            TextView insuredFirstNameLabel = (TextView) findViewById(R.id.tv_vehicle_identity_insured_firstName);
            insuredFirstNameInput = (EditText) findViewById(R.id.et_vehicle_identity_insured_firstName);

            TextView insuredZipCodeLabel = (TextView) findViewById(R.id.tv_vehicle_identity_insured_zip_code);
            zipCodeInput = (EditText) findViewById(R.id.et_vehicle_identity_insured_zip_code);

            nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
            previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);

            // Next starts disabled and is turned on only by the shared watcher below, which also
            // runs when onResume fills the fields from stored values.
            nextButton.setEnabled(false);

            // In driver mode 3 the previous button is hidden, and onBackPressed also ignores
            // Back at that index.
            if (ReportSession.getInstance().getDriverMode() == 3) {
                previousButton.setVisibility(View.GONE);
            }

            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);

            // One watcher is shared by the contract, last name and zip fields, so an edit to any
            // of them rechecks all three; the first name has no watcher and no non-empty rule, so
            // it never blocks Next. For example a contract of three spaces trims to empty and
            // keeps Next disabled even with name and zip filled.
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (contractNumberInput.getText() == null || contractNumberInput.getText().toString().trim().isEmpty() || insuredNameInput.getText() == null || insuredNameInput.getText().toString().trim().isEmpty() || zipCodeInput.getText() == null || zipCodeInput.getText().toString().trim().isEmpty()) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            };

            // Last name, contract and zip each run a non-empty rule before a pattern rule, while
            // the first name gets only a pattern rule; on Next the group below runs all four.
            insuredNameValidator = new TextFieldValidator(insuredNameLabel, insuredNameInput, true);
            insuredNameValidator.addRule(new NonEmptyValidator(this, 0));
            insuredNameValidator.addRule(new FreeTextValidator(this, R.string.insurance_select_error_insured_lastname_pattern_message));

            // Held only by the group, since no focus check uses it, so the first name is validated
            // only when Next is pressed.
            TextFieldValidator insuredFirstNameValidator = new TextFieldValidator(insuredFirstNameLabel, insuredFirstNameInput, true);
            insuredFirstNameValidator.addRule(new PlainTextValidator(this, R.string.insurance_select_error_insured_firstname_pattern_message));

            contractNumberValidator = new TextFieldValidator(noContractLabel, contractNumberInput, true);
            contractNumberValidator.addRule(new NonEmptyValidator(this, 0));
            contractNumberValidator.addRule(new RequiredTextValidator(this, R.string.insurance_select_error_nocontract_pattern_message));

            zipCodeValidator = new TextFieldValidator(insuredZipCodeLabel, zipCodeInput, true);
            zipCodeValidator.addRule(new NonEmptyValidator(this, 0));
            zipCodeValidator.addRule(new PostalCodeValidator(this, R.string.insurance_select_error_insured_zip_code_pattern_message));

            formValidator = new ValidationGroup();
            formValidator.addValidator(insuredNameValidator);
            formValidator.addValidator(insuredFirstNameValidator);
            formValidator.addValidator(contractNumberValidator);
            formValidator.addValidator(zipCodeValidator);

            contractNumberInput.addTextChangedListener(watcher);
            insuredNameInput.addTextChangedListener(watcher);
            zipCodeInput.addTextChangedListener(watcher);

            // Warn once when the contract number of an already saved report is changed
            contractNumberInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The warning needs all of these: a saved report, and this vehicle tied to it.
                    // In mode 3 its label must equal the own side; in mode 1 or 2 it must be
                    // "A". Both the stored and the typed numbers must be non-blank and differ
                    // after trimming. Clearing the field therefore never triggers it.
                    if (checkContractChanges && !contractModificationConfirmed) {
                        if (ReportSession.getInstance().isSaved() && ((ReportSession.getInstance().getDriverMode() == 3 && vehicle.getSide().equals(ReportSession.getInstance().getOwnSide())) || ((ReportSession.getInstance().getDriverMode() == 1 || ReportSession.getInstance().getDriverMode() == 2) && vehicle.getSide().equals("A")))) {
                            if (vehicle.getContractNumber() != null && !vehicle.getContractNumber().isEmpty() && contractNumberInput.getText().toString().trim().length() > 0 && !vehicle.getContractNumber().trim().equals(contractNumberInput.getText().toString().trim())) {
                                // Until the positive button is pressed, each further edit that
                                // still differs opens another dialog. The negative button's
                                // setText fires this watcher again, but the restored text then
                                // matches the stored number after trimming, so no new dialog
                                // opens.
                                showContractChangeDialog();
                            }
                        }
                    }
                }
            });

            // Each of these three fields is checked on its own through onFocusChange when it loses
            // focus.
            contractNumberInput.setOnFocusChangeListener(this);
            insuredNameInput.setOnFocusChangeListener(this);
            zipCodeInput.setOnFocusChangeListener(this);

            // sendTechniqueBloc runs on each creation of this screen for this vehicleCode, before
            // the user has entered anything.
            ReportSyncManager.getInstance().sendTechniqueBloc(vehicleCode);

            disablePermanentMenuKey();
        }
    }

    /**
     * Runs on every resume, so text typed since the last Next or Back is replaced by any non-null
     * stored value. Each setText fires the watchers: the shared one re-enables Next when the
     * required fields are filled, and the contract watcher sees the stored number itself, so it
     * opens no dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vehicle != null) {
            if (vehicle.getContractNumber() != null) {
                contractNumberInput.setText(vehicle.getContractNumber());
            }
            if (vehicle.getInsuredLastName() != null) {
                // The last name is shown in upper case and the first name trimmed and title-cased,
                // though Next stores the last name without upper-casing; String.valueOf turns the
                // stored zip into text.
                insuredNameInput.setText(vehicle.getInsuredLastName().toUpperCase());
            }
            if (vehicle.getInsuredFirstName() != null) {
                String firstname = TextUtils2.toTitleCase(vehicle.getInsuredFirstName().trim());
                insuredFirstNameInput.setText(firstname);
            }
            if (vehicle.getInsuredZipCode() != null) {
                zipCodeInput.setText(String.valueOf(vehicle.getInsuredZipCode()));
            }
        }
    }

    @Override
    public void onAllowBackChanged(boolean enabled) {
        // Mirrors the allowed-back state reported by the base class on the previous button.
        previousButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
            case R.id.bt_bottom_navigation_next:
                submitInsuredIdentity();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when any validator in the group fails, so a bad field leaves the vehicle
     * untouched and the screen open. Contract and both names are trimmed, while the zip is stored
     * exactly as typed.
     */
    private void submitInsuredIdentity() {
        if (formValidator.validate()) {
            String noContract = contractNumberInput.getText().toString().trim();
            String insuredName = insuredNameInput.getText().toString().trim();
            String insuredFirstName = insuredFirstNameInput.getText().toString().trim();
            String zipCode = zipCodeInput.getText().toString();

            // The first name is title-cased only when isValidName accepts it; otherwise the
            // trimmed text is stored as typed.
            if (TextUtils2.isValidName(insuredFirstName)) {
                insuredFirstName = TextUtils2.toTitleCase(insuredFirstName);
            }

            vehicle.setContractNumber(noContract);
            vehicle.setInsuredLastName(insuredName);
            vehicle.setInsuredFirstName(insuredFirstName);
            vehicle.setInsuredZipCode(zipCode);

            AppLog.debug("start send");
            // Both blocks are sent before the driver screen starts, and that screen receives the
            // same vehicleCode under the "vehicle" extra.
            ReportSyncManager.getInstance().sendInsuranceBloc(vehicleCode);
            ReportSyncManager.getInstance().sendPolicyholderBloc(vehicleCode);

            Intent intent = new Intent(this, VehicleIdentityDriverActivityWithListener.class);
            intent.putExtra("vehicle", vehicleCode);
            startActivity(intent);
        }
    }

    /**
     * Accepting keeps the typed number and sets both flags so the contract watcher stops checking;
     * cancelling writes the stored number back into the field and leaves the flags as they were,
     * so a later change warns again. Both buttons close the dialog with cancel.
     */
    private void showContractChangeDialog() {

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.vehicle_driver_contract_condition_modification_title_dialog)).setTitleColor(getResources().getColor(R.color.font_grey_label)).setDividerColor(getResources().getColor(R.color.first_view_separator_dialog)).setMessage(getString(R.string.vehicle_driver_contract_condition_modification_dialog));

        dialogBuilder.setPositiveButton(R.string.vehicle_driver_contract_condition_modification_dialog_next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                contractModificationConfirmed = true;
                checkContractChanges = false;

            }
        }).setNegativeButton(R.string.vehicle_driver_contract_condition_modification_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

                if (vehicle.getContractNumber() != null) {
                    contractNumberInput.setText(vehicle.getContractNumber());
                }

            }
        });

        dialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // In mode 3 Back neither leaves nor saves anything.
        if (ReportSession.getInstance().getDriverMode() != 3) {
            // super.onBackPressed runs first, then the fields are read and stored without
            // validation: the contract is trimmed, a blank last or first name becomes null, and
            // the zip is kept even when empty. For example a first name of "Ann " is stored
            // untrimmed, while "   " becomes null.
            super.onBackPressed();
            String noContract = contractNumberInput.getText().toString().trim();
            vehicle.setContractNumber(noContract);
            String insuredName = insuredNameInput.getText().toString();
            String insuredFirstName = insuredFirstNameInput.getText().toString();
            String zipCode = zipCodeInput.getText().toString();

            if (insuredName != null && insuredName.trim().length() == 0) {
                insuredName = null;
            }
            if (insuredFirstName != null && insuredFirstName.trim().length() == 0) {
                insuredFirstName = null;
            }
            vehicle.setInsuredLastName(insuredName);
            vehicle.setInsuredFirstName(insuredFirstName);
            vehicle.setInsuredZipCode(zipCode);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus is ignored, and a view id outside the three cases does nothing.
        if (!hasFocus) {
            switch (view.getId()) {
                case R.id.et_vehicle_no_contract_input:
                    contractNumberValidator.validate(false);
                    break;
                case R.id.et_vehicle_identity_insured_name:
                    insuredNameValidator.validate(false);
                    break;
                case R.id.et_vehicle_identity_insured_zip_code:
                    zipCodeValidator.validate(false);
                    break;
            }
        }
    }
}
