/*
 * Tests for pairing two phones in mode 3: the mode screen gets a number from the backend and shows
 * it in a dialog, and the user types the other phone's number. The other phone is played through
 * the same WebService client, which takes its own number, pairs and ends the pairing step. The
 * screen and dialog fields are filled by ownNumber and then used by enter, so ownNumber must run
 * first in each test that types a number. The error test instead fires the pairing callback's HTTP
 * error directly.
 */
package com.landevia.econstat.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.insurance.HomeInsuranceActivityWithListener;
import com.landevia.econstat.ws.beans.requests.PerformPairingPost;
import com.landevia.econstat.ws.beans.requests.SendEndStepPost;
import com.landevia.econstat.ws.beans.requests.UniqueNumberPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import unnamed.ApiClientProvider;
import unnamed.Callbacks;
import unnamed.FormStep;
import unnamed.ReportSession;
import unnamed.WebService;

@RunWith(RobolectricTestRunner.class)
public class SelectModePairingTest {

    /**
     * Shared by ownNumber and enter within one test.
     */
    private Activity screen;
    private AlertDialog dialog;

    /** Mode 3 tapped: the number the backend gave is shown in the pairing dialog. */
    private String ownNumber() throws Exception {
        // Home's part: the session's and the sync manager's context, a blank report.
        ReportSession.getInstance().setAppContext(AppStart.host());
        // Resetting clears any side or report number, so the null checks below only see this
        // test's pairing.
        ReportSession.getInstance().reset();
        screen = Robolectric.buildActivity(SelectModeEConstatActivityWithListener.class).setup().get();
        screen.findViewById(R.id.item_mode_econstat_two_drivers_two_smartphones).performClick();
        // The progress dialog shows while the number is fetched; the test waits until the latest
        // dialog is the pairing one.
        assertTrue(AppStart.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.tv_custom_layout_parring_id)).getText().toString();
    }

    private void enter(String number) {
        ((EditText) dialog.findViewById(R.id.et_custom_layout_parring_id_other_driver)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void twoPhonesPairByTheirNumbersAndGoOnInMode3() throws Exception {
        String own = ownNumber();
        // A second client on the same backend stands in for the other phone and gets its own
        // number.
        WebService otherPhone = ApiClientProvider.getApi();
        String other = otherPhone.getUniqueNumber(new UniqueNumberPost()).execute().body().getData();

        // Own number and a short number are refused; the dialog stays and nothing is sent.
        enter(own);
        enter("12");
        assertTrue(dialog.isShowing());
        assertNull(ReportSession.getInstance().getOwnSide());

        enter(other);
        assertFalse(dialog.isShowing());
        // The side comes from comparing the two numbers: the lower one is A. If own is 1234 and
        // other is 5678, this phone is A.
        boolean ownIsA = Integer.parseInt(own) < Integer.parseInt(other);
        assertEquals(ownIsA ? "A" : "B", ReportSession.getInstance().getOwnSide());
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getReportIdentifier() != null));
        String caseNumber = ReportSession.getInstance().getReportIdentifier();
        // The case number exists, but no screen starts until the other phone has ended its pairing
        // step.
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);

        // The other phone pairs with the same two numbers and ends its pairing step.
        String otherLabel = ownIsA ? "B" : "A";
        // The other phone sends the two numbers lowest first, as this phone's side rule implies,
        // and gets the same case number back.
        String low = ownIsA ? own : other, high = ownIsA ? other : own;
        assertEquals(caseNumber, otherPhone.performPairing(new PerformPairingPost(otherLabel, low, high))
                .execute().body().getReportIdentifier());
        otherPhone.sendEndStep(new SendEndStepPost(otherLabel, FormStep.JUMELAGE)).execute();

        // Ending the other phone's JUMELAGE step releases this phone, which moves to the insurance
        // screen in mode 3 and finishes.
        assertTrue(AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeInsuranceActivityWithListener.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("mode", 0));
        assertEquals(3, ReportSession.getInstance().getDriverMode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNumberTheBackendDidNotGiveFailsThePairingAndStays() throws Exception {
        ownNumber();
        // This number has the accepted length but was never issued by the backend, so pairing
        // fails and no side or case is set.
        enter("0000");
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getOwnSide() == null));
        assertNull(ReportSession.getInstance().getReportIdentifier());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anHttpErrorWhileWaitingForTheOtherPhoneCancelsTheCaseAndStays() throws Exception {
        ReportStart.start(3);
        screen = Robolectric.buildActivity(SelectModeEConstatActivityWithListener.class).setup().get();
        // The private callback is read by reflection so that an HTTP error can be raised without a
        // failing server.
        Field pairing = SelectModeEConstatActivityWithListener.class.getDeclaredField("pairingCallback");
        pairing.setAccessible(true);
        ((Callbacks.ExtendedProgressListener) pairing.get(screen)).onHttpError(500);
        // A later call's answer comes after the cancel's (the app's calls go one at a time).
        ActivityHomeTest.callsAnswered();
        // The case is now refused on sync with 406, while the screen neither starts anything nor
        // finishes.
        assertEquals(406, ReportStart.post("sync/syncBlocs").path("status").asInt());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
