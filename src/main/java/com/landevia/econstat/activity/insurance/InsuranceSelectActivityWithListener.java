/*
 * Lets the user pick an insurer and enter a number plate for side A or side B of the accident
 * report held by ReportSession. onCreate chooses the side's slot from the "vehicle" extra. It then
 * fills the form from one of three places: that slot, a stored vehicle chosen in a spinner, or the
 * result of a QR scan. qrCodeData and selectedVehicleIndex record which source was used last; each
 * path that sets one clears the other. When Next is pressed, validateAndSubmit checks the insurer
 * and the plate and copies the chosen source's details into the slot. It then finishes with
 * RESULT_OK, offers a dialog when the insurer is unknown, or leaves the field errors on screen.
 */
package com.landevia.econstat.activity.insurance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.TitleWithNavigationBarActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;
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
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.HintArrayAdapter;
import unnamed.IntArrayUtil;
import unnamed.LocalDataStore;
import unnamed.NonEmptyValidator;
import unnamed.PlateFormatter;
import unnamed.ReportSession;
import unnamed.SelectableItem;
import unnamed.TextFieldValidator;
import unnamed.ValidationGroup;
import unnamed.VehicleInfo;

/**
 * The activity is its own click, focus and spinner listener, and each callback dispatches on the
 * view id or position it receives.
 */
public class InsuranceSelectActivityWithListener extends TitleWithNavigationBarActivityWithListener implements
        View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code passed to startActivityForResult in launchQrScanner and matched again in
     * onActivityResult.
     */
    private static final int QR_CODE_REQUEST = 4572;

    /**
     * Expected values of the "vehicle" extra. Each one selects the session slot and the colour of
     * the side bubble, and the other side is checked for a duplicate plate.
     */
    private static final int VEHICLE_A_CODE = 1000;
    private static final int VEHICLE_B_CODE = 2000;

    private static final int MENU_ITEM_INSURANCE_INFO = 1230;
    private static final int MENU_ITEM_WITNESS = 4578;

    /**
     * Result codes compared against the scanner activity's resultCode in onActivityResult; any
     * other code leaves the scan state as it is.
     */
    private static final int RESULT_QR_CODE_VALIDATED = 9684;
    private static final int RESULT_QR_CODE_CANCELLED = 1664;

    private EditText numberPlateInput;
    private TextFieldValidator plateValidator;
    private TextView insuranceTitle;
    private TextView numberPlateLabel;
    private AutoCompleteTextView insuranceCompanyInput;
    private ImageView companyInfoIcon;
    /**
     * Set to true as soon as the scanner activity is started, and read only to choose the
     * analytics label when the form is submitted.
     */
    private boolean qrCodeScanned = false;
    private TextView numberPlateTitle;
    private LinearLayout companyNameContainer;
    private Button nextButton;
    private ValidationGroup formValidator;

    /**
     * Session slot for the side being edited, taken from getSideA or getSideB in onCreate;
     * validateAndSubmit writes the accepted insurer, plate and copied details into it.
     */
    private VehicleInfo vehicleSlot;
    private Context context;
    private Spinner vehicleSpinner;

    /**
     * Stored vehicles, loaded once in onCreate; index i here matches spinner position i.
     */
    private List<VehicleRealm> vehicles;
    /**
     * Spinner rows: one label per stored vehicle, followed by a trailing hint row. It stays null
     * when the picker is hidden, which is why onActivityResult checks it before resetting the
     * spinner.
     */
    private List<SelectableItem> vehicleItems;

    private int vehicleCode;
    /**
     * -1 means no stored vehicle is chosen; onItemSelected sets it to the spinner position and a
     * QR result sets it back to -1.
     */
    private int selectedVehicleIndex = -1;

    /**
     * Parsed scan result; when it is non-null, validateAndSubmit fills the slot from it and
     * ignores any spinner choice.
     */
    private QRCodeData qrCodeData;

    /**
     * Orders insurer names without regard to case first, so the autocomplete list reads
     * alphabetically.
     */
    private static Comparator<String> insurerNameComparator =
            new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return compareNames(s1, s2);
                }

                private int compareNames(String s1, String s2) {
                    int diff = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
                    // On a case-insensitive tie, falls back to the case-sensitive order so that
                    // distinct strings never compare equal; for example "Ab" and "AB" tie at
                    // first, then 'B' (66) sorts before 'b' (98), so "AB" comes first.
                    return 0 == diff ? s1.compareTo(s2) : diff;
                }
            };
    /**
     * Upper-cased and sorted insurer labels from buildInsurerNameList. They feed the autocomplete
     * list and are the list checkInsurerKnown matches against; the field is null when the session
     * has no insurer list.
     */
    private List<String> insurerNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this returns true, the rest of the setup is skipped, so no layout or listener is
        // bound.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }

        setContentView(R.layout.activity_insurance_select);

        // Loaded before the visibility test below, which depends on how many vehicles are stored.
        vehicles = LocalDataStore.getInstance(this).getAllVehicles();

        navigationBar.setLevelNavigation(1);
        navigationBar.setTitleStepNavigation(getResources().getString(R.string.home_insurance_title));

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.action_bar_name_1_level));

        // Read once here and used later to decide whether a saved report still shows the QR
        // button.
        int currentFragmentDataIndex = ReportSession.getInstance().getDriverMode();

        context = this;
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (!bundle.isEmpty()) {

                // Defaults to 0 when the extra is missing, and 0 matches neither side code.
                vehicleCode = bundle.getInt("vehicle", 0);

                TextView vehiculePopUpTitle = (TextView) findViewById(R.id.tv_select_insurance_vehicle_bulle_title_vehicle);
                TextView vehiculePopUpLetter = (TextView) findViewById(R.id.tv_select_insurance_vehicle_bulle_number_vehicle);
                View vehiculePopUpContainer = findViewById(R.id.ll_select_insurance_vehicle_bulle);

                // Side A gets the blue bubble with white text; side B gets the yellow bubble with
                // black text.
                if (vehicleCode == VEHICLE_A_CODE) {
                    vehicleSlot = ReportSession.getInstance().getSideA();
                    vehiculePopUpContainer.setBackgroundResource(R.drawable.bulle_bleu);
                    vehiculePopUpLetter.setText("A");
                    vehiculePopUpLetter.setTextColor(getResources().getColor(R.color.font_white));
                    vehiculePopUpTitle.setTextColor(getResources().getColor(R.color.font_white));
                } else if (vehicleCode == VEHICLE_B_CODE) {
                    vehicleSlot = ReportSession.getInstance().getSideB();
                    vehiculePopUpContainer.setBackgroundResource(R.drawable.bulle_jaune);
                    vehiculePopUpLetter.setText("B");
                    vehiculePopUpLetter.setTextColor(getResources().getColor(R.color.font_black));
                    vehiculePopUpTitle.setTextColor(getResources().getColor(R.color.font_black));
                }
            }
        }

        // Any code other than the side B code is reported under the side A screen name.
        if (vehicleCode == VEHICLE_B_CODE) {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_select_insurance_vehicle_b));
        } else {
            setAnalyticsName(getString(R.string.google_analytics_screen_name_select_insurance_vehicle_a));
        }

        insuranceTitle = (TextView) findViewById(R.id.tv_select_insurance_insurance_title);
        numberPlateLabel = (TextView) findViewById(R.id.tv_select_insurance_number_plate_title);

        companyNameContainer = (LinearLayout) findViewById(R.id.ll_select_insurance_company_name);
        insuranceCompanyInput = (AutoCompleteTextView) findViewById(R.id.actv_select_insurance_insurance_company);
        numberPlateTitle = (TextView) findViewById(R.id.tv_select_insurance_number_plate_title);
        numberPlateInput = (EditText) findViewById(R.id.et_select_insurance_no_plate);
        companyInfoIcon = (ImageView) findViewById(R.id.iv_select_insurance_company_name_info);

        Button backButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        RelativeLayout qrCodeButton = (RelativeLayout) findViewById(R.id.rl_select_insurance_vehicle_qrcode_btn);

        nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);

        TextView qrCodeInfo = (TextView) findViewById(R.id.tv_select_insurance_vehicle_info_qrcode);

        View vehicleSelectLayout = findViewById(R.id.rl_insurance_select_vehicle_select);
        vehicleSpinner = (Spinner) findViewById(R.id.sp_insurance_select_vehicle_select);

        TextView messageVehiclesNumberText = (TextView) findViewById(R.id.tv_select_insurance_vehicle_choice);
        TextView messageVehicleDetailText = (TextView) findViewById(R.id.tv_select_insurance_vehicle_detail);

        // && binds tighter than ||. The picker is hidden when side B is edited outside mode 3,
        // when no vehicle is stored, or when the report is already saved.
        if (ReportSession.getInstance().getDriverMode() != 3 && vehicleCode == VEHICLE_B_CODE || vehicles.size() <= 0 || ReportSession.getInstance().isSaved()) {
            vehicleSelectLayout.setVisibility(View.GONE);
            messageVehiclesNumberText.setVisibility(View.GONE);
        } else {
            vehicleSelectLayout.setVisibility(View.VISIBLE);
            messageVehiclesNumberText.setVisibility(View.VISIBLE);

            // With exactly one stored vehicle, the layout's own text is kept; only two or more
            // switch to the message that takes the count.
            if (vehicles.size() > 1) {
                messageVehiclesNumberText.setText(getString(R.string.select_insurance_message_vehicle_number_many, vehicles.size()));
            }

            messageVehicleDetailText.setText(R.string.select_insurance_detail_message);

            vehicleItems = new ArrayList<>();
            for (VehicleRealm vehicle : vehicles) {

                // The row label falls back in order: the plate, then the contract number, then the
                // label of the insurer looked up by id, otherwise empty. For example, a vehicle
                // with no plate and contract "C12" is listed as "C12".
                String vehicleLabel = "";
                if (!vehicle.getNumberPlate().isEmpty()) {
                    vehicleLabel = vehicle.getNumberPlate();
                } else if (!vehicle.getNoContract().isEmpty()) {
                    vehicleLabel = vehicle.getNoContract();
                } else if (!vehicle.getInsuranceNumber().isEmpty()) {
                    Assureur insurer = ReportSession.getInstance().findInsurerById(vehicle.getInsuranceNumber());
                    if (insurer != null) vehicleLabel = insurer.getLibelle();
                }

                // The stored id is shown plus one, so the vehicle with id 0 appears as number 1.
                String label = getString(R.string.select_insurance_list_vehicle_item, vehicle.getId() + 1, vehicleLabel);
                vehicleItems.add(new SelectableItem(label, false));
            }

            // The hint row goes last with its flag set to true. With two stored vehicles,
            // positions 0 and 1 are vehicles and position 2 is the hint.
            vehicleItems.add(new SelectableItem(getString(R.string.select_insurance_spinner_vehicle_choice_hint), true));

            HintArrayAdapter adapter = new HintArrayAdapter(this, android.R.layout.simple_spinner_item, vehicleItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            vehicleSpinner.setAdapter(adapter);
            // Starts on the hint row, so no vehicle is chosen yet; onItemSelected ignores that
            // position because it is past the last vehicle.
            vehicleSpinner.setSelection(vehicleItems.size() - 1);
            vehicleSpinner.setOnItemSelectedListener(this);
        }

        // Outside edit mode, the scan button is disabled and hidden, and the info text switches to
        // the message used when there is no QR code.
        if (!ReportSession.getInstance().isEditMode()) {
            qrCodeButton.setEnabled(false);
            qrCodeButton.setVisibility(View.GONE);
            qrCodeInfo
                    .setText(getString(R.string.select_insurance_message_without_qrcode));
        } else {
            if (ReportSession.getInstance().isSaved()) {
                // For a saved report, the scan button is offered only in mode 2 and when the
                // slot's getSide() equals "B".
                if (currentFragmentDataIndex == 2 && vehicleSlot.getSide().equals("B")) {
                    qrCodeButton.setEnabled(true);
                    qrCodeButton.setVisibility(View.VISIBLE);
                    qrCodeButton.setOnClickListener(this);
                } else {
                    qrCodeButton.setEnabled(false);
                    qrCodeButton.setVisibility(View.GONE);
                    qrCodeInfo
                            .setText(getString(R.string.select_insurance_message_without_qrcode));
                }
            } else {
                // In an unsaved report in edit mode, the button keeps the visibility set by the
                // layout and only gets its click handler.
                qrCodeButton.setOnClickListener(this);
            }
        }

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        insuranceTitle.setOnClickListener(this);
        numberPlateLabel.setOnClickListener(this);

        numberPlateInput.setOnClickListener(this);
        // Plate validation runs when this field loses focus, in onFocusChange.
        numberPlateInput.setOnFocusChangeListener(this);

        // With a known insurer, the stored insurer and plate are shown and the insurer is marked
        // valid.
        if (vehicleSlot.isInsurerKnown()) {
            insuranceCompanyInput.setText(vehicleSlot.getInsurer().getLibelle());
            companyInfoIcon.setImageResource(R.drawable.icn_valid);
            companyInfoIcon.setVisibility(View.VISIBLE);
            // The stored plate is written only when it is set, so the layout's empty field is kept
            // otherwise.
            if (null != vehicleSlot.getNumberPlate()) {
                numberPlateInput.setText(vehicleSlot.getNumberPlate());
            }
        }

        // populate list of insurer company names
        insurerNames = buildInsurerNameList(ReportSession.getInstance().getInsurers());
        // The autocomplete adapter shares the same list that checkInsurerKnown scans, so any
        // suggestion shown is also an accepted name.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, insurerNames);

        insuranceCompanyInput.setAdapter(adapter);
        // Suggestions appear after the first typed character.
        insuranceCompanyInput.setThreshold(1);
        insuranceCompanyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // A picked suggestion comes from insurerNames, so it is marked valid straight
                // away. Moving focus to the plate field then makes the company field lose focus,
                // which runs the full check in the focus listener below.
                companyInfoIcon.setImageResource(R.drawable.icn_valid);
                companyInfoIcon.setVisibility(View.VISIBLE);

                numberPlateInput.requestFocus();

            }
        });
        insuranceCompanyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The check runs only when the field loses focus while holding text. The text is
                // upper-cased to match the list entries, and an empty field keeps its current icon
                // and colours.
                final String enteredInsurerName = ((TextView) view).getText().toString();
                if (enteredInsurerName.length() > 0 && !hasFocus) {
                    checkInsurerKnown(enteredInsurerName.toUpperCase(Locale.getDefault()));
                }
            }
        });

        numberPlateInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only when both fields hold text. This watcher tracks the plate
                // field only; a change to the insurer is re-evaluated when checkInsurerKnown finds
                // a match.
                if (s.toString().isEmpty() || insuranceCompanyInput.getText().toString().isEmpty()) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
        // Sets the initial Next state after the fields may have been pre-filled from the slot.
        if (numberPlateInput.getText().toString().isEmpty() || insuranceCompanyInput.getText().toString().isEmpty()) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        // set up form validator
        plateValidator = new TextFieldValidator(
                numberPlateLabel, numberPlateInput, true);
        // The plate rules are the plate-format check with its error message, then the non-empty
        // check, which is given the id 0.
        plateValidator.addRule(new LicensePlateValidator(
                this, R.string.select_insurance_error_plate_number));
        plateValidator.addRule(new NonEmptyValidator(this, 0));

        // The group holds only the plate validator; validateAndSubmit checks the insurer name
        // separately.
        formValidator = new ValidationGroup();
        formValidator.addValidator(plateValidator);

        disablePermanentMenuKey();

        // When the report is unsaved and exactly one vehicle is stored, that vehicle is selected
        // automatically. This happens only if the slot lacks an insurer or plate, or already
        // matches the vehicle.
        if (!ReportSession.getInstance().isSaved() && vehicles.size() == 1) {
            final VehicleRealm vehicleRealm = vehicles.get(0);

            // Example: the slot insurer's identifier equals the vehicle's insurance number and
            // both plates are equal, so position 0 is selected and onItemSelected fills the fields
            // from that vehicle.
            if (vehicleSlot.getInsurer() == null ||
                    vehicleSlot.getNumberPlate() == null ||
                    (vehicleSlot.getInsurer().getIdentifiant().equals(vehicleRealm.getInsuranceNumber()) &&
                            vehicleSlot.getNumberPlate().equals(vehicleRealm.getNumberPlate()))) {
                vehicleSpinner.setSelection(0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // In mode 4 the menu built by the parent is replaced with demo_menu before the items
        // below are added.
        if (ReportSession.getInstance().getDriverMode() == 4) {
            // Clears every item the parent menu added before inflating demo_menu.
            menu.clear();
            getMenuInflater().inflate(R.menu.demo_menu, menu);
        }

        // add insurance info menu item
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_INSURANCE_INFO, 10, R.string.vehicle_identity_driver_contact_information);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.actionbar_info_home_button_selector_new);

        // The witness entry is left out in mode 3.
        if (ReportSession.getInstance().getDriverMode() != 3) {
            MenuItem itemWitness = menu.add(Menu.NONE, MENU_ITEM_WITNESS, 20, R.string.action_witness);
            itemWitness.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        // Both handled items still fall through to the parent's handler, whose result is returned.
        switch (menuItem.getItemId()) {
            case MENU_ITEM_INSURANCE_INFO:
                showInsuranceInfoDialog();
                break;
            case MENU_ITEM_WITNESS:
                Intent intent = new Intent(this, HomeWitnessActivityWithListener.class);
                intent.putExtra("fromActivityMenu", getAnalyticsName());
                startActivity(intent);
                break;


        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Static help dialog; its only button closes it.
     */
    private void showInsuranceInfoDialog() {
        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(this);
        alertBuilder
                .setTitle(getResources().getString(R.string.home_insurance_information_select_dialog_title))
                .setTitleColor(getResources().getColor(R.color.font_grey_label))
                .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
                .setMessage(R.string.home_insurance_information_select_dialog_message)
                .setPositiveButton(R.string.home_insurance_information_select_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertBuilder.show();
    }

    /**
     * Processes user's input and if successful saves the new insurer in the session and go back to the previous screen
     */
    private void validateAndSubmit() {

        final Intent intent = getIntent();

        // Trimmed and upper-cased in the default locale, the same way buildInsurerNameList
        // normalises its entries, so the equality check in checkInsurerKnown can match.
        final String enteredInsurerName = insuranceCompanyInput.getText().toString().trim().toUpperCase(Locale.getDefault());

        // The error styling from an earlier attempt is reset before the checks run again.
        companyNameContainer.setBackgroundResource(R.drawable.edit_text_background);
        numberPlateInput.setBackgroundResource(R.drawable.edit_text_background);

        insuranceTitle.setTextColor(getResources().getColor(R.color.font_black_3e3e4c));
        numberPlateLabel.setTextColor(getResources().getColor(R.color.font_black_3e3e4c));

        // Both flags start false; plateUnique can become true only if the plate passes
        // formValidator and the duplicate check.
        boolean insurerKnown = false;
        boolean plateUnique = false;
        String correctedPlateNumber = null;

        if (enteredInsurerName.isEmpty()) {
            companyNameContainer.setBackgroundResource(R.drawable.edit_text_error_background);
            insuranceTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        } else {
            insurerKnown = checkInsurerKnown(enteredInsurerName);
            if (!insurerKnown) {
                companyNameContainer.setBackgroundResource(R.drawable.edit_text_error_background);
                insuranceTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            }
        }


        // The plate is formatted and checked against the other side only after validation passes;
        // otherwise correctedPlateNumber stays null and plateUnique stays false.
        if (formValidator.validate()) {
            correctedPlateNumber = PlateFormatter.formatPlate(numberPlateInput
                    .getText().toString().trim());
            plateUnique = checkPlateNotOnOtherVehicle(correctedPlateNumber);
        }

        // at this point if the insurer and plate are valid, time to return to the previous screen
        if (insurerKnown && plateUnique) {

            // A scanned code takes priority over a spinner choice. The session side is picked by
            // vehicleCode, and any code other than side A's fills side B.
            if (null != qrCodeData) {
                if (vehicleCode == VEHICLE_A_CODE) {
                    ReportSession.getInstance().getSideA().fillFromQrCode(qrCodeData);
                } else {
                    ReportSession.getInstance().getSideB().fillFromQrCode(qrCodeData);
                }
            } else if (selectedVehicleIndex != -1) {
                // The spinner position is passed as is to getVehicle.
                VehicleRealm vehicleSelected = LocalDataStore.getInstance(this).getVehicle(selectedVehicleIndex);

                vehicleSlot.setVehicleTypeCode(vehicleSelected.getVehicleType());
                vehicleSlot.setContractNumber(vehicleSelected.getNoContract());

                // Insured and driver details come from the first stored entry of each, and are
                // copied only when that entry exists.
                InsuredRealm insuredRealm = LocalDataStore.getInstance(this).getInsured(0);

                if (null != insuredRealm) {
                    String value = insuredRealm.getLastName();
                    vehicleSlot.setInsuredLastName(value);

                    // The first name is copied only when the last name is non-null; the zip code
                    // is copied either way.
                    if (null != value)
                        vehicleSlot.setInsuredFirstName(insuredRealm.getFirstName());

                    vehicleSlot.setInsuredZipCode(insuredRealm.getZipCode());
                }

                // Driver contact fields are copied only when a stored driver exists; otherwise the
                // slot keeps its current values.
                DriverRealm driverRealm = LocalDataStore.getInstance(this).getDriver(0);

                if (null != driverRealm) {
                    vehicleSlot.setLastName(driverRealm.getLastName());
                    vehicleSlot.setFirstName(driverRealm.getFirstName());
                    vehicleSlot.setEmail(driverRealm.getEmail());
                    vehicleSlot.setPhone(driverRealm.getPhone());
                }
            }

            // Applied after the source-specific copy on every success path. The insurer is looked
            // up by the normalised label and the plate is the formatted value.
            vehicleSlot.setInsurer(ReportSession.getInstance().findInsurerByLabel(enteredInsurerName));
            vehicleSlot.setNumberPlate(correctedPlateNumber);


            String label;
            // The label records whether the scanner was launched from this screen, not whether it
            // returned a code.
            if (qrCodeScanned) {
                label = getString(R.string.google_analytics_label_scan_qrcode_oui);
            } else {
                label = getString(R.string.google_analytics_label_scan_qrcode_non);
            }

            AnalyticsTracker.getInstance().logEvent(getString(R.string.google_analytics_category_usage), getString(R.string.google_analytics_action_scan_qrcode), label);

            // The result is set and the activity finished before the slide-left animation is
            // applied to the outgoing transition.
            finishWithResult(RESULT_OK, intent);

            finish();

            overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
        } else if (!insurerKnown && plateUnique) {
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(
                    context);

            alertBuilder.setTitle(getString(R.string.insurance_select_dialog_error_title, enteredInsurerName))
                    .setTitleColor(getResources().getColor(R.color.font_grey_label))
                    .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
                    .setMessage(R.string.insurance_select_dialog_error_message)
                    .setNegativeButton(R.string.insurance_select_dialog_error_modify, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(R.string.insurance_select_dialog_error_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    // The cancel choice closes the dialog and passes result code 10 with the
                    // launching intent to finishWithResult.
                    finishWithResult(10, intent);
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * Returns false and marks the plate field when the formatted plate equals the other side's
     * stored plate. A missing side or plate counts as no clash.
     */
    private boolean checkPlateNotOnOtherVehicle(String correctedPlateNumber) {

        // Example: while editing A, if side B's plate equals the formatted input, the error names
        // "B" and the plate title turns red. A vehicleCode matching neither side always returns
        // true.
        if (vehicleCode == VEHICLE_A_CODE) {
            if (ReportSession.getInstance().getSideB() != null && ReportSession.getInstance().getSideB().getNumberPlate() != null && ReportSession.getInstance().getSideB().getNumberPlate().equals(correctedPlateNumber)) {
                numberPlateInput.setError(getString(R.string.insurance_select_error_plate_exist_other_vehicle, "B"));
                numberPlateTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                return false;
            }
        } else if (vehicleCode == VEHICLE_B_CODE) {
            if (ReportSession.getInstance().getSideA() != null && ReportSession.getInstance().getSideA().getNumberPlate() != null && ReportSession.getInstance().getSideA().getNumberPlate().equals(correctedPlateNumber)) {
                numberPlateInput.setError(getString(R.string.insurance_select_error_plate_exist_other_vehicle, "A"));
                numberPlateTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Views with no case here do nothing in this method.
        switch (v.getId()) {

            case R.id.bt_bottom_navigation_next:
                validateAndSubmit();
                break;
            case R.id.rl_select_insurance_vehicle_qrcode_btn:
                // Launches directly only when this returns true. Otherwise the scanner is started
                // from onCameraPermissionResult once the permission is granted.
                if (requestPermission("android.permission.CAMERA")) {
                    launchQrScanner();
                }
                break;
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
        }
    }

    /**
     * The scanner always receives the side A code in its "vehicle" extra, whichever side is being
     * edited.
     */
    private void launchQrScanner() {
        Intent intent = new Intent(this, ScanQRCodeActivityWithListener.class);
        intent.putExtra("vehicle", VEHICLE_A_CODE);
        startActivityForResult(intent, QR_CODE_REQUEST);
        // Set on launch, before any result comes back.
        qrCodeScanned = true;
    }

    @Override
    public void onCameraPermissionResult(int[] grantResults) {
        super.onCameraPermissionResult(grantResults);

        // PackageManager.PERMISSION_GRANTED is 0, so an all-zero array means every requested
        // permission was granted.
        if (IntArrayUtil.isAllZero(grantResults)) {
            // permission was granted
            launchQrScanner();
        } else {
            // permission denied
            showPermissionDialog(getString(R.string.dialog_permission_message_camera), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QR_CODE_REQUEST) {
            // Only a validated result with extras changes the form. A cancelled scan only clears
            // qrCodeData, and any other code leaves all state untouched.
            if (resultCode == RESULT_QR_CODE_VALIDATED) {
                if (data != null) {
                    Bundle bundle = data.getExtras();

                    if (!bundle.isEmpty()) {

                        // The code is parsed into a temporary side A VehicleInfo only to read the
                        // insurer label and plate for the fields. The session slot is filled from
                        // qrCodeData later, in validateAndSubmit.
                        qrCodeData = bundle.getParcelable("QRcodeData");
                        VehicleInfo vehicleQrCode = new VehicleInfo("A");
                        vehicleQrCode.fillFromQrCode(qrCodeData);

                        insuranceCompanyInput.setText(vehicleQrCode.getInsurer().getLibelle());
                        companyInfoIcon.setImageResource(R.drawable.icn_valid);
                        companyInfoIcon.setVisibility(View.VISIBLE);

                        if (null != vehicleQrCode.getNumberPlate()) {
                            numberPlateInput.setText(vehicleQrCode.getNumberPlate());
                        }

                        // Clearing focus makes the company field lose focus, which runs
                        // checkInsurerKnown through its focus listener when it holds text.
                        insuranceCompanyInput.clearFocus();
                        numberPlateInput.clearFocus();

                        // Moving the spinner back to the hint row and resetting the index makes
                        // the scan the only source. Since onItemSelected ignores the hint
                        // position, that selection does not clear qrCodeData again.
                        if (null != vehicleItems && vehicleItems.size() > 0) {
                            vehicleSpinner.setSelection(vehicleItems.size() - 1);
                            selectedVehicleIndex = -1;
                        }
                    }
                }
            } else if (resultCode == RESULT_QR_CODE_CANCELLED) {
                // Dropping earlier scan data means a later submit uses the spinner choice or only
                // the typed fields.
                qrCodeData = null;
            }
        }
    }

    /**
     * Checks if insurer is known, verifies that name is in the list of all insurers and sets
     * status icon visible if it is.
     *
     * @param insurerCompanyName the name of insurer company
     * @return true if insurer is known
     */
    private boolean checkInsurerKnown(String insurerCompanyName) {
        // Only the input and each list entry are trimmed; the match is exact and case-sensitive,
        // so callers must upper-case the input first. For example, " FOO" trims to "FOO" and
        // matches the entry "FOO".
        final String trimmedName = insurerCompanyName.trim();

        // With no insurer list, the method returns false and leaves the icon and colours
        // unchanged.
        if (insurerNames == null) return false;

        for (String name : insurerNames) {
            if (name.trim().equals(trimmedName)) {

                companyInfoIcon.setImageResource(R.drawable.icn_valid);
                companyInfoIcon.setVisibility(View.VISIBLE);

                // On a match, the Next state is re-evaluated here, because the text watcher reacts
                // only to plate edits.
                if (numberPlateInput.getText().toString().isEmpty() || insuranceCompanyInput.getText().toString().isEmpty()) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }

                insuranceTitle.setTextColor(getResources().getColor(R.color.font_black_3e3e4c));
                companyNameContainer.setBackgroundResource(R.drawable.edit_text_background);

                return true;
            }
        }

        // No entry matched: the unknown-insurer icon is shown and the company field gets the same
        // error styling that validateAndSubmit uses.
        companyInfoIcon.setImageResource(R.drawable.icon_insurance_unknown_light);
        companyInfoIcon.setVisibility(View.VISIBLE);

        companyNameContainer.setBackgroundResource(R.drawable.edit_text_error_background);
        insuranceTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));

        return false;
    }

    private List<String> buildInsurerNameList(List<Assureur> insurerCompanies) {
        // A null insurer list gives null, which checkInsurerKnown treats as "not known".
        if (insurerCompanies == null) return null;

        List<String> result = new ArrayList<>();
        for (Assureur insurer : insurerCompanies) {
            result.add(insurer.getLibelle().toUpperCase(Locale.getDefault()));
        }

        // Entries are already upper-cased, so the list is sorted alphabetically on the upper-cased
        // labels.
        Collections.sort(result, insurerNameComparator);

        return result;
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        // Acts only when a view loses focus, and only for the plate field.
        if (!isFocused) {
            switch (v.getId()) {
                // Numéro de contrat ou immatriculation
                case R.id.et_select_insurance_no_plate:
                    plateValidator.validate(false);
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only positions that index into vehicles are handled; the hint row sits at
        // vehicles.size() and is skipped. For example, with two vehicles, position 2 changes
        // nothing.
        if (position <= vehicles.size() - 1) {
            Assureur insurer = ReportSession.getInstance().findInsurerById(vehicles.get(position).getInsuranceNumber());
            if (insurer != null) {
                insuranceCompanyInput.setText(insurer.getLibelle());
            } else {
                insuranceCompanyInput.setText("");

                // An unknown insurer id empties the company field and hides the status icon
                // instead of showing the unknown-insurer icon.
                companyInfoIcon.setVisibility(View.GONE);
            }

                numberPlateInput.setText(vehicles.get(position).getNumberPlate());
            insuranceCompanyInput.clearFocus();
            numberPlateInput.clearFocus();
            // Records the stored vehicle as the source and drops any scan data, so
            // validateAndSubmit copies this vehicle's details.
            selectedVehicleIndex = position;
            qrCodeData = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Emptying both fields makes the plate watcher disable Next.
        insuranceCompanyInput.setText("");
        numberPlateInput.setText("");
    }
}
