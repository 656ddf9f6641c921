/*
 * Tests the personal data screens kept on the phone: a list of up to three vehicles with its
 * vehicle form, then the insured form and the driver form, all writing into LocalDataStore by
 * index. Before each test the session singleton is reset with one insurer, ASS01 named Assur Un,
 * and the store is reopened empty; after each test it is reopened again so nothing carries over.
 * Screens are chained by hand: a form's result or started intent is read from its shadow and
 * either passed to receiveResult or used to build the next screen. Names, plates and phones typed
 * in are checked in the form they take once stored.
 */
package com.landevia.econstat.activity.personaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.home.ActivityHome;
import com.landevia.econstat.beans.QRCodeData;
import com.landevia.econstat.beans.realm.InsuredRealm;
import com.landevia.econstat.beans.realm.VehicleRealm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;


import unnamed.LocalDataStore;
import unnamed.LocalDataStoreTest;
import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataScreensTest {

    /**
     * Taken after the reopen in setUp, so it refers to the store opened for this test.
     */
    private LocalDataStore store;

    @Before
    public void setUp() throws Exception {
        ReportSession.getInstance().setAppContext(AppStart.host());
        ReportSession.getInstance().reset();
        // The forms resolve a typed insurer name against this one-entry list: 'Assur Un' is stored
        // as ASS01 and 'Inconnue' is refused.
        Assureur insurer = new Assureur();
        insurer.setIdentifiant("ASS01");
        insurer.setLibelle("Assur Un");
        ReportSession.getInstance().setInsurers(Collections.singletonList(insurer));
        // Calling the @After method here as well empties the store before the first test, not only
        // between tests.
        forgetTheStore();
        store = LocalDataStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Forgets the store kept in memory, as a restart does: it opens empty in this test's files folder. */
    @After
    public void forgetTheStore() throws Exception {
        LocalDataStoreTest.reopen(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The vehicle form opened by `form`, filled in and validated. */
    private Activity vehicleForm(Intent form, String insurer, String plate, String contract) {
        // Each call builds a new form from the intent, so the same intent can serve several
        // attempts.
        Activity screen = Robolectric.buildActivity(PersonalDataVehicleActivityWithListener.class, form).setup().get();
        type(screen, R.id.actv_personal_data_vehicle_insurance_company, insurer);
        type(screen, R.id.et_personal_data_vehicle_insurance_plate, plate);
        type(screen, R.id.et_personal_data_vehicleinsurance_no_contract, contract);
        // The bike button is always pressed, which is why the first test finds vehicle type 1
        // saved.
        screen.findViewById(R.id.ib_personal_data_vehicle_type_bike).performClick();
        screen.findViewById(R.id.bt_bottom_navigation_next).performClick();
        return screen;
    }

    /** Adds a vehicle through the list's add row; returns the list's row count afterwards. */
    private int add(Activity list, String plate) {
        list.findViewById(R.id.bt_personal_data_list_vehicle_add_vehicle).performClick();
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        // The add row starts the form with request code 2000, while the first vehicle on an empty
        // list gets 2001.
        assertEquals(2000, form.requestCode);
        // An empty insurer name is accepted here, and the form still finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(vehicleForm(form.intent, "", plate, "C-" + plate)).getResultCode());
        // The row count is read only after the form's result has been handed back to the list.
        shadowOf(list).receiveResult(form.intent, Activity.RESULT_OK, null);
        return ((ViewGroup) list.findViewById(R.id.ll_personal_data_list_vehicle)).getChildCount();
    }

    @Test
    public void vehiclesAreAddedUpToThreeEditedAndDeletedThroughTheList() {
        Activity list = Robolectric.buildActivity(PersonalDataListVehiclesActivityWithListener.class).setup().get();
        // No vehicle yet: the form for the first one opens straight away.
        ShadowActivity.IntentForResult first = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(2001, first.requestCode);
        Activity form = vehicleForm(first.intent, "Assur Un", "AB123CD", "C-42");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        VehicleRealm saved = store.getVehicle(0);
        assertEquals("ASS01", saved.getInsuranceNumber());
        // Typed as AB123CD, the plate is stored with dashes as AB-123-CD, and the name Assur Un is
        // stored as its identifier ASS01.
        assertEquals("AB-123-CD", saved.getNumberPlate());
        assertEquals("C-42", saved.getNoContract());
        assertEquals(1, saved.getVehicleType());
        shadowOf(list).receiveResult(first.intent, Activity.RESULT_OK, null);

        assertEquals(2, add(list, "BC234DE"));
        assertEquals(3, add(list, "CD345EF"));
        // At three vehicles the add block is hidden; it shows again after the deletion below.
        assertEquals(View.GONE, list.findViewById(R.id.ll_personal_data_list_vehicle_add).getVisibility());

        // Modify: the first row's form shows the saved vehicle; a new contract is kept.
        ViewGroup rows = list.findViewById(R.id.ll_personal_data_list_vehicle);
        // rows is the live list view, so the counts read from it later reflect the deletion.
        rows.getChildAt(0).findViewById(R.id.bt_item_listview_data_template_modify).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity edited = Robolectric.buildActivity(PersonalDataVehicleActivityWithListener.class, edit).setup().get();
        assertEquals("AB-123-CD", ((EditText) edited.findViewById(R.id.et_personal_data_vehicle_insurance_plate)).getText().toString());
        type(edited, R.id.et_personal_data_vehicleinsurance_no_contract, "C-43");
        // Only the contract is retyped, and the stored insurer stays ASS01.
        edited.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertEquals("C-43", store.getVehicle(0).getNoContract());
        assertEquals("ASS01", store.getVehicle(0).getInsuranceNumber());

        // Delete the second one after the confirmation: the third moves down to its place.
        rows.getChildAt(1).findViewById(R.id.bt_item_listview_data_template_delete).performClick();
        // Idling the main looper lets the confirmation dialog appear before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, store.getAllVehicles().size());
        // Indexes close up: the vehicle that was at index 2 is now read at index 1.
        assertEquals("CD-345-EF", store.getVehicle(1).getNumberPlate());
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_personal_data_list_vehicle_add).getVisibility());

        list.findViewById(R.id.bt_bottom_navigation_next).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalDataInsuredActivityWithListener.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vehicleFormRefusesAnUnknownInsurerOrABadPlateAndABlankFormMovesOn() {
        // Index 1 opens the form for the second vehicle.
        Intent second = PersonalDataVehicleActivityWithListener.createIntent(RuntimeEnvironment.getApplication(), 1);
        Activity form = vehicleForm(second, "Inconnue", "AB123CD", "");
        // vehicleForm has already pressed next once. Next is pressed again with the same refused
        // values, then with a blank insurer and a plate with too many characters; none of these
        // presses closes the form or saves index 1.
        form.findViewById(R.id.bt_bottom_navigation_next).performClick();
        type(form, R.id.actv_personal_data_vehicle_insurance_company, "");
        type(form, R.id.et_personal_data_vehicle_insurance_plate, "AB-12345-CD");
        form.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertFalse(form.isFinishing());
        assertNull(store.getVehicle(1));

        // Blank: the second vehicle's form closes unsaved, the first one's goes on to the insured.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vehicleForm(second, "", "", "")).getResultCode());
        assertNull(store.getVehicle(1));
        // Here createIntent gets the form activity as its context instead of the application.
        Activity blankFirst = vehicleForm(PersonalDataVehicleActivityWithListener.createIntent(form, 0), "", "", "");
        assertEquals(PersonalDataInsuredActivityWithListener.class.getName(),
                shadowOf(blankFirst).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedFirstVehicleAlsoFillsAnEmptyInsuredAndDriver() {
        // Edit mode is turned back off right after next, so it does not stay set on the session
        // singleton.
        ReportSession.getInstance().setEditMode(true);
        Activity form = Robolectric.buildActivity(PersonalDataVehicleActivityWithListener.class,
                PersonalDataVehicleActivityWithListener.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        form.findViewById(R.id.rl_personal_data_vehicle_qrcode_btn).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        // The scan result is passed back with code 9684, the code the scanner screen returns, and
        // a QRCodeData whose insurer is ASS01.
        shadowOf(form).receiveResult(scan, 9684, new Intent().putExtra("QRcodeData",
                new QRCodeData("AB123CD", "C-42", "75011", "ASS01", "jean", "Martin", "", 0, 0)));
        form.findViewById(R.id.bt_bottom_navigation_next).performClick();
        ReportSession.getInstance().setEditMode(false);

        assertEquals("AB-123-CD", store.getVehicle(0).getNumberPlate());
        assertEquals("ASS01", store.getVehicle(0).getInsuranceNumber());
        assertEquals("75011", store.getInsured(0).getZipCode());
        // Because the insured and driver were empty, the scan fills them too: the zip code goes to
        // the insured, and the first name jean is stored as Jean.
        assertEquals("Jean", store.getDriver(0).getFirstName());
        assertEquals("Martin", store.getDriver(0).getLastName());
    }

    @Test
    public void insuredThenDriverAreSavedWithTheirRulesAndTheDriverCanCopyTheInsured() {
        Activity insured = Robolectric.buildActivity(PersonalDataInsuredActivityWithListener.class,
                PersonalDataInsuredActivityWithListener.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        type(insured, R.id.et_personal_data_insured_name, "Martin");
        type(insured, R.id.et_personal_data_insured_firstname, "jean");
        // A four-digit zip code is refused and no screen starts.
        type(insured, R.id.et_personal_data_insured_zip_code, "7501");
        insured.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertNull(shadowOf(insured).getNextStartedActivity());
        type(insured, R.id.et_personal_data_insured_zip_code, "75011");
        insured.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // The first name typed as jean is stored capitalised.
        assertEquals("Jean", store.getInsured(0).getFirstName());
        assertEquals("Martin", store.getInsured(0).getLastName());
        assertEquals("75011", store.getInsured(0).getZipCode());
        Intent next = shadowOf(insured).getNextStartedActivity();
        assertEquals(PersonalDataDriverActivityWithListener.class.getName(), next.getComponent().getClassName());

        Activity driver = Robolectric.buildActivity(PersonalDataDriverActivityWithListener.class, next).setup().get();
        // Ticking same-insured copies the insured's stored names into the driver fields.
        driver.findViewById(R.id.cb_personal_data_driver_same_insured).performClick();
        assertEquals("Martin", ((EditText) driver.findViewById(R.id.et_personal_data_driver_name)).getText().toString());
        assertEquals("Jean", ((EditText) driver.findViewById(R.id.et_personal_data_driver_firstname)).getText().toString());
        // 612345678 is refused, so no driver is saved; the spaced 06 12 34 56 78 is accepted and
        // kept with its spaces.
        type(driver, R.id.et_personal_data_driver_phone, "612345678");
        type(driver, R.id.et_personal_data_driver_email, "jean@example.org");
        driver.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertNull(store.getDriver(0));
        type(driver, R.id.et_personal_data_driver_phone, "06 12 34 56 78");
        driver.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertEquals("Jean", store.getDriver(0).getFirstName());
        assertEquals("06 12 34 56 78", store.getDriver(0).getPhone());
        assertEquals("jean@example.org", store.getDriver(0).getEmail());
        assertEquals(ActivityHome.class.getName(), shadowOf(driver).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatWasTypedStaysWhenTheFormComesBackFromTheBackground() {
        InsuredRealm stored = new InsuredRealm();
        stored.setLastName("Martin");
        // The insured is stored before the form is built, so the form opens with the last name
        // filled.
        store.saveInsured(0, stored);
        ActivityController<PersonalDataInsuredActivityWithListener> insured = Robolectric.buildActivity(
                PersonalDataInsuredActivityWithListener.class,
                PersonalDataInsuredActivityWithListener.createIntent(RuntimeEnvironment.getApplication(), 0)).setup();
        EditText lastName = insured.get().findViewById(R.id.et_personal_data_insured_name);
        assertEquals("Martin", lastName.getText().toString());
        lastName.setText("Durand");
        // The whole background cycle must not reload the stored Martin over the typed Durand; the
        // same EditText reference is read after resume.
        insured.pause().stop().restart().start().resume();
        assertEquals("Durand", lastName.getText().toString());
    }

    @Test
    public void theInsurerFieldTakesTextWithoutAnInsurerList() {
        // With a null insurer list the field still takes text, and its adapter offers nothing.
        ReportSession.getInstance().setInsurers(null);
        Activity form = Robolectric.buildActivity(PersonalDataVehicleActivityWithListener.class,
                PersonalDataVehicleActivityWithListener.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        AutoCompleteTextView insurer = form.findViewById(R.id.actv_personal_data_vehicle_insurance_company);
        insurer.setText("Assur");
        // Idling lets the adapter's filtering run before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, insurer.getAdapter().getCount());
    }
}
