/*
 * Drives the vehicle screens of a report through Robolectric: each test seeds the shared
 * ReportSession, opens a screen with a "vehicle" extra, types into its fields, clicks Next, and
 * opens the started Intent as the next screen. The tests then check what the session holds and
 * what ReportStart.sent returns for the bloc each step sent. Because ReportSession is a singleton,
 * each test first calls twoDrivers or ReportStart.start to get a fresh report. The screens run in
 * order: insured identity, driver identity, vehicle type, impact point, apparent damage,
 * completed, then the next vehicle or the circumstances.
 */
package com.landevia.econstat.activity.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.accident.AccidentCircumstancesActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import unnamed.ReportSession;
import unnamed.VehicleInfo;

/**
 * Native graphics mode makes the impact zone's drawable a real bitmap whose pixel alpha values can
 * be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleScreensTest {

    /**
     * setup() runs the activity through create, start and resume, so its views are laid out and
     * filled from the session before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Text is set directly, so any watchers on the field fire just as they would for typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks Next and returns the screen started, checking its class. */
    private static Intent next(Activity screen, Class<?> expected) throws InterruptedException {
        // The start of the next screen may be posted rather than done inside the click, so the
        // test waits for it before reading it.
        screen.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // peek leaves the Intent in the queue, so the get below still returns it.
        assertTrue(AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // get removes the Intent, so the next call on the same screen sees only a later start.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Session for a two-driver, one-phone report whose side A has its insurer and plate. */
    private static VehicleInfo twoDrivers() throws Exception {
        // Gives a fresh session, so values left by an earlier test don't leak into this one.
        ReportStart.start(0);
        ReportSession.getInstance().setDriverMode(2);
        VehicleInfo a = ReportSession.getInstance().getSideA();
        // The insurer and plate are set in code because these tests never open a screen that
        // chooses them.
        a.setInsurer(ReportSession.getInstance().findInsurerById("ASS02"));
        a.setNumberPlate("AB-123-CD");
        return a;
    }

    /**
     * The whole path for side A, one screen per block, with the bloc sent at each step.
     */
    @Test
    public void vehicleAIsDescribedFromInsuredToDamageThenVehicleBStarts() throws Exception {
        VehicleInfo a = twoDrivers();
        // The extra 1000 opens the screen for side A, the VehicleInfo returned by twoDrivers.
        Activity insured = open(VehicleInsuredIdentityActivityWithListener.class, new Intent().putExtra("vehicle", 1000));
        type(insured, R.id.et_vehicle_no_contract_input, "C-42");
        type(insured, R.id.et_vehicle_identity_insured_name, "Dupont");
        type(insured, R.id.et_vehicle_identity_insured_firstName, "marie");
        type(insured, R.id.et_vehicle_identity_insured_zip_code, "750");
        insured.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // A three-digit zip code such as "750" is refused, so Next starts nothing; the five-digit
        // "75001" then passes.
        assertNull(shadowOf(insured).getNextStartedActivity());
        type(insured, R.id.et_vehicle_identity_insured_zip_code, "75001");
        Activity driver = open(VehicleIdentityDriverActivityWithListener.class,
                next(insured, VehicleIdentityDriverActivityWithListener.class));
        assertEquals("C-42", ReportStart.sent("ASSURANCE", "A").path("numeroContrat").asText());
        JsonNode holder = ReportStart.sent("PRENEUR_ASSURANCE", "A");
        // The first name typed as "marie" comes back from the sent bloc as "Marie".
        assertEquals("Marie 75001", holder.path("prenom").asText() + " " + holder.path("codePostal").asText());
        assertTrue(ReportStart.sent("TECHNIQUE", "A").has("modeleTelephone"));

        // Checking "same as insured" copies the insured's name into the driver's fields.
        driver.findViewById(R.id.cb_vehicle_identity_driver_same_insured).performClick();
        assertEquals("Dupont", ((EditText) driver.findViewById(R.id.et_vehicle_identity_driver_lastName)).getText().toString());
        type(driver, R.id.et_vehicle_identity_driver_contact_phone, "06 12 34 56 78");
        type(driver, R.id.et_vehicle_identity_driver_contact_mail, "m@d.fr");
        Activity type = open(VehicleSelectTypeActivityWithListener.class,
                next(driver, VehicleSelectTypeActivityWithListener.class));
        // The phone typed with spaces, "06 12 34 56 78", is sent as "0612345678".
        assertEquals("0612345678", ReportStart.sent("CONDUCTEUR", "A").path("telephone").asText());

        // Picking a type and then a trailer shows the trailer plate field. Its first value "12"
        // does not pass, so Next must start nothing.
        type.findViewById(R.id.ib_personal_data_vehicle_type_bike).performClick();
        type.findViewById(R.id.cb_vehicle_trailer_select_has_trailer).performClick();
        type(type, R.id.et_vehicle_trailer_select_no_plate, "12");
        type.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertNull(shadowOf(type).getNextStartedActivity());
        type(type, R.id.et_vehicle_trailer_select_no_plate, "XY456ZT");
        Activity impact = open(VehicleImpactPointActivityWithListener.class,
                next(type, VehicleImpactPointActivityWithListener.class));
        assertEquals(1, a.getVehicleTypeCode());
        // The trailer plate typed as "XY456ZT" is sent with dashes added, as "XY-456-ZT".
        assertEquals("XY-456-ZT", ReportStart.sent("VEHICULE", "A").path("immatriculationRemorque").asText());

        // A touch on a drawn (not transparent) pixel of zone 1.
        ImageView zone = impact.findViewById(R.id.iv_vehicle_impact_point_1);
        // A touch counts only on a drawn pixel, so the test looks for a pixel whose alpha is not
        // zero.
        Bitmap drawn = ((BitmapDrawable) zone.getDrawable()).getBitmap();
        // p walks the bitmap row by row. For a width of 100, p = 250 gives x = 250 % 100 = 50 and
        // y = 250 / 100 = 2.
        int p = 0;
        while (Color.alpha(drawn.getPixel(p % drawn.getWidth(), p / drawn.getWidth())) == 0) p++;
        // A single ACTION_DOWN whose down time and event time are both now is enough to pick the
        // zone.
        long now = SystemClock.uptimeMillis();
        zone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                p % drawn.getWidth(), p / drawn.getWidth(), 0));
        Activity damage = open(VehicleApparentDamageActivityWithListener.class,
                next(impact, VehicleApparentDamageActivityWithListener.class));
        // Zone 1 sets impact code 1, which the CHOC bloc below sends as "AVANT_LATERAL_GAUCHE".
        assertEquals(1, a.getImpactCode());

        // A photo from the gallery (the camera's path reads EXIF data, which the desktop JVM refuses here).
        Uri picked = ReportStart.galleryPicture(damage.getApplication());
        // Taking a picture first shows a choice dialog. The positive button leads to the gallery,
        // and idling the main looper lets the dialog's click handler run.
        damage.findViewById(R.id.bt_vehicle_apparent_damage_description_take_picture).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gallery's answer is delivered by hand as RESULT_OK, with the picked URI as data.
        shadowOf(damage).receiveResult(shadowOf(damage).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        type(damage, R.id.et_vehicle_apparent_damage_description, "Aile enfoncée");
        // A 4G network: the photo goes at once (on a poor one it waits).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Activity done = open(VehicleInfoCompletedActivityWithListener.class,
                next(damage, VehicleInfoCompletedActivityWithListener.class));
        // The picture is stored in the report's folder under the report identifier plus
        // "_choc_A_1.jpg", side A's first impact photo.
        String reportIdentifier = ReportSession.getInstance().getReportIdentifier();
        assertTrue(new File(damage.getFilesDir(), ReportSession.getInstance().getFolderPath() + reportIdentifier + "_choc_A_1.jpg").exists());
        JsonNode impactBloc = ReportStart.sent("CHOC", "A");
        assertEquals("Aile enfoncée", impactBloc.path("commentaires").asText());
        assertEquals("AVANT_LATERAL_GAUCHE", impactBloc.path("pointChoc").asText());
        // hasPicture shows the photo went as a POINT_CHOC media for side A, which needed the LTE
        // network type set above.
        assertTrue(ReportStart.hasPicture("POINT_CHOC", "A"));

        // After side A, the completed screen opens the insured screen again for side B, with the
        // extra 2000.
        assertEquals(2000, next(done, VehicleInsuredIdentityActivityWithListener.class).getIntExtra("vehicle", 0));
    }

    /**
     * Covers the side paths: a type change clearing the impact, a report without impact, the end
     * of the last vehicle, Previous, and a contract-number warning.
     */
    @Test
    public void typeResetsTheImpactNoImpactIsSentAndTheLastVehicleLeadsToCircumstances() throws Exception {
        VehicleInfo a = twoDrivers();
        // A stored impact code 3 must be cleared to -1 by picking a new vehicle type.
        a.setImpactCode(3);
        Activity type = open(VehicleSelectTypeActivityWithListener.class, new Intent().putExtra("vehicle", 1000));
        type.findViewById(R.id.ib_personal_data_vehicle_select_truck).performClick();
        assertEquals(-1, a.getImpactCode());
        Activity impact = open(VehicleImpactPointActivityWithListener.class,
                next(type, VehicleImpactPointActivityWithListener.class));
        // The truck button is sent as "VEHICULE_UTILITAIRE_LEGER".
        assertEquals("VEHICULE_UTILITAIRE_LEGER", ReportStart.sent("VEHICULE", "A").path("typeVehicule").asText());
        Activity damage = open(VehicleApparentDamageActivityWithListener.class,
                next(impact, VehicleApparentDamageActivityWithListener.class));
        next(damage, VehicleInfoCompletedActivityWithListener.class);
        // With no zone touched, the CHOC bloc still goes, carrying "PAS_CHOC".
        assertEquals("PAS_CHOC", ReportStart.sent("CHOC", "A").path("pointChoc").asText());

        // Mode 2 after B, and mode 1 after A, go on to the circumstances.
        next(open(VehicleInfoCompletedActivityWithListener.class, new Intent().putExtra("vehicle", 2000)),
                AccidentCircumstancesActivityWithListener.class);
        // Mode 1 has only side A, so the completed screen for 1000 goes on to the circumstances
        // and does not open side B.
        ReportSession.getInstance().setDriverMode(1);
        next(open(VehicleInfoCompletedActivityWithListener.class, new Intent().putExtra("vehicle", 1000)),
                AccidentCircumstancesActivityWithListener.class);

        // Back from the insured screen keeps what was typed, unchecked.
        Activity insured = open(VehicleInsuredIdentityActivityWithListener.class, new Intent().putExtra("vehicle", 1000));
        type(insured, R.id.et_vehicle_identity_insured_zip_code, "7");
        // Previous stores the field as typed, so the zip code "7" that Next would refuse still
        // reaches the session.
        insured.findViewById(R.id.bt_bottom_navigation_previous).performClick();
        assertEquals("7", a.getInsuredZipCode());

        // A contract number that came from the insurer's app is changed only after a warning.
        ReportSession.getInstance().setSaved(true);
        // With the report saved, this contract number counts as already set, so changing it raises
        // a warning dialog.
        a.setContractNumber("C-42");
        insured = open(VehicleInsuredIdentityActivityWithListener.class, new Intent().putExtra("vehicle", 1000));
        type(insured, R.id.et_vehicle_no_contract_input, "C-43");
        // The negative button restores "C-42" in the field in place of the typed "C-43"; idling
        // runs the dialog's handler first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C-42", ((EditText) insured.findViewById(R.id.et_vehicle_no_contract_input)).getText().toString());
    }

    /** The backend refuses the end step (here it does not know the case): the wait ends instead of resending it. */
    @Test
    public void onTwoPhonesARefusedEndStepClosesTheWait() throws Exception {
        // Own side A with an identifier the backend does not know, so sending the end step is
        // refused.
        ReportStart.start(3);
        ReportSession.getInstance().setOwnSide("A");
        ReportSession.getInstance().setReportIdentifier("UNKNOWN");
        VehicleInfoCompletedActivityWithListener done = open(VehicleInfoCompletedActivityWithListener.class,
                new Intent().putExtra("vehicle", 1000));
        done.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // The wait counts as closed once the screen's progress dialog exists and is no longer
        // showing. No next screen may start after that.
        assertTrue(AppStart.await(() -> done.progressDialog != null && !done.progressDialog.isShowing()));
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    /**
     * Text typed over values shown from the session must outlive the lifecycle calls that bring a
     * screen back.
     */
    @Test
    public void typedDriverAndTrailerTextStaysWhenTheScreenComesBack() throws Exception {
        VehicleInfo a = twoDrivers();
        a.setLastName("Dupont");
        ActivityController<VehicleIdentityDriverActivityWithListener> driver = Robolectric.buildActivity(
                VehicleIdentityDriverActivityWithListener.class, new Intent().putExtra("vehicle", 1000)).setup();
        EditText lastName = driver.get().findViewById(R.id.et_vehicle_identity_driver_lastName);
        // A last name stored as "Dupont" is shown in capitals.
        assertEquals("DUPONT", lastName.getText().toString());
        lastName.setText("Durand");
        // The full stop-and-restart cycle reruns onStart and onResume. The typed "Durand" must not
        // be overwritten by the stored name.
        driver.pause().stop().restart().start().resume();
        assertEquals("Durand", lastName.getText().toString());

        a.setTowingTrailer(true);
        a.setTrailerNumberPlate("XY-456-ZT");
        ActivityController<VehicleSelectTypeActivityWithListener> type = Robolectric.buildActivity(
                VehicleSelectTypeActivityWithListener.class, new Intent().putExtra("vehicle", 1000)).setup();
        EditText trailer = type.get().findViewById(R.id.et_vehicle_trailer_select_no_plate);
        assertEquals("XY-456-ZT", trailer.getText().toString());
        trailer.setText("ZT-789-XY");
        // A pause and resume alone must keep the typed trailer plate as well.
        type.pause().resume();
        assertEquals("ZT-789-XY", trailer.getText().toString());
    }

    /**
     * Two trailer cases: a plate copied from the main plate and then typed over, and a stored
     * trailer with no main plate.
     */
    @Test
    public void aTrailerPlateCanBeTypedOverTheSamePlateOrWithoutAMainPlate() throws Exception {
        VehicleInfo a = twoDrivers();
        Activity type = open(VehicleSelectTypeActivityWithListener.class, new Intent().putExtra("vehicle", 1000));
        type.findViewById(R.id.cb_vehicle_trailer_select_has_trailer).performClick();
        type.findViewById(R.id.cb_vehicle_trailer_select_same_no_plate).performClick();
        // Checking "same plate" copies the main plate "AB-123-CD" into the trailer field, and
        // typing over it must leave Next enabled.
        assertEquals("AB-123-CD", ((EditText) type.findViewById(R.id.et_vehicle_trailer_select_no_plate)).getText().toString());
        type(type, R.id.et_vehicle_trailer_select_no_plate, "XY-456-ZT");
        assertTrue(type.findViewById(R.id.bt_bottom_navigation_next).isEnabled());

        // A stored trailer while the main plate is unknown.
        a.setNumberPlate(null);
        a.setTowingTrailer(true);
        a.setTrailerNumberPlate("XY-456-ZT");
        type = open(VehicleSelectTypeActivityWithListener.class, new Intent().putExtra("vehicle", 1000));
        type(type, R.id.et_vehicle_trailer_select_no_plate, "ZT-789-XY");
        next(type, VehicleImpactPointActivityWithListener.class);
        assertEquals("ZT-789-XY", a.getTrailerNumberPlate());
    }
}
