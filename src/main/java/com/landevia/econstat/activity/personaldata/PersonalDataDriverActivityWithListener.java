/*
 * Driver form screen. Unless the session is saved, onCreate loads the stored driver and insured at
 * slot 0 and sets up four validated fields, a same-as-insured checkbox and a scroll view that
 * hides the keyboard. The base onStart fills the fields from the driver, and then this onStart
 * turns the next button into a plain validate button. The checkbox listener copies the insured's
 * names into the fields, and a text watcher on both name fields ticks or unticks the box to match.
 * A valid submit saves a new DriverRealm at slot 0 and opens the home screen.
 */
package com.landevia.econstat.activity.personaldata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevia.econstat.R;
import com.landevia.econstat.beans.realm.DriverRealm;
import com.landevia.econstat.beans.realm.InsuredRealm;

import java.util.Locale;

import unnamed.ReportSession;
import unnamed.LocalDataStore;
import unnamed.TextFieldValidator;
import unnamed.EmailValidator;
import unnamed.PhoneValidator;
import unnamed.PlainTextValidator;
import unnamed.TextUtils2;

public class PersonalDataDriverActivityWithListener extends AbstractPersonalDataActivityWithListener {

    private static String extraKey = "numberOfDRIVER";

    private EditText lastNameField;
    private EditText firstNameField;
    private EditText phoneField;
    private EditText emailField;
    private DriverRealm driver;
    private InsuredRealm insured;

    /**
     * The number is only stored as an extra; callers in this package pass 0, and this screen loads
     * and saves slot 0.
     */
    public static Intent createIntent(Context context, int selectedNumberDriver) {
        Intent intent = new Intent(context, PersonalDataDriverActivityWithListener.class);
        intent.putExtra(extraKey, selectedNumberDriver);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_driver);

        setAnalyticsName(getString(R.string.google_analytics_screen_name_personal_data_driver));

        // When ReportSession reports saved, driver and insured stay null. The form then starts empty,
        // and the same-insured checkbox neither copies names nor gets ticked by the watcher.
        if (ReportSession.getInstance().isSaved()) {
            insured = null;
        } else {
            driver = LocalDataStore.getInstance(this).getDriver(0);
            insured = LocalDataStore.getInstance(this).getInsured(0);
        }

        TextView driverLastNameTextView = findViewById(R.id.tv_personal_data_driver_name);
        lastNameField = findViewById(R.id.et_personal_data_driver_name);
        TextView driverFirstNameTextView = findViewById(R.id.tv_personal_data_driver_firstname);
        firstNameField = findViewById(R.id.et_personal_data_driver_firstname);
        TextView driverPhoneTextView = findViewById(R.id.tv_personal_data_driver_phone);
        phoneField = findViewById(R.id.et_personal_data_driver_phone);
        TextView driverEmailTextView = findViewById(R.id.tv_personal_data_driver_email);
        emailField = findViewById(R.id.et_personal_data_driver_email);
        // Final so the anonymous text watcher below can tick and untick it.
        final CheckBox sameInsuredCheckBox = findViewById(R.id.cb_personal_data_driver_same_insured);

        ScrollView sv = findViewById(R.id.sv_staff_information);

        // Each field pairs its label and input in a TextFieldValidator with one rule, but the
        // rules only run once added to the shared group further down.
        TextFieldValidator lastNameTextFieldValidator = new TextFieldValidator(driverLastNameTextView, lastNameField, true);
        lastNameTextFieldValidator.addRule(new PlainTextValidator(this, false, R.string.staff_information_identity_driver_name_wrong));

        TextFieldValidator firstNameTextFieldValidator = new TextFieldValidator(driverFirstNameTextView, firstNameField, true);
        firstNameTextFieldValidator.addRule(new PlainTextValidator(this, false, R.string.staff_information_identity_driver_firstname_wrong));

        TextFieldValidator phoneTextFieldValidator = new TextFieldValidator(driverPhoneTextView, phoneField, true);
        phoneTextFieldValidator.addRule(new PhoneValidator(this, R.string.staff_information_identity_driver_phone_wrong));

        TextFieldValidator emailTextFieldValidator = new TextFieldValidator(driverEmailTextView, emailField, true);
        emailTextFieldValidator.addRule(new EmailValidator(this, R.string.staff_information_identity_driver_email_wrong));

        // Copies the insured's names into the driver fields when checked
        sameInsuredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each setText fires the watcher below. After the last name is set, the first name
                // may not match yet, so the box can be briefly unticked. Setting the first name
                // then makes both names match and ticks the box again. That reruns this listener
                // once with the same text, and the run ends there.
                if (isChecked && insured != null) {
                    lastNameField.setText(insured.getLastName());
                    firstNameField.setText(insured.getFirstName());

                    // Moves the cursor of whichever name field has focus to the end of the copied
                    // text.
                    if (lastNameField.isFocused()) {
                        if (insured.getLastName() != null) {
                            lastNameField.setSelection(insured.getLastName().length());
                        } else {
                            // A null name leaves the field empty, so 0 is the only valid cursor
                            // position.
                            lastNameField.setSelection(0);
                        }
                    } else if (firstNameField.isFocused()) {
                        if (insured.getFirstName() != null) {
                            firstNameField.setSelection(insured.getFirstName().length());
                        } else {
                            firstNameField.setSelection(0);
                        }
                    }
                }
            }
        });

        // Keeps the checkbox in sync with whether the typed names match the insured's
        TextWatcher watcher = new TextWatcher(){

            @Override
            public void afterTextChanged(Editable arg0) {
                // Either name blank after trimming unticks the box, even when there is no insured.
                if (lastNameField.getText() == null || lastNameField.getText().toString().trim().isEmpty()
                        || firstNameField.getText() == null || firstNameField.getText().toString().trim().isEmpty()) {
                    sameInsuredCheckBox.setChecked(false);
                } else if (insured != null && insured.getLastName() != null && insured.getFirstName() != null) {
                    // Case and surrounding spaces are ignored using the default locale, so "
                    // dupont " typed against a stored "Dupont" counts as a match.
                    if (lastNameField.getText().toString().trim().toLowerCase(Locale.getDefault()).equals(insured.getLastName().trim().toLowerCase(Locale.getDefault()))
                            && firstNameField.getText().toString().trim().toLowerCase(Locale.getDefault()).equals(insured.getFirstName().trim().toLowerCase(Locale.getDefault()))) {

                        sameInsuredCheckBox.setChecked(true);
                    } else {
                        sameInsuredCheckBox.setChecked(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // One watcher on both fields, so a change in either re-checks the pair.
        lastNameField.addTextChangedListener(watcher);
        firstNameField.addTextChangedListener(watcher);

        // All four must pass for the group's validate, and therefore for the save below.
        validator.addValidator(lastNameTextFieldValidator);
        validator.addValidator(firstNameTextFieldValidator);
        validator.addValidator(phoneTextFieldValidator);
        validator.addValidator(emailTextFieldValidator);

        // Any touch on the scroll area hides the soft keyboard. Returning false lets the scroll
        // view still handle the touch and scroll.
        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return false;
            }
        });

        if (!ReportSession.getInstance().isSaved()) {
            driver = LocalDataStore.getInstance(this).getDriver(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the base onStart has looked up nextButton, so the label and cleared icons
        // here win over the base setup.
        if (nextButton != null) {
            nextButton.setText(R.string.home_summary_validation_activity_message_condition_btn_validate);
            nextButton.setCompoundDrawables(null, null,null,null);
        } else {
            Toast.makeText(this, "validate button is null", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    void fillFormFromData() {
        // With no driver (saved session or nothing stored) the fields keep their layout contents.
        if (driver != null) {
            lastNameField.setText(emptyIfNull(driver.getLastName()));
            firstNameField.setText(emptyIfNull(driver.getFirstName()));
            phoneField.setText(emptyIfNull(driver.getPhone()));
            emailField.setText(emptyIfNull(driver.getEmail()));
        }
    }

    @Override
    protected boolean validateAndProceed() {
        if (super.validateAndProceed()) {

            // All values are saved trimmed, for example "  Marie " becomes "Marie".
            String lastName = lastNameField.getText().toString().trim();
            String firstName = firstNameField.getText().toString().trim();
            String phone = phoneField.getText().toString().trim();
            String email = emailField.getText().toString().trim();

            // The first name is title-cased only when TextUtils2.isValidName accepts it; otherwise
            // it is kept trimmed as typed. The last name is never title-cased.
            firstName = TextUtils2.isValidName(firstName) ? TextUtils2.toTitleCase(firstNameField.getText().toString().trim()) : firstName;
            // A fresh object replaces the loaded one, so only these four fields are written to
            // slot 0.
            driver = new DriverRealm();
            driver.setFirstName(firstName);
            driver.setLastName(lastName);
            driver.setEmail(email);
            driver.setPhone(phone);

            LocalDataStore.getInstance(this).saveDriver(0, driver);

            // The screen goes home only after a successful save. Failure returns false and stays
            // on the form, with the validators' messages showing.
            startActivity(createHomeIntent(false, false));
            return true;
        } else {
            return false;
        }
    }

    @Override
    void onViewsReady() {

    }
}
