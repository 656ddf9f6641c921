/*
 * Tests for the end of a report: signing on each side, the final summary, the finish screen and
 * cancelling from a menu or from the terms. Each test starts from ReportStart.start, drives real
 * activities under Robolectric and then checks three things: the ReportSession singleton, files
 * under the app's files directory, and what the backend answers through ReportStart.bloc and
 * ReportStart.post. Backend work is asynchronous, so every check that depends on it polls through
 * AppStart.await. Screens are chained by popping each started Intent with next and building the
 * following activity by hand.
 */
package com.landevia.econstat.activity.finalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.accident.AccidentAdditionalPicturesActivityWithListener;
import com.landevia.econstat.activity.home.ActivityHome;
import com.landevia.econstat.activity.observation.InformationObservationActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import unnamed.LocalDataStore;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.SignatureStatus;

@RunWith(RobolectricTestRunner.class)
public class SignatureFinalizationFinishTest {

    /**
     * Polls until the screen has queued an activity start, then pops it. Because
     * getNextStartedActivity consumes the entry, a second call on the same screen sees the start
     * after it. The class check fails the test on a wrong destination, and the Intent is returned
     * so callers can read its extras.
     */
    private static Intent next(Activity screen, Class<?> expected) throws Exception {
        assertTrue(AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds and fully sets up a signature screen for one vehicle. The tests pass 1000 for side A
     * and 2000 for side B: validating side A's screen starts one with 2000.
     */
    private static MakeSignatureActivityWithListener signature(int vehicle) {
        return Robolectric.buildActivity(MakeSignatureActivityWithListener.class,
                new Intent().putExtra("vehicle", vehicle)).setup().get();
    }

    /**
     * Draws one stroke: a down at (10,10), eight moves stepping 12 right and 6 down, then an up.
     * For i = 8 the move reaches 10 + 96 = 106 and 10 + 48 = 58, so the up lands on the last drawn
     * point. All events share one timestamp and meta state 0.
     */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 8; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + 12 * i, 10 + 6 * i, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 106, 58, 0));
    }

    /**
     * Native graphics lets the pad render into a real bitmap, which the later check on the saved
     * file's length depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSignsAndBRefusesThenBothAreSent() throws Exception {
        Application app = ReportStart.start(2);
        MakeSignatureActivityWithListener a = signature(1000);
        View validate = a.findViewById(R.id.bt_make_signature_validate);
        // Validate starts disabled and only enables after a stroke, so the click below is a real
        // validation.
        assertFalse(validate.isEnabled());
        sign(a.findViewById(R.id.dv_make_signature));
        assertTrue(validate.isEnabled());
        validate.performClick();
        assertEquals(2000, next(a, MakeSignatureActivityWithListener.class).getIntExtra("vehicle", 0));
        // Mode 1 is the drawn signature; the backend check at the end maps it to
        // SIGNATURE_AU_DOIGT.
        assertEquals(1, ReportSession.getInstance().getSideA().getSignatureMode());
        // The signature file's path is the files directory, then the session folder, then the
        // side's relative path, with plain concatenation and no separator added.
        assertTrue(new File(app.getFilesDir() + ReportSession.getInstance().getFolderPath()
                + ReportSession.getInstance().getSideA().getSignaturePath()).length() > 0);

        MakeSignatureActivityWithListener b = signature(2000);
        // Ticking the refusal box lets side B validate without drawing; its mode becomes 2, which
        // the backend stores as REFUS_DE_SIGNER.
        b.findViewById(R.id.cb_make_signature_rejected).performClick();
        b.findViewById(R.id.bt_make_signature_validate).performClick();
        next(b, SummaryFinalizationActivityWithListener.class);
        assertEquals(2, ReportSession.getInstance().getSideB().getSignatureMode());
        // Both SIGNATURE blocs are sent asynchronously, so the test waits until the backend holds
        // both before reading their typeSignature.
        assertTrue(AppStart.await(() -> ReportStart.bloc("SIGNATURE", "B") != null && ReportStart.bloc("SIGNATURE", "A") != null));
        assertEquals("SIGNATURE_AU_DOIGT", ReportStart.bloc("SIGNATURE", "A").path("typeSignature").asText());
        assertEquals("REFUS_DE_SIGNER", ReportStart.bloc("SIGNATURE", "B").path("typeSignature").asText());
    }

    @Test
    public void finalSummaryFinalizesWithTheSignaturesStateThenFinishEndsTheReport() throws Exception {
        Application app = ReportStart.start(2);
        // The modes are set directly so the summary can be tested without the signature screens: A
        // signed and B refused.
        ReportSession.getInstance().getSideA().setSignatureMode(1);
        ReportSession.getInstance().getSideB().setSignatureMode(2);
        SummaryFinalizationActivityWithListener summary = Robolectric.buildActivity(SummaryFinalizationActivityWithListener.class).setup().get();
        // setup() runs the summary's creation, which derives the status code from the two modes;
        // one signature and one refusal give SIGNE_PAR_UNE_SEULE_PARTIE.
        assertEquals(SignatureStatus.SIGNE_PAR_UNE_SEULE_PARTIE.getCode(), ReportSession.getInstance().getSignatureStatusCode());
        assertTrue(shadowOf((android.webkit.WebView) summary.findViewById(R.id.wv_home_summary_finalisation)).getLastLoadedUrl().endsWith("constat.html"));
        summary.findViewById(R.id.bt_bottom_navigation_next).performClick();
        next(summary, FinishActivityWithListener.class);

        // A file placed in the data folder before finishing; its absence afterwards shows that
        // finishing the report removes it.
        File left = new File(app.getFilesDir(), "data/left.jpg");
        left.createNewFile();
        FinishActivityWithListener finish = Robolectric.buildActivity(FinishActivityWithListener.class).setup().get();
        finish.findViewById(R.id.bt_finish_validate).performClick();
        Intent home = next(finish, ActivityHome.class);
        assertTrue(home.getBooleanExtra("endConstat", false));
        // The default here is true, so this passes only if annulConstat is present and false, not
        // merely absent.
        assertFalse(home.getBooleanExtra("annulConstat", true));
        assertTrue(finish.isFinishing());
        assertFalse(left.exists());
    }

    @Test
    public void finishFromTheMenuCancelsTheReportOnTheBackend() throws Exception {
        ReportStart.start(1);
        InformationObservationActivityWithListener screen = Robolectric.buildActivity(InformationObservationActivityWithListener.class,
                new Intent().putExtra("vehicle", 1000)).setup().get();
        // Picking the finish item raises a confirmation dialog, and only its positive button goes
        // on to end the report.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_finish));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent home = next(screen, ActivityHome.class);
        assertTrue(home.getBooleanExtra("annulConstat", false));
        // A later sync of the same case now gets status 406 from the backend, which shows the
        // cancel reached it.
        assertEquals(406, ReportStart.post("sync/syncBlocs").path("status").asInt());
    }

    @Test
    public void demoFinishOffersToKeepTheEnteredVehicle() throws Exception {
        Application app = ReportStart.start(4);
        // Demo mode is set after start so the finish screen takes the demo path instead of sending
        // anything.
        ReportSession.getInstance().setDemoMode(true);
        // Insurers load asynchronously, and findInsurerById can only find ASS02 once the list is
        // there.
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getInsurers() != null));
        ReportSession.getInstance().getSideA().setInsurer(ReportSession.getInstance().findInsurerById("ASS02"));
        ReportSession.getInstance().getSideA().setNumberPlate("AB-123-CD");
        FinishActivityWithListener finish = Robolectric.buildActivity(FinishActivityWithListener.class).setup().get();
        finish.findViewById(R.id.bt_finish_validate).performClick();
        // Nothing was sent: the dialog asks whether to keep side A, which its positive button does.
        AlertDialog keep = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(keep).getMessage().toString().contains("données personnelles"));
        assertEquals("Garder", keep.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        keep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Keeping the vehicle returns home without the endConstat extra, unlike a finished real
        // report.
        assertFalse(next(finish, ActivityHome.class).hasExtra("endConstat"));
        // The plate entered for side A is now the first stored vehicle, and the session's driver
        // mode is back to 0.
        assertEquals("AB-123-CD", LocalDataStore.getInstance(app).getVehicle(0).getNumberPlate());
        assertEquals(0, ReportSession.getInstance().getDriverMode());
    }

    @Test
    public void refusingTheTermsDuringAReportCancelsIt() throws Exception {
        ReportStart.start(1);
        InformationObservationActivityWithListener screen = Robolectric.buildActivity(InformationObservationActivityWithListener.class,
                new Intent().putExtra("vehicle", 1000)).setup().get();
        // The terms item starts the terms screen; feeding back RESULT_CANCELED plays the user
        // refusing them.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_cgu));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(next(screen, ActivityHome.class).getBooleanExtra("annulConstat", false));
        // As with the menu's finish, the cancelled case is refused on a later sync with 406.
        assertEquals(406, ReportStart.post("sync/syncBlocs").path("status").asInt());
    }

    @Test
    public void onTwoPhonesTheOtherSidesSignatureIsFetched() throws Exception {
        Application app = ReportStart.start(3);
        // This phone is side A of a two-phone report, so side B's signature has to come from the
        // backend.
        ReportSession.getInstance().setOwnSide("A");
        String id = ReportSession.getInstance().getReportIdentifier();
        // The other phone, side B: its signature sent (multipart, as the app sends it) and the step ended.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("econstat.serverUrl") + "/picture/writePicture").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        StringBuilder body = new StringBuilder();
        // Each part is the boundary line, a Content-Disposition header naming the field, an empty
        // line, the value, then CRLF; the closing boundary is appended when the body is written.
        for (String[] part : new String[][] {{"numeroDossier", id}, {"type", "SIGNATURE"}, {"id", id + "_sign_B_1"}, {"pictureVersion", "1"},
                {"vehicle", "B"}, {"typeSignature", "SIGNATURE_TO_FINGER"}, {"applicationVersion", "1.0.0"}, {"file", "signature B"}})
            body.append("--xx\r\nContent-Disposition: form-data; name=\"").append(part[0]).append("\"\r\n\r\n").append(part[1]).append("\r\n");
        c.getOutputStream().write((body + "--xx--\r\n").getBytes());
        // Reading the response makes the connection send the request and wait for it to be handled
        // before the end step is posted.
        c.getInputStream().close();
        // Ending B's SIGNATURE step is what lets side A's validation move on to the summary.
        ReportStart.post("sync/sendEndStep", ",\"vehicule\":\"B\",\"etape\":\"SIGNATURE\"");

        MakeSignatureActivityWithListener a = signature(1000);
        a.findViewById(R.id.cb_make_signature_rejected).performClick();
        a.findViewById(R.id.bt_make_signature_validate).performClick();
        next(a, SummaryFinalizationActivityWithListener.class);
        // Side B's mode is now 1, taken from the SIGNATURE_TO_FINGER type of the part sent above,
        // and its file holds exactly the sent text.
        assertEquals(1, ReportSession.getInstance().getSideB().getSignatureMode());
        File signatureB = new File(app.getFilesDir() + ReportSession.getInstance().getFolderPath() + ReportSession.getInstance().getSideB().getSignaturePath());
        assertEquals("signature B", new String(Files.readAllBytes(signatureB.toPath())));
    }

    /** The backend refuses the end step (here it does not know the case): the wait ends and validate can be pressed again. */
    @Test
    public void onTwoPhonesARefusedEndStepClosesTheWait() throws Exception {
        ReportStart.start(3);
        ReportSession.getInstance().setOwnSide("A");
        // An identifier the backend does not know makes it refuse the end step.
        ReportSession.getInstance().setReportIdentifier("UNKNOWN");
        MakeSignatureActivityWithListener a = signature(1000);
        a.findViewById(R.id.cb_make_signature_rejected).performClick();
        a.findViewById(R.id.bt_make_signature_validate).performClick();
        // Both conditions are needed: a non-null dialog that is no longer showing means the wait
        // was opened and then closed, not that it never started.
        assertTrue(AppStart.await(() -> a.progressDialog != null && !a.progressDialog.isShowing()));
        // No screen was started, so the user stays on the signature screen and can validate again.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void picturesQueuedOnAPoorConnectionAreSentAtFinish() throws Exception {
        Application app = ReportStart.start(1);
        AccidentAdditionalPicturesActivityWithListener pictures = Robolectric.buildActivity(AccidentAdditionalPicturesActivityWithListener.class).setup().get();
        // cameraShot puts a picture where the camera would, and the result call with request 1001
        // and RESULT_OK hands it to the screen as a camera return.
        ReportStart.cameraShot(app);
        pictures.onActivityResult(1001, Activity.RESULT_OK, null);
        String picture = ReportSession.getInstance().getFormData().getFirstPicturePath();
        pictures.findViewById(R.id.bt_bottom_navigation_next).performClick();
        next(pictures, InformationObservationActivityWithListener.class);
        // The picture is still queued after leaving the pictures screen, so only the finish step
        // can send it.
        assertFalse(ReportSyncManager.getInstance().noPendingPictures());

        FinishActivityWithListener finish = Robolectric.buildActivity(FinishActivityWithListener.class).setup().get();
        finish.findViewById(R.id.bt_finish_validate).performClick();
        assertTrue(next(finish, ActivityHome.class).getBooleanExtra("endConstat", false));
        // The upload runs after home is started, hence the wait on the path recorded when the
        // picture was taken.
        assertTrue(AppStart.await(() -> ReportSyncManager.getInstance().isPictureUploaded(picture)));
    }
}
