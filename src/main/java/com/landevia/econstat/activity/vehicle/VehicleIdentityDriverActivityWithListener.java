/*
 * Collects the driver's last name, first name, phone and email for one vehicle of the report,
 * chosen by vehicleCode, and writes them into the shared vehicle object. onCreate wires the views
 * and a text watcher that gates the Next button and keeps the "same as insured" checkbox in step
 * with the name fields. It also builds four field validators and groups them for submission.
 * onResume fills the fields from the vehicle once. Next validates, saves and opens the vehicle
 * type screen, while Back saves whatever was typed without validating it.
 */
package com.landevia.econstat.activity.vehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.landevia.econstat.R;

import java.util.Locale;

import unnamed.AlertDialogBuilder;
import unnamed.PhoneValidator;
import unnamed.NonEmptyValidator;
import unnamed.PlainTextValidator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.TextFieldValidator;
import unnamed.EmailValidator;
import unnamed.TextUtils2;
import unnamed.ValidationGroup;

public class VehicleIdentityDriverActivityWithListener extends AbstractVehicleActivityWithListener implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Assigned in onCreate and read by the shared text watcher, onResume, submitForm and
     * onBackPressed.
     */
    private EditText lastNameInput, firstNameInput, phoneInput, mailInput;

    private Button nextButton;

    /**
     * Holds all four field validators, so submitForm can check the whole form with one validate
     * call.
     */
    private ValidationGroup validatorGroup;
    /**
     * Kept as fields rather than locals so onFocusChange can pick the validator that matches the
     * field that just lost focus.
     */
    private TextFieldValidator lastNameValidator, firstNameValidator, phoneValidator, mailValidator;

    // Set once the stored values are shown, or when the fields come back from a saved state.
    private boolean storedValuesShown;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the views restore their own text, so onResume must not
        // overwrite it with the stored values.
        storedValuesShown = savedInstanceState != null;

        // Returns before the layout is set when the session has not started, so none of the views,
        // listeners or validators below are set up in that case.
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) return;

        // Code 2000 picks the vehicle_b analytics screen name and any other code picks vehicle_a.
        if (this.vehicleCode == 2000)
            setAnalyticsName(getString(R.string.google_analytics_screen_name_driver_identity_vehicle_b));
        else
            setAnalyticsName(getString(R.string.google_analytics_screen_name_driver_identity_vehicle_a));

        setContentView(R.layout.activity_vehicle_identity_driver);
        updateBubble(getString(R.string.driver_message));

        nextButton            = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button prevButton     = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        TextView lastNameLabel  = (TextView) findViewById(R.id.tv_vehicle_identity_driver_lastName);
        lastNameInput         = (EditText) findViewById(R.id.et_vehicle_identity_driver_lastName);
        TextView firstNameLabel = (TextView) findViewById(R.id.tv_vehicle_identity_driver_firstName);
        firstNameInput        = (EditText) findViewById(R.id.et_vehicle_identity_driver_firstName);
        TextView phoneLabel     = (TextView) findViewById(R.id.tv_vehicle_identity_driver_contact_phone);
        phoneInput            = (EditText) findViewById(R.id.et_vehicle_identity_driver_contact_phone);
        TextView mailLabel      = (TextView) findViewById(R.id.tv_vehicle_identity_driver_contact_mail);
        mailInput             = (EditText) findViewById(R.id.et_vehicle_identity_driver_contact_mail);
        final CheckBox sameInsuredCheckBox = (CheckBox) findViewById(R.id.cb_vehicle_identity_driver_same_insured);

        // Starts disabled, and only the text watcher below enables it, once all four fields hold
        // non-blank text.
        nextButton.setEnabled(false);

        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        // Checking the box copies the insured's names into the name fields, and unchecking it
        // leaves the fields as they are. Each setText fires the shared text watcher, which
        // re-derives the checkbox from the field contents. The box therefore ends checked only
        // when both copied names are non-blank, because a null or blank insured name leaves a
        // field empty and the watcher unchecks the box.
        sameInsuredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if ( isChecked )
                {
                    lastNameInput.setText(vehicle.getInsuredLastName());
                    firstNameInput.setText(vehicle.getInsuredFirstName());
                    // Puts the cursor of whichever name field has focus after the copied text, or
                    // at 0 when the insured name is null and the field is empty.
                    if(lastNameInput.isFocused()){
                        if(vehicle.getInsuredLastName() != null)
                            lastNameInput.setSelection(vehicle.getInsuredLastName().length());
                        else
                            lastNameInput.setSelection(0);
                    }else if(firstNameInput.isFocused()){
                        if(vehicle.getInsuredFirstName() != null)
                            firstNameInput.setSelection(vehicle.getInsuredFirstName().length());
                        else
                            firstNameInput.setSelection(0);
                    }
                }
            }
        });

        // One watcher is shared by all four fields, so an edit in any field re-evaluates the whole
        // form and not only the field that changed.
        TextWatcher nonEmptyWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Both names must be non-blank after trimming before Next can be enabled or the
                // checkbox checked. Otherwise the else branch disables Next and unchecks the box.
                if ( lastNameInput.getText() != null && !(lastNameInput.getText().toString().trim().isEmpty()) &&
                    firstNameInput.getText() != null && !(firstNameInput.getText().toString().trim().isEmpty()) )
                {
                    // Enables Next only when phone and email are also non-blank. Their formats are
                    // checked later by the validators, not here.
                    if ( mailInput.getText() != null && !(mailInput.getText().toString().trim().isEmpty()) &&
                        phoneInput.getText() != null && !(phoneInput.getText().toString().trim().isEmpty()) )
                    {
                        nextButton.setEnabled(true);
                    }
                    else
                    {
                        nextButton.setEnabled(false);
                    }

                    // The checkbox is synced only when both insured names are known. If either is
                    // null, the box keeps its current state.
                    if ( vehicle.getInsuredLastName() != null && vehicle.getInsuredFirstName() != null )
                    {
                        // Compares trimmed, lower-cased text in the default locale, so a typed "
                        // smith " against a stored "Smith" counts as a match and checks the box.
                        if ( lastNameInput.getText().toString().trim().toLowerCase(Locale.getDefault())
                                .equals(vehicle.getInsuredLastName().trim().toLowerCase(Locale.getDefault())) &&
                             firstNameInput.getText().toString().trim().toLowerCase(Locale.getDefault())
                                .equals(vehicle.getInsuredFirstName().trim().toLowerCase(Locale.getDefault())) )
                        {
                            sameInsuredCheckBox.setChecked(true);
                        }
                        else
                        {
                            sameInsuredCheckBox.setChecked(false);
                        }
                    }
                }
                else
                {
                    nextButton.setEnabled(false);
                    sameInsuredCheckBox.setChecked(false);
                }
            }
        };

        lastNameInput.addTextChangedListener(nonEmptyWatcher);
        firstNameInput.addTextChangedListener(nonEmptyWatcher);
        mailInput.addTextChangedListener(nonEmptyWatcher);
        phoneInput.addTextChangedListener(nonEmptyWatcher);

        // Each field runs its own validator through onFocusChange when it loses focus, before the
        // user ever taps Next.
        lastNameInput.setOnFocusChangeListener(this);
        firstNameInput.setOnFocusChangeListener(this);
        mailInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);

        // Each field gets a non-empty rule followed by a format rule that carries its own error
        // message resource.
        lastNameValidator = new TextFieldValidator(lastNameLabel,lastNameInput,true);
        lastNameValidator.addRule(new NonEmptyValidator(this, 0));
        lastNameValidator.addRule(new PlainTextValidator(this,R.string.insurance_select_error_insured_driver_lastname_pattern_message));

        firstNameValidator = new TextFieldValidator(firstNameLabel,firstNameInput,true);
        firstNameValidator.addRule(new NonEmptyValidator(this, 0));
        firstNameValidator.addRule(new PlainTextValidator(this,R.string.insurance_select_error_insured_driver_firstname_pattern_message));

        phoneValidator = new TextFieldValidator(phoneLabel,phoneInput,true);
        phoneValidator.addRule(new NonEmptyValidator(this, 0));
        phoneValidator.addRule(new PhoneValidator(this,R.string.vehicle_identity_driver_contact_phone_wrong));

        mailValidator = new TextFieldValidator(mailLabel,mailInput,true);
        mailValidator.addRule(new NonEmptyValidator(this, 0));
        mailValidator.addRule(new EmailValidator(this,R.string.vehicle_identity_driver_contact_email_wrong));

        validatorGroup = new ValidationGroup();
        validatorGroup.addValidator(lastNameValidator);
        validatorGroup.addValidator(firstNameValidator);
        validatorGroup.addValidator(phoneValidator);
        validatorGroup.addValidator(mailValidator);

        disablePermanentMenuKey();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only the first resume shows the stored values, so text typed before a pause stays.
        if ( storedValuesShown )
        {
            return;
        }
        storedValuesShown = true;

        // Setting text here fires the shared watcher, so Next and the checkbox already reflect the
        // stored values when the screen appears.
        if ( vehicle.getLastName() != null )
        {
            // The last name is shown upper-cased in the default locale and the first name trimmed
            // and title-cased. These display forms are what submitForm or onBackPressed later save
            // back, not the original stored text.
            lastNameInput.setText(vehicle.getLastName().toUpperCase());
        }
        if ( vehicle.getFirstName() != null )
        {
            String firstName = vehicle.getFirstName().trim();
            firstName = TextUtils2.toTitleCase(firstName);
            firstNameInput.setText(firstName);
        }
        if ( vehicle.getEmail() != null )
        {
            mailInput.setText(vehicle.getEmail());
        }
        if ( vehicle.getPhone() != null )
        {
            phoneInput.setText(vehicle.getPhone());
        }
    }

    private void submitForm()
    {
        // When the group reports a failure, nothing is saved and no screen is opened.
        if ( validatorGroup.validate() )
        {
            // Values are trimmed before saving, unlike onBackPressed, which keeps phone and email
            // exactly as typed.
            String lastName  = lastNameInput.getText().toString().trim();
            String firstName = firstNameInput.getText().toString().trim();
            String phone     = phoneInput.getText().toString().trim();
            String mail      = mailInput.getText().toString().trim();

            // Title case is applied only when TextUtils2.isValidName accepts the name. Otherwise
            // the trimmed text is kept unchanged.
            firstName = (TextUtils2.isValidName(firstName) ? TextUtils2.toTitleCase(firstName) : firstName);

            vehicle.setLastName(lastName);
            vehicle.setFirstName(firstName);
            vehicle.setPhone(phone);
            vehicle.setEmail(mail);
            ReportSyncManager.getInstance().sendDriverBloc(vehicleCode);

            Intent intent = new Intent(this, VehicleSelectTypeActivityWithListener.class);
            // The next screen receives the same vehicleCode under the "vehicle" extra, so it works
            // on the same vehicle.
            intent.putExtra("vehicle", vehicleCode);
            startActivity(intent);
        }
    }

    /******************************************************************************************************************************
     ******************************************************************************************************************************
                                                                 CLICK
     ******************************************************************************************************************************
     ******************************************************************************************************************************/

    @Override
    public void onClick(View view)
    {
        // Only the two navigation buttons register this listener, so any other id matches no case
        // and does nothing.
        switch ( view.getId() )
        {
            case R.id.bt_bottom_navigation_next:
                this.submitForm();
                break;
            case R.id.bt_bottom_navigation_previous:
                this.onBackPressed();
                break;
        }
    }

    /******************************************************************************************************************************
     ******************************************************************************************************************************
                                                             ACTION BAR
     ******************************************************************************************************************************
     ******************************************************************************************************************************/

    private static final int MENU_ITEM_APPARENT_DAMAGE_INFO_DIALOG = 1230;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // The item id is the constant above, so onOptionsItemSelected can recognise it. The value
        // 10 is its order within the menu.
        MenuItem infoItem = menu.add(
                                        Menu.NONE, 
                                        MENU_ITEM_APPARENT_DAMAGE_INFO_DIALOG, 
                                        10,
                                        R.string.vehicle_apparent_damage_info
                        );
        // Always shown in the action bar as an icon rather than in the overflow menu.
        infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        infoItem.setIcon(R.drawable.actionbar_info_home_button_selector_new);

        // Returning true lets the menu, including the added item, be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only this item opens the contract-condition dialog, whose single button just cancels it.
        // Every item, this one included, is still passed on to the superclass.
        if ( item.getItemId() == MENU_ITEM_APPARENT_DAMAGE_INFO_DIALOG )
        {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
            alertDialog
                .setTitle(getString(R.string.vehicle_driver_contract_condition_title_dialog))
                .setTitleColor(getResources().getColor(R.color.font_grey_label))
                .setDividerColor(getResources().getColor(R.color.first_view_separator_dialog))
                .setMessage(R.string.vehicle_driver_contract_condition_dialog)
                .setPositiveButton(R.string.vehicle_driver_contract_condition_dialog_next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /******************************************************************************************************************************
     ******************************************************************************************************************************
                                                               BACK
     ******************************************************************************************************************************
     ******************************************************************************************************************************/

    @Override
    public void onBackPressed()
    {
        // The superclass handles back first, and the fields are read afterwards, while they still
        // hold the typed text.
        super.onBackPressed();

        String lastName  = lastNameInput.getText().toString();
        String firstName = firstNameInput.getText().toString();
        String phone     = phoneInput.getText().toString();
        String mail      = mailInput.getText().toString();

        // Blank names such as "   " are stored as null, while non-blank names keep their
        // surrounding spaces. Phone and email are stored as typed, empty strings included.
        lastName  = ( lastName  != null && lastName.trim().length()  == 0 ? null : lastName );
        firstName = ( firstName != null && firstName.trim().length() == 0 ? null : firstName );

        vehicle.setLastName(lastName);
        vehicle.setFirstName(firstName);
        vehicle.setPhone(phone);
        vehicle.setEmail(mail);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validates only on focus loss. Gaining focus, or a view with no mapped validator, does
        // nothing.
        if(!hasFocus){
            TextFieldValidator currentValidator;
            switch ( v.getId() ){
                case R.id.et_vehicle_identity_driver_lastName:
                    currentValidator = lastNameValidator;
                    break;
                case R.id.et_vehicle_identity_driver_firstName:
                    currentValidator = firstNameValidator;
                    break;
                case R.id.et_vehicle_identity_driver_contact_phone:
                    currentValidator = phoneValidator;
                    break;
                case R.id.et_vehicle_identity_driver_contact_mail:
                    currentValidator = mailValidator;
                    break;
                default:
                    currentValidator = null;
            }
            if(currentValidator != null){
                currentValidator.validate(false);
            }
        }
    }
}
