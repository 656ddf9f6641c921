/*
 * Edits one vehicle of a report (its type of car, bike or truck, insurer, plate and contract
 * number) and stores it in LocalDataStore under the vehicle index passed in the launching intent.
 * onCreate wires the views, registers the field validators and fills the insurer autocomplete from
 * the session's insurers, and fillFormFromData, the parent's hook, puts any loaded vehicle back
 * into the form. In edit mode a QR button asks for the camera permission, opens the scanner and
 * fills the fields from the returned data. validateAndProceed either leaves on an empty form or,
 * once validation and the insurer check pass, saves the vehicle, copies scanned insured and driver
 * details for the first vehicle, logs whether a scan was started and finishes with RESULT_OK.
 */
package com.landevia.econstat.activity.personaldata;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.insurance.ScanQRCodeActivityWithListener;
import com.landevia.econstat.beans.QRCodeData;
import com.landevia.econstat.beans.realm.DriverRealm;
import com.landevia.econstat.beans.realm.InsuredRealm;
import com.landevia.econstat.beans.realm.VehicleRealm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.LicensePlateValidator;
import unnamed.AnalyticsTracker;
import unnamed.IntArrayUtil;
import unnamed.LocalDataStore;
import unnamed.PlateFormatter;
import unnamed.RequiredTextValidator;
import unnamed.ReportSession;
import unnamed.TextFieldValidator;
import unnamed.TextUtils2;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.DisplayPresets;
import unnamed.VehicleInfo;

public class PersonalDataVehicleActivityWithListener  extends AbstractPersonalDataActivityWithListener implements View.OnClickListener {

    public static int maxVehicles = 3;
    /**
     * Intent extra key written by createIntent and read back in onCreate to choose which vehicle
     * slot is edited.
     */
    private static String extraNumberOfVehicle = "numberOfVehicle";
    /**
     * Orders names ignoring case first and breaks ties with case-sensitive order, so names that
     * differ only in case still sort in a fixed order; for "abc" and "ABC" the first test gives 0,
     * then compareTo puts "ABC" first because 'A' (65) is below 'a' (97).
     */
    private static Comparator<String> caseInsensitiveComparator = new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            return compareStrings(left, right);
        }

        public int compareStrings(String left, String right) {
            int result = String.CASE_INSENSITIVE_ORDER.compare(left, right);
            if (result == 0) {
                return left.compareTo(right);
            }
            return result;
        }
    };
    /**
     * Zero-based slot key used to load and save the vehicle, insured and driver; -1 only until
     * onCreate, which falls back to 0 when the extra is absent.
     */
    private int vehicleIndex = -1;

    //views
    private ImageButton carButton;
    private ImageButton bikeButton;
    private ImageButton truckButton;
    private TextView insuranceCompanyLabel;
    private LinearLayout insuranceCompanyLayout;
    private ImageView insuranceCompanyIcon;
    private EditText plateInput;
    private EditText contractInput;
    private AutoCompleteTextView insuranceCompanyInput;

    //entites
    private VehicleRealm vehicle;
    /**
     * Upper-cased, sorted insurer labels; stays null when the session has no insurers, and
     * checkInsurer then returns false for any input.
     */
    private List<String> insurerNames;
    /**
     * 0 for car, 1 for bike, 2 for truck as set by selectVehicleType; stays 0 until a button or
     * fillFormFromData selects a type.
     */
    private int vehicleType;
    /**
     * Set as soon as a scan is launched, even if it is later cancelled; it only picks the
     * analytics label in validateAndProceed.
     */
    private boolean qrScanned = false;
    /**
     * Last scan result, cleared when the scanner reports a cancel; when non-null on slot 0,
     * validateAndProceed copies insured and driver details from it.
     */
    private QRCodeData qrCodeData;


    /**
     * Builds the launch intent carrying the zero-based vehicle number under extraNumberOfVehicle.
     */
    public static Intent createIntent(Context context, int vehicleNumber) {
        Intent intent = new Intent(context, PersonalDataVehicleActivityWithListener.class);
        intent.putExtra(extraNumberOfVehicle, vehicleNumber);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_vehicle);
        setAnalyticsName(getString(R.string.google_analytics_screen_name_personal_data_vehicle));

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Missing extra yields -1, which the next check turns into slot 0.
                vehicleIndex = extras.getInt(extraNumberOfVehicle, -1);
            }
        }
        if(vehicleIndex == -1){
            vehicleIndex = 0;
        }

        //get views
        insuranceCompanyLabel = (TextView) findViewById(R.id.tv_personal_data_vehicle_insurance_company_name);
        insuranceCompanyLayout = (LinearLayout) findViewById(R.id.ll_personal_data_vehicle_insurance_company_name);
        insuranceCompanyInput = (AutoCompleteTextView) findViewById(R.id.actv_personal_data_vehicle_insurance_company);
        insuranceCompanyIcon = (ImageView) findViewById(R.id.iv_personal_data_vehicle_insurance_company_name);
        TextView plateLabel = (TextView) findViewById(R.id.tv_personal_data_vehicle_insurance_plate);
        plateInput = (EditText) findViewById(R.id.et_personal_data_vehicle_insurance_plate);
        TextView contractLabel = (TextView) findViewById(R.id.tv_personal_data_vehicle_insurance_number_contract);
        contractInput = (EditText) findViewById(R.id.et_personal_data_vehicleinsurance_no_contract);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_staff_information);
        carButton = (ImageButton) findViewById(R.id.ib_personal_data_vehicle_type_car);
        bikeButton = (ImageButton) findViewById(R.id.ib_personal_data_vehicle_type_bike);
        truckButton = (ImageButton) findViewById(R.id.ib_personal_data_vehicle_select_truck);
        TextView vehicleNumberLabel = (TextView) findViewById(R.id.tv_personal_data_vehicle_bulle_number_vehicle);
        TextView typeNumberLabel =  (TextView)findViewById(R.id.tv_personal_data_vehicle_type_number);
        TextView insuranceTitle = (TextView)findViewById(R.id.tv_personal_data_vehicle_insurance_title);
        RelativeLayout qrButtonLayout = (RelativeLayout) findViewById(R.id.rl_personal_data_vehicle_qrcode_btn);
        TextView qrInfoLabel = (TextView) findViewById(R.id.tv_personal_data_vehicle_info_qrcode);

        //input validation
        TextFieldValidator plateValidator = new TextFieldValidator(plateLabel, plateInput, true);
        // Plate and contract fields each get one rule with its own error message.
        plateValidator.addRule(new LicensePlateValidator(this, false, R.string.staff_information_identity_insurance_plate_wrong));
        TextFieldValidator contractValidator = new TextFieldValidator(contractLabel, contractInput, true);
        contractValidator.addRule(new RequiredTextValidator(this, false, R.string.staff_information_identity_insurance_number_contract_wrong));

        // Registered with the inherited validator, so the parent's validation in
        // super.validateAndProceed can cover both fields.
        validator.addValidator(plateValidator);
        validator.addValidator(contractValidator);

        //init autocompleteview list values using internal insurer datas
        if (ReportSession.getInstance().getInsurers() != null) {
            // buildInsurerNames returns labels already upper-cased, which is why every caller of
            // checkInsurer upper-cases the typed text first.
            insurerNames = buildInsurerNames(ReportSession.getInstance().getInsurers());
        }

        //set the adapter to the insuranceCompanyNameInput
        ArrayAdapter<String> inputsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                insurerNames != null ? insurerNames : new ArrayList<String>());
        // Falls back to an empty list so the adapter is always set, even without insurers.
        insuranceCompanyInput.setAdapter(inputsAdapter);
        // Suggestions appear from the first typed character.
        insuranceCompanyInput.setThreshold(1);

        //register listeners
        plateInput.setOnClickListener(this);
        carButton.setOnClickListener(this);
        bikeButton.setOnClickListener(this);
        truckButton.setOnClickListener(this);

        // Pressing Done on the plate field rechecks the insurer text; masking with IME_MASK_ACTION
        // keeps only the action bits, and returning true consumes the event.
        plateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    checkInsurer(insuranceCompanyInput.getText().toString().toUpperCase(Locale.getDefault()));
                    return true;
                }
                return false;
            }
        });

        // Picking a suggestion can only give a listed name, so the field is marked valid at once
        // and focus moves on to the plate.
        insuranceCompanyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insuranceCompanyIcon.setImageResource(R.drawable.icn_valid);
                insuranceCompanyIcon.setVisibility(View.VISIBLE);
                plateInput.requestFocus();
            }
        });

        // Leaving the insurer field with non-empty text runs checkInsurer, which styles the field
        // as known or unknown; an empty field is left unchecked.
        insuranceCompanyInput.setOnFocusChangeListener(new AutoCompleteTextView.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String text = ((TextView) v).getText().toString();
                if (text.length() > 0) {
                    if (!hasFocus) {
                        checkInsurer(text.toUpperCase(Locale.getDefault()));
                    }
                }
            }
        });
        // Touching the scroll area hides the soft keyboard; returning false lets the touch still
        // scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return false;
            }
        });

        // Labels show the one-based number, so slot 0 is shown as vehicle 1.
        if( vehicleIndex != -1){
            //set title
            vehicleNumberLabel.setText(String.valueOf(vehicleIndex+1));
            //set texts
            typeNumberLabel.setText(getString(R.string.home_staff_select_vehicle, vehicleIndex+1));
            insuranceTitle.setText(getString(R.string.home_staff_information_vehicle, vehicleIndex+1));
        }

        //Load data
        if(!ReportSession.getInstance().isSaved())
            vehicle = LocalDataStore.getInstance(this).getVehicle(vehicleIndex);
        // The vehicle stays null when the session is already saved; outside edit mode the QR
        // button is disabled and hidden and the info text switches to the no-scan message.
        if(!ReportSession.getInstance().isEditMode()){
            qrButtonLayout.setEnabled(false);
            qrButtonLayout.setVisibility(View.GONE);
            qrInfoLabel.setText(getString(R.string.home_staff_vehicle_QR_code_info_without));
        } else {
            qrButtonLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base click handling runs first; the three type buttons map to types 0, 1 and 2.
        switch (v.getId()) {
            case R.id.ib_personal_data_vehicle_type_car:
                selectVehicleType(0);
                break;

            case R.id.ib_personal_data_vehicle_type_bike:
                selectVehicleType(1);
                break;

            case R.id.ib_personal_data_vehicle_select_truck:
                selectVehicleType(2);
                break;

            case R.id.rl_personal_data_vehicle_qrcode_btn:
                // If the camera permission is not granted yet, the scan is started from
                // onCameraPermissionResult instead.
                if (requestPermission(Manifest.permission.CAMERA)) {
                    // Permission already granted, so the scan starts straight away.
                    startQrScan();
                }
                break;
        }
    }

    @Override
    public void onCameraPermissionResult(int[] grantResults) {
        super.onCameraPermissionResult(grantResults);
        // PERMISSION_GRANTED is 0, so the scan starts when IntArrayUtil.isAllZero accepts the
        // grant results; otherwise the camera permission dialog is shown.
        if (IntArrayUtil.isAllZero(grantResults)) {
            startQrScan();
        } else {
            showPermissionDialog(getString(R.string.dialog_permission_message_camera), false);
        }
    }

    protected void startQrScan() {
        // Flagged before launch so the analytics label counts the attempt whatever the scanner
        // returns.
        qrScanned = true;
        Intent intent = new Intent(this, ScanQRCodeActivityWithListener.class);
        intent.putExtra("vehicle", 1000);
        // The request code and the "vehicle" extra value are matched by onActivityResult and the
        // scanner respectively.
        startActivityForResult(intent, 4572);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The inherited next button is relabelled as a validate button and loses its drawables on
        // every start.
        if(nextButton != null){
            nextButton.setText(R.string.home_summary_validation_activity_message_condition_btn_validate);
            nextButton.setCompoundDrawables(null, null, null, null);
        } else {
            Toast.makeText(this, "validate button is null", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the scanner's request code is handled: one result code applies the scanned data,
        // another discards earlier scan data, and any other code leaves qrCodeData as it was.
        if (requestCode == 4572) {
            if (resultCode == 9684) {
                //qr code scan success
                if (intent != null) {
                    handleScanResult(intent);
                }
            } else if (resultCode == 1664) {
                //qr code scan canceled
                qrCodeData = null;
            }
        }
    }

    /**
     * Reads the parcelled scan data, turns it into a VehicleInfo and copies insurer label, plate
     * and contract into the inputs; plate and contract are only overwritten when the scan holds
     * them, so typed values survive partial data. Clearing focus from a focused insurer field
     * fires its focus listener, which rechecks the filled name.
     */
    private void handleScanResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!bundle.isEmpty()) {
            qrCodeData = bundle.getParcelable("QRcodeData");
            VehicleInfo vehicle = new VehicleInfo("A");
            vehicle.fillFromQrCode(qrCodeData);
            insuranceCompanyInput.setText(vehicle.getInsurer().getLibelle());
            insuranceCompanyIcon.setImageResource(R.drawable.icn_valid);
            insuranceCompanyIcon.setVisibility(View.VISIBLE);

            if(vehicle.getNumberPlate() != null){
                plateInput.setText(vehicle.getNumberPlate());
            }
            if(vehicle.getContractNumber() != null){
                contractInput.setText(vehicle.getContractNumber());
            }
            insuranceCompanyInput.clearFocus();
            plateInput.clearFocus();
        }
    }

    /**
     * Keeps exactly one type button selected and records the type; a value outside 0 to 2 changes
     * nothing, leaving the previous type.
     */
    private void selectVehicleType(int type) {
        switch (type) {
            case 0:
                carButton.setSelected(true);
                bikeButton.setSelected(false);
                truckButton.setSelected(false);
                vehicleType = 0;
                break;
            case 1:
                bikeButton.setSelected(true);
                carButton.setSelected(false);
                truckButton.setSelected(false);
                vehicleType = 1;
                break;
            case 2:
                truckButton.setSelected(true);
                carButton.setSelected(false);
                bikeButton.setSelected(false);
                vehicleType = 2;
                break;
        }
    }

    // ################################### Forms ###################################//

    @Override
    protected boolean validateAndProceed() {
        // Trimmed and upper-cased to match the form of the names in insurerNames.
        String etInsuranceCompanyNameValue = insuranceCompanyInput.getText().toString().trim().toUpperCase(Locale.getDefault());
        boolean result = true;
        // An empty form is not an error: slot 0 moves on to the insured screen for slot 0, other
        // slots return cancelled, and the result stays true.
        if(isFormEmpty()) {
            if(vehicleIndex == 0){
                startActivity(PersonalDataInsuredActivityWithListener.createIntent(this, 0));
            } else {
                finishWithResult(RESULT_CANCELED, this.getIntent());
                if (shouldAnimateTransition()) {
                    overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
                }
            }
        } else {
            //PS:check if the insured (insurer) is present in the list only if it is not empty
            if(super.validateAndProceed() && (etInsuranceCompanyNameValue.isEmpty() || checkInsurer(etInsuranceCompanyNameValue))){
                // Reached only when the parent validation passes and the insurer is empty or
                // listed; && skips checkInsurer when validation fails. An empty or unmatched label
                // gives a null insurer and an empty identifier.
                Assureur assureur = ReportSession.getInstance().findInsurerByLabel(etInsuranceCompanyNameValue);
                String insuranceNumber = assureur !=null ? assureur.getIdentifiant() : "";//recup the insured identifie
                String plate = plateInput.getText().toString().trim();
                // The plate is normalised by PlateFormatter before storing.
                plate = PlateFormatter.formatPlate(plate);
                String noContract = contractInput.getText().toString().trim();

                // A fresh object replaces the loaded one and is saved over whatever the slot held.
                vehicle = new VehicleRealm();
                vehicle.setInsuranceNumber(insuranceNumber);
                vehicle.setNoContract(noContract);
                vehicle.setNumberPlate(plate);
                vehicle.setVehicleType(vehicleType);
                LocalDataStore.getInstance(this).saveVehicle(vehicleIndex, vehicle);

                //if the car was scan, then copy owner and driver information
                if(qrCodeData != null && vehicleIndex == 0) {
                    //add the holder's information
                    VehicleInfo vehicle = new VehicleInfo("A");
                    // The scan data is parsed again here because only the raw QRCodeData is kept
                    // between calls.
                    vehicle.fillFromQrCode(qrCodeData);
                    // Insured details are copied only when the stored insured holds no values, so
                    // data the user entered is never overwritten.
                    InsuredRealm insuredRealm = LocalDataStore.getInstance(this).getInsured(vehicleIndex);
                    if(!InsuredRealm.containValue(insuredRealm)) {

                        String insuredFirstName =  vehicle.getInsuredFirstName();
                        // Only names passing isValidName are title-cased; others are stored as
                        // scanned.
                        if(TextUtils2.isValidName(insuredFirstName)) {
                            insuredFirstName = TextUtils2.toTitleCase(insuredFirstName);
                        }

                        InsuredRealm insured = new InsuredRealm();
                        insured.setFirstName(insuredFirstName);
                        insured.setLastName(vehicle.getInsuredLastName());
                        insured.setZipCode(vehicle.getInsuredZipCode());//zip code
                        LocalDataStore.getInstance(this).saveInsured(vehicleIndex, insured);
                    }

                    //add driver information too
                    DriverRealm driverRealm = LocalDataStore.getInstance(this).getDriver(vehicleIndex);
                    // The driver follows the same rule: filled from the scan only when the stored
                    // driver is empty.
                    if(!DriverRealm.containValue(driverRealm)){
                        String lastName = vehicle.getLastName();
                        String firstName = vehicle.getFirstName();
                        String mobilePhone = vehicle.getPhone();
                        String email = vehicle.getEmail();
                        if(TextUtils2.isValidName(firstName)) {
                            firstName = TextUtils2.toTitleCase(firstName);
                        }

                        DriverRealm driver = new DriverRealm();
                        driver.setFirstName(firstName);
                        driver.setLastName(lastName);
                        driver.setEmail(email);
                        driver.setPhone(mobilePhone);
                        LocalDataStore.getInstance(this).saveDriver(vehicleIndex, driver);
                    }
                }

                //track scan result (positive, negative)
                String label = qrScanned ? getString(R.string.google_analytics_label_scan_qrcode_oui) : getString(R.string.google_analytics_label_scan_qrcode_non);
                // One usage event per successful save, labelled yes or no by qrScanned.
                AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_scan_qrcode), label);

                //go back to the initial activity
                finishWithResult(RESULT_OK, this.getIntent());
                // The left slide animation is applied only when the parent allows transition
                // animations.
                if(shouldAnimateTransition()) {
                    overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
                }
            } else {
                // Returning false tells the caller validation failed, so the screen stays open.
                result = false;
            }
        }

        return  result;
    }

    //touched by the user
    @Override
    public void onBackPressed() {
        // Whichever slot is edited, the caller receives RESULT_CANCELED after the default back
        // handling.
        super.onBackPressed();

        //go back to the initial activity
        if (vehicleIndex == 0) {
            finishWithResult(RESULT_CANCELED, this.getIntent());
        } else {
            finishWithResult(RESULT_CANCELED, this.getIntent());
        }
    }

    // See Abstract parent method
    @Override
    void fillFormFromData() {
        //Update the form (edit mode)
        if (vehicle != null) {
            // vehicle is non-null only when onCreate loaded it; its insurer is looked up by stored
            // identifier, and the label is filled only when that identifier is still known.
            Assureur assureur = ReportSession.getInstance().findInsurerById(emptyIfNull(vehicle.getInsuranceNumber()));
            if (assureur != null) {
                insuranceCompanyInput.setText(emptyIfNull(assureur.getLibelle()));
            }
            plateInput.setText(emptyIfNull(vehicle.getNumberPlate()));
            contractInput.setText(emptyIfNull(vehicle.getNoContract()));
            // Restores the stored type, which also syncs the three buttons.
            selectVehicleType(vehicle.getVehicleType());

            insuranceCompanyInput.clearFocus();
            plateInput.clearFocus();
            contractInput.clearFocus();

            // With the insurer already filled, focus goes to the plate, the next field to check.
            if (!insuranceCompanyInput.getText().toString().isEmpty()) {
                plateInput.requestFocus();
            }
        } else {
            // With no stored vehicle the form starts with car selected.
            selectVehicleType(0);
        }

        // A filled insurer is checked once more; an unknown name also raises a red Crouton message
        // next to the error styling checkInsurer sets.
        if (insuranceCompanyInput.getText().toString().length() > 0) {
            boolean isMatch = checkInsurer(insuranceCompanyInput.getText().toString().toUpperCase(Locale.getDefault()));
            if (isMatch) {
                insuranceCompanyIcon.setImageResource(R.drawable.icn_valid);
                insuranceCompanyIcon.setVisibility(View.VISIBLE);
            } else {
                insuranceCompanyIcon.setImageResource(R.drawable.icon_insurance_unknown_light);
                insuranceCompanyIcon.setVisibility(View.VISIBLE);
                Crouton.showText(this, R.string.staff_information_identity_insurance_name_wrong, DisplayPresets.redOptions);
            }
        }
    }

    // See Abstract parent method
    @Override
    void onViewsReady() {

    }

    /**
     * True only when insurer, plate and contract are all blank after trimming; the vehicle type is
     * not checked, so a form with only a type chosen still counts as empty.
     */
    boolean isFormEmpty(){
        String etInsuranceCompanyName = insuranceCompanyInput.getText().toString().trim();
        String etPlate =  plateInput.getText().toString().trim();
        String etNoContract = contractInput.getText().toString().trim();

        return (etInsuranceCompanyName.isEmpty() && etPlate.isEmpty() && etNoContract.isEmpty() );
    }

    /**
     * Compares the trimmed value with each trimmed name by exact, case-sensitive equality and
     * styles the insurer field valid or in error. For example " ABC " becomes "ABC" and matches a
     * listed "ABC", while "Abc" does not, which is why callers upper-case the text first.
     */
    private boolean checkInsurer(String value) {
        value = value.trim();
        if (insurerNames == null) {
            return false;
        }

        for (String insurerName : insurerNames) {
            if (insurerName.trim().equals(value)) {
                insuranceCompanyIcon.setImageResource(R.drawable.icn_valid);
                insuranceCompanyIcon.setVisibility(View.VISIBLE);
                insuranceCompanyLabel.setTextColor(getResources().getColor(R.color.font_black_3e3e4c));
                insuranceCompanyLayout.setBackgroundResource(R.drawable.edit_text_background);
                return true;
            }
        }

        insuranceCompanyIcon.setImageResource(R.drawable.icon_insurance_unknown_light);
        insuranceCompanyIcon.setVisibility(View.VISIBLE);
        insuranceCompanyLayout.setBackgroundResource(R.drawable.edit_text_error_background);
        insuranceCompanyLabel.setTextColor(getResources().getColor(android.R.color.holo_red_light));

        return false;
    }

    /**
     * Upper-cases each insurer label with the default locale and sorts the result with the
     * comparator above; a null input list gives null, not an empty list.
     */
    private List<String> buildInsurerNames(List<Assureur> insurers) {
        if (insurers == null) {
            return null;
        }

        List<String> insurerNames = new ArrayList<>();
        for (Assureur insurer : insurers) {
            insurerNames.add(insurer.getLibelle().toUpperCase(Locale.getDefault()));
        }
        Collections.sort(insurerNames, caseInsensitiveComparator);
        return insurerNames;
    }

}
