/*
 * Insured form for one slot, chosen by an intent extra that defaults to 0. onCreate sets up
 * validators for last name, first name and postal code, and loads the stored insured for that slot
 * unless the session is saved. The base onStart then fills the fields from that insured. A valid
 * submit saves a new InsuredRealm at the same slot and opens the driver form for slot 0.
 */
package com.landevia.econstat.activity.personaldata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.beans.realm.InsuredRealm;

import unnamed.ReportSession;
import unnamed.LocalDataStore;
import unnamed.FreeTextValidator;
import unnamed.PostalCodeValidator;
import unnamed.PlainTextValidator;
import unnamed.TextFieldValidator;
import unnamed.TextUtils2;

public class PersonalDataInsuredActivityWithListener extends AbstractPersonalDataActivityWithListener {

    private EditText lastNameField;
    private EditText firstNameField;
    private EditText zipCodeField;
    private static String insuredExtraKey = "numberOfInsured";
    private static int maxInsuredCount = 3;
    /**
     * -1 means no index was given; onCreate replaces it with 0 before it is used.
     */
    private int selectedIndex = -1;
    private InsuredRealm insured;

    public static Intent createIntent(Context context, int selectedInsuredIndex) {
        Intent intent = new Intent(context, PersonalDataInsuredActivityWithListener.class);
        intent.putExtra(insuredExtraKey, selectedInsuredIndex);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_insured);

        setAnalyticsName(getString(R.string.google_analytics_screen_name_personal_data_insured));

        // A missing intent, missing extras or missing key all leave -1, which becomes slot 0
        // below; the vehicle list passes 0.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                selectedIndex = bundle.getInt(insuredExtraKey, -1);
            }
        }

        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        TextView insuredLastNameTextView = findViewById(R.id.tv_personal_data_insured_title_name);
        lastNameField = findViewById(R.id.et_personal_data_insured_name);
        TextView insuredFirstNameTextView = findViewById(R.id.tv_personal_data_insured_firstname_title);
        firstNameField = findViewById(R.id.et_personal_data_insured_firstname);
        TextView insuredPostalCodeTextView = findViewById(R.id.tv_personal_data_insured_zip_code);
        zipCodeField = findViewById(R.id.et_personal_data_insured_zip_code);

        ScrollView sv = findViewById(R.id.sv_staff_information);

        // The last name uses FreeTextValidator while the first name uses PlainTextValidator, so
        // the two names are checked by different rules.
        TextFieldValidator lastNameTextFieldValidator = new TextFieldValidator(insuredLastNameTextView, lastNameField, true);
        lastNameTextFieldValidator.addRule(new FreeTextValidator(this, false, R.string.staff_information_identity_insured_name_wrong));

        TextFieldValidator firstNameTextFieldValidator = new TextFieldValidator(insuredFirstNameTextView, firstNameField, true);
        firstNameTextFieldValidator.addRule(new PlainTextValidator(this, false, R.string.staff_information_identity_insured_firstname_wrong));

        TextFieldValidator postalCodeTextFieldValidator = new TextFieldValidator(insuredPostalCodeTextView, zipCodeField, true);
        postalCodeTextFieldValidator.addRule(new PostalCodeValidator(this, false, R.string.staff_information_identity_insured_zip_code_wrong));

        validator.addValidator(lastNameTextFieldValidator);
        validator.addValidator(firstNameTextFieldValidator);
        validator.addValidator(postalCodeTextFieldValidator);

        // Touching the scroll area hides the keyboard; false lets scrolling go on.
        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return false;
            }
        });

        // Must be loaded before onStart fills the form. When ReportSession reports saved, insured stays
        // null and the fields start empty.
        if (!ReportSession.getInstance().isSaved()) {
            insured = LocalDataStore.getInstance(this).getInsured(selectedIndex);
        }
    }

    @Override
    void fillFormFromData() {
        // With a null insured, the fields keep their layout contents.
        if (insured != null) {
            lastNameField.setText(emptyIfNull(insured.getLastName()));
            firstNameField.setText(emptyIfNull(insured.getFirstName()));
            zipCodeField.setText(emptyIfNull(insured.getZipCode()));
        }
    }

    @Override
    void onViewsReady() {

    }

    @Override
    protected boolean validateAndProceed() {
        if (super.validateAndProceed()) {

            String lastName = lastNameField.getText().toString().trim();
            String firstName = firstNameField.getText().toString().trim();
            // All three values are stored trimmed.
            String zipCode = zipCodeField.getText().toString().trim();

            // Only the first name is title-cased, and only when TextUtils2.isValidName accepts it.
            firstName = TextUtils2.isValidName(firstName) ? TextUtils2.toTitleCase(firstNameField.getText().toString().trim()) : firstName;
            // A new object overwrites the slot, so only these three fields are saved.
            insured = new InsuredRealm();
            insured.setFirstName(firstName);
            insured.setLastName(lastName);
            insured.setZipCode(zipCode);

            // Saved at the selected slot, for example slot 1 when opened with 1, but the next
            // screen is always the driver form for slot 0.
            LocalDataStore.getInstance(this).saveInsured(selectedIndex, insured);

            // Started without finish, so back from the driver form returns to this form.
            startActivity(PersonalDataDriverActivityWithListener.createIntent(this, 0));
            return true;
        } else {
            return false;
        }
    }

}
