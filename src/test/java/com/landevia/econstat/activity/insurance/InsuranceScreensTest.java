/*
 * Drives the insurance step of a report through Robolectric: the home insurance screen launches
 * one select screen per side, and each select screen's result is handed back by hand with
 * receiveResult. The test then reads what reached the shared ReportSession singleton and what
 * ReportStart recorded as sent. The select helper builds a fresh screen for every attempt, so each
 * refusal is checked on a screen of its own. The two-driver test depends on its order: side A is
 * filled first, B passes through the terms screen, and only then does next lead on. The one-driver
 * test seeds a vehicle in LocalDataStore before the home screen is built and removes it
 * afterwards.
 */
package com.landevia.econstat.activity.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.home.LegalMentionActivityWithListener;
import com.landevia.econstat.beans.realm.VehicleRealm;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.vehicle.VehicleInsuredIdentityActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.LocalDataStore;
import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class InsuranceScreensTest {

    /** Types an insurer and a plate on the select screen the intent opens and validates them. */
    private static Activity select(Intent intent, String insurer, String plate) {
        // setup() takes the screen through create, start and resume, so its fields exist before
        // text is typed into them.
        Activity screen = Robolectric.buildActivity(InsuranceSelectActivityWithListener.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.actv_select_insurance_insurance_company)).setText(insurer);
        ((EditText) screen.findViewById(R.id.et_select_insurance_no_plate)).setText(plate);
        // Callers read isFinishing on the returned screen: true means the pair was accepted and
        // the screen closed, and false means it stayed open on a refusal.
        screen.findViewById(R.id.bt_bottom_navigation_next).performClick();
        return screen;
    }

    @Test
    public void twoDriversOnOnePhoneGiveInsurerAndPlateForAAndBThenInsuredIdentity() throws Exception {
        ReportStart.start(0);
        // With the 'mode' extra at 2, both sides are driven here; the test below uses 1 and finds
        // side B's block GONE.
        Activity home = Robolectric.buildActivity(HomeInsuranceActivityWithListener.class,
                new Intent().putExtra("mode", 2)).setup().get();
        home.findViewById(R.id.rl_home_insurance_btn_A).performClick();
        Intent a = shadowOf(home).getNextStartedActivity();
        // The insurer is typed in lower case and is still accepted; it resolves to identifier
        // ASS02 in the session below.
        assertTrue(select(a, "mutuelle des routiers", "AB-123-CD").isFinishing());
        // The home screen only sees side A once the select screen's result is passed to it here.
        shadowOf(home).receiveResult(a, Activity.RESULT_OK, null);
        assertEquals("ASS02", ReportSession.getInstance().getSideA().getInsurer().getIdentifiant());
        assertEquals("AB-123-CD", ReportSession.getInstance().getSideA().getNumberPlate());
        // With only side A filled, next stays disabled.
        assertFalse(home.findViewById(R.id.bt_bottom_navigation_next).isEnabled());

        // B: the other driver accepts the terms first.
        home.findViewById(R.id.rl_home_insurance_btn_B).performClick();
        // Tapping B first shows a confirmation dialog, and its positive button must be pressed and
        // the main looper idled before the terms screen is in the started-activity queue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent terms = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(LegalMentionActivityWithListener.class, terms).setup().get()
                .findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertTrue(ReportSession.getInstance().isCleared());
        shadowOf(home).receiveResult(terms, Activity.RESULT_OK, null);
        Intent b = shadowOf(home).getNextStartedActivity();
        // The select screen for B carries 2000 in the 'vehicle' extra, while the screen started at
        // the end carries 1000.
        assertEquals(2000, b.getIntExtra("vehicle", 0));

        // Refused: an unknown insurer (a dialog), a bad plate, A's plate written another way.
        assertFalse(select(b, "Inconnue", "AB-456-CD").isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(select(b, "Mutuelle des Routiers", "12").isFinishing());
        // Refused although written without dashes, so the duplicate check does not compare the raw
        // text.
        assertFalse(select(b, "Mutuelle des Routiers", "AB123CD").isFinishing());
        // Lower case with no dashes is accepted for a plate that side A does not already use.
        assertTrue(select(b, "Assurances du Littoral", "ab456cd").isFinishing());
        shadowOf(home).receiveResult(b, Activity.RESULT_OK, null);
        assertEquals("ASS01", ReportSession.getInstance().getSideB().getInsurer().getIdentifiant());

        home.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // Unlike the earlier steps, the started activity is polled through AppStart.await before
        // it is read.
        assertTrue(AppStart.await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VehicleInsuredIdentityActivityWithListener.class.getName(), next.getComponent().getClassName());
        assertEquals(1000, next.getIntExtra("vehicle", 0));
        // ReportStart.sent gives the ASSURANCE block sent for each side, and its
        // identifiantAssureur must match what the session holds.
        assertEquals("ASS02", ReportStart.sent("ASSURANCE", "A").path("identifiantAssureur").asText());
        assertEquals("ASS01", ReportStart.sent("ASSURANCE", "B").path("identifiantAssureur").asText());
    }

    @Test
    public void oneDriverSeesOnlySideAFilledFromTheVehicleStoredOnThePhone() throws Exception {
        ReportStart.start(0);
        LocalDataStore store = LocalDataStore.getInstance(RuntimeEnvironment.getApplication());
        VehicleRealm stored = new VehicleRealm();
        stored.setInsuranceNumber("ASS03");
        stored.setNumberPlate("AB-123-CD");
        stored.setNoContract("C-9");
        // The vehicle is saved at index 0 before the home screen exists, because the assertions
        // right after setup expect side A to be filled from it.
        store.saveVehicle(0, stored);
        try {
            Activity home = Robolectric.buildActivity(HomeInsuranceActivityWithListener.class,
                    new Intent().putExtra("mode", 1)).setup().get();
            assertEquals(View.GONE, home.findViewById(R.id.ll_home_insurance_vehicle_B).getVisibility());
            assertEquals("ASS03", ReportSession.getInstance().getSideA().getInsurer().getIdentifiant());
            assertEquals("C-9", ReportSession.getInstance().getSideA().getContractNumber());
            // Next is enabled from the start, since side A is the only side shown and it is
            // already filled.
            assertTrue(home.findViewById(R.id.bt_bottom_navigation_next).isEnabled());
        } finally {
            // Deleting in finally keeps index 0 empty for later tests even when an assertion
            // fails.
            store.deleteVehicle(0);
        }
    }
}
