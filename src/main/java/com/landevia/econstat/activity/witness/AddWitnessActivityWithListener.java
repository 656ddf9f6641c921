/*
 * Form screen that creates a new witness or edits an existing one in the report session's shared
 * witness list. onCreate reads an optional list index from the launching intent and prefills the
 * fields when editing. It then builds per-field validators and a group over them, and wires the
 * focus, text and click listeners. Text watchers keep the next button enabled only while both name
 * fields are non-blank. Pressing next runs the group validation, a duplicate check and a contact
 * check; only if all pass does saveWitness write into the session list and finish with RESULT_OK.
 * A menu item with id 1231 instead removes the witness being edited.
 */
package com.landevia.econstat.activity.witness;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;

import unnamed.NonEmptyValidator;
import unnamed.PostalCodeValidator;
import unnamed.PlainTextValidator;
import unnamed.PhoneValidator;
import unnamed.EmailValidator;
import unnamed.ReportSession;
import unnamed.TextFieldValidator;
import unnamed.TextUtils2;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import unnamed.DisplayPresets;
import unnamed.ValidationGroup;
import unnamed.WitnessInfo;

public class AddWitnessActivityWithListener extends BaseActivityWithListener implements View.OnClickListener, View.OnFocusChangeListener {

    // index of witness in list
    private int witnessIndex = -1;

    // EditText
    private EditText lastNameEdit, firstNameEdit, addressEdit, zipcodeEdit, townEdit, phoneEdit, mailEdit;
    /**
     * The two name validators are kept as fields so onFocusChange can run them alone; the other
     * validators exist only inside the group.
     */
    private TextFieldValidator lastNameValidator;
    private TextFieldValidator firstNameValidator;

    // Validation group
    private ValidationGroup formValidator;

    // Buttons
    private Button nextButton;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Setup happens only when goHomeIfNotStarted returns false; otherwise the layout, fields
        // and listeners are never set and the view fields stay null.
        if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {
            setContentView(R.layout.activity_add_witness);
            setAnalyticsName(getString(R.string.google_analytics_screen_name_home_witness_add));

            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (!extras.isEmpty()) {
                        // The index stays -1 (add mode) unless the intent carries non-empty
                        // extras; then a missing "witnessSelect" key yields 0, so non-empty extras
                        // without that key open the first witness for editing.
                        witnessIndex = extras.getInt("witnessSelect", 0);
                    }
                }
            }

            Button previousButton = (Button)this.findViewById(R.id.bt_bottom_navigation_previous);
            nextButton = (Button)this.findViewById(R.id.bt_bottom_navigation_next);

            // text view
            TextView lastNameLabel = (TextView)findViewById(R.id.tv_add_witness_lastName);
            lastNameEdit = (EditText)findViewById(R.id.et_add_witness_lastName);
            TextView firstNameLabel = (TextView)findViewById(R.id.tv_add_witness_firstName);
            firstNameEdit = (EditText)findViewById(R.id.et_add_witness_firstName);
            addressEdit = (EditText)findViewById(R.id.et_add_witness_address);
            TextView zipcodeLabel = (TextView)findViewById(R.id.tv_add_witness_zipcode);
            zipcodeEdit = (EditText)findViewById(R.id.et_add_witness_zipcode);
            townEdit = (EditText)findViewById(R.id.et_add_witness_town);
            TextView phoneLabel = (TextView)findViewById(R.id.tv_add_witness_phone);
            phoneEdit = (EditText)findViewById(R.id.et_add_witness_phone);
            TextView mailLabel = (TextView)findViewById(R.id.tv_add_witness_mail);
            mailEdit = (EditText)findViewById(R.id.et_add_witness_mail);

            // modifying witness
            if (witnessIndex != -1) {
                // header
                ((TextView)findViewById(R.id.tv_add_witness_new_witness)).setText(R.string.add_witness_modify_witness);

                // The index must lie inside the session's witness list, or get throws. The fields
                // show the stored values, and the banner below keeps showing the names as they
                // were before any edit.
                WitnessInfo witness = ReportSession.getInstance().getFormData().getWitnesses().get(witnessIndex);
                lastNameEdit.setText(witness.getLastName());
                firstNameEdit.setText(witness.getFirstName());
                addressEdit.setText(witness.getStreet());
                zipcodeEdit.setText(witness.getPostalCode());
                townEdit.setText(witness.getCity());
                phoneEdit.setText(witness.getPhone());
                mailEdit.setText(witness.getEmail());

                LinearLayout llWitnessModification = (LinearLayout)findViewById(R.id.rl_witness_identity_modification);
                TextView tvModificationFirstname = (TextView)findViewById(R.id.tv_witness_identity_modification_firstname);
                TextView tvModificationLastname = (TextView)findViewById(R.id.tv_witness_identity_modification_lastname);

                tvModificationFirstname.setText(witness.getFirstName());
                tvModificationLastname.setText(witness.getLastName());
                llWitnessModification.setVisibility(View.VISIBLE);
            }
            // field validators
            // lastname
            lastNameValidator = new TextFieldValidator(lastNameLabel, lastNameEdit, true);
            // Names get a character-pattern rule plus a non-empty rule.
            lastNameValidator.addRule(new PlainTextValidator(this, R.string.add_witness_contact_name_pattern_message));
            lastNameValidator.addRule(new NonEmptyValidator(this, 0));

            // firstname
            firstNameValidator = new TextFieldValidator(firstNameLabel, firstNameEdit, true);
            firstNameValidator.addRule(new PlainTextValidator(this, R.string.add_witness_contact_firstname_pattern_message));
            firstNameValidator.addRule(new NonEmptyValidator(this, 0));

            // zipcode
            TextFieldValidator zipcodeValidator = new TextFieldValidator(zipcodeLabel, zipcodeEdit, true);
            // Zipcode, phone and mail carry only a format rule and no non-empty rule; address and
            // town get no validator at all.
            zipcodeValidator.addRule(new PostalCodeValidator(this, R.string.add_witness_contact_zipcode_pattern_message));

            // phone
            TextFieldValidator phoneValidator = new TextFieldValidator(phoneLabel, phoneEdit, true);
            phoneValidator.addRule(new PhoneValidator(this, R.string.add_witness_contact_phone_wrong));

            // mail
            TextFieldValidator mailValidator = new TextFieldValidator(mailLabel, mailEdit, true);
            mailValidator.addRule(new EmailValidator(this, R.string.add_witness_contact_email_wrong));

            // Validation group creation
            formValidator = new ValidationGroup();
            // The group runs these five validators together at submit.
            formValidator.addValidator(lastNameValidator);
            formValidator.addValidator(firstNameValidator);
            formValidator.addValidator(zipcodeValidator);
            formValidator.addValidator(phoneValidator);
            formValidator.addValidator(mailValidator);

            // Only the two name fields validate on losing focus; the other fields are checked only
            // by the group at submit.
            lastNameEdit.setOnFocusChangeListener(this);
            firstNameEdit.setOnFocusChangeListener(this);
            // Button
            previousButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);

            // Activer les boutons à la saisie
            nextButton.setEnabled(false);
            // In edit mode the prefilled names can enable the button at once; in add mode both
            // fields start empty, so it starts disabled.
            nextButton.setEnabled(isFormFilled());

            // Replace button texts by others and remove drawables
            nextButton.setText(R.string.add_witness_validate);
            previousButton.setText(R.string.add_witness_cancel);
            nextButton.setCompoundDrawables(null, null, null, null);

            // Watchers are attached after the prefill, so the setText calls above do not fire
            // them; the isFormFilled call above sets the initial state instead.
            watchFields();
        }
    }

    /**
     * Every one of the seven fields gets a watcher, although isFormFilled reads only the two name
     * fields.
     */
    private void watchFields() {
        addChangeWatcher(lastNameEdit);
        addChangeWatcher(firstNameEdit);
        addChangeWatcher(addressEdit);
        addChangeWatcher(zipcodeEdit);
        addChangeWatcher(townEdit);
        addChangeWatcher(phoneEdit);
        addChangeWatcher(mailEdit);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_menu_without_item, menu);
        return true;
    }

    /**
     * Re-evaluate the next button each time the field changes
     * 
     * @param editText
     */
    private void addChangeWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of a watched field, e.g. deleting the last non-space
                // character of the first name disables the button at once.
                nextButton.setEnabled(isFormFilled());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    /**
     * Handle navigation button clicks
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_bottom_navigation_previous:
            onBackPressed();
            break;
        case R.id.bt_bottom_navigation_next:
            // Submission needs both names non-blank; otherwise the click does nothing.
            if (isFormFilled()) {
                validateAndSubmit();
            }
            break;
        default:
            break;
        }
    }

    /**
     * At least contact lastname and first name
     * 
     * @return
     */
    private boolean isFormFilled() {
        // Trims before testing, so a name made only of spaces, e.g. "   ", counts as empty.
        if (lastNameEdit.getText().toString().trim().isEmpty() || firstNameEdit.getText().toString().trim().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if witness is valid
     *
     */
    private void validateAndSubmit() {
        // Looks up by id the same views the fields already hold, then reads trimmed values so
        // surrounding spaces never reach the stored witness.
        EditText editLastName = (EditText)findViewById(R.id.et_add_witness_lastName);
        EditText editFirstName = (EditText)findViewById(R.id.et_add_witness_firstName);
        EditText editAddress = (EditText)findViewById(R.id.et_add_witness_address);
        EditText editZipcode = (EditText)findViewById(R.id.et_add_witness_zipcode);
        EditText editTown = (EditText)findViewById(R.id.et_add_witness_town);
        EditText editPhone = (EditText)findViewById(R.id.et_add_witness_phone);
        EditText editMail = (EditText)findViewById(R.id.et_add_witness_mail);

        String lastName = editLastName.getText().toString().trim();
        String firstName = editFirstName.getText().toString().trim();
        String address = editAddress.getText().toString().trim();
        String zipcode = editZipcode.getText().toString().trim();
        String town = editTown.getText().toString().trim();
        String phone = editPhone.getText().toString().trim();
        String mail = editMail.getText().toString().trim();

        // The session-data check runs only after validate() returns true, because &&
        // short-circuits; when either fails, nothing is saved and the screen stays open.
        if (formValidator.validate() && ReportSession.getInstance().getFormData() != null) {
            WitnessInfo witness = new WitnessInfo(lastName, firstName, address, zipcode, town, phone, mail);
            boolean witnessValid = true;
            // witness is valid, but let's check if he/she was already
            // then if a witness is there
            if (ReportSession.getInstance().getFormData().getWitnesses().size() > 0) {
                // hasOtherWitness receives witnessIndex, which is -1 when adding; a true result
                // marks the witness as a duplicate and shows a red message. The check is skipped
                // when the list is empty.
                witnessValid = !(ReportSession.getInstance().getFormData().hasOtherWitness(witness, witnessIndex));
                if (!witnessValid) {
                    Crouton.showText(this, R.string.add_witness_exist_contact_pattern_message, DisplayPresets.redOptions);
                }
            }

            // if mail and phone empty
            if (mail.isEmpty() && phone.isEmpty()) {
                // This runs even after a duplicate was found, so both red messages can appear; a
                // witness needs at least one of mail or phone to be non-blank.
                Crouton.showText(this, R.string.add_witness_contact_email_and_phone, DisplayPresets.redOptions);
                witnessValid = false;
            }

            // ajout du temoin
            if (witnessValid) {
                // Only a witness that passed both checks is written; otherwise the screen stays
                // open with the entered values.
                saveWitness(witness);
            }
        }
    }

    /**
     * Save witness into model
     * 
     * @param witness
     */
    private void saveWitness(WitnessInfo witness) {
        // When isValidName accepts the first name, it is replaced by its title-cased form, read
        // again from the field and trimmed as before.
        if (TextUtils2.isValidName(witness.getFirstName())) {
            witness.setFirstName(TextUtils2.toTitleCase(firstNameEdit.getText().toString().trim()));
        }
        if (witnessIndex != -1) {
            // Editing copies the new values into the existing list entry, keeping its position;
            // adding appends at the end.
            ReportSession.getInstance().getFormData().getWitnesses().get(witnessIndex).copyFrom(witness);
        } else {
            ReportSession.getInstance().getFormData().getWitnesses().add(witness);
        }
        // RESULT_OK with the launching intent lets the caller rebuild its list.
        finishWithResult(RESULT_OK, getIntent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

        // Item 1231 removes the witness being edited by position and finishes with result code
        // 5683; in add mode it only finishes. Every item returns true, so none falls through to
        // base handling.
        case 1231:
            if (witnessIndex != -1) {
                ReportSession.getInstance().getFormData().getWitnesses().remove(witnessIndex);
            }
            finishWithResult(5683, getIntent());
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A name field is validated only when it loses focus; gaining focus does nothing.
        if (!hasFocus) {
            switch (v.getId()) {
            case R.id.et_add_witness_lastName:
                lastNameValidator.validate(false);
                break;
            case R.id.et_add_witness_firstName:
                firstNameValidator.validate(false);
                break;
            default:
                break;
            }

        }

    }
}
