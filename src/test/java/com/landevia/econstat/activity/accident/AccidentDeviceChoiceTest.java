/*
 * Checks the two-phone device-choice screen against a running backend. pairedAs builds the state
 * the pairing step leaves: it asks the backend for two case numbers, pairs them, stores the
 * pairing identifier, report identifier, own side and mode 3 in ReportSession, and only then
 * builds the screen. The tests then act for the other phone through otherPhone, sending or waiting
 * on end steps and writing blocs, and check what the screen starts or shows. Every test ends by
 * cancelling the case, so the backend holds no open wait for the next one.
 */
package com.landevia.econstat.activity.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.landevia.auto.econstat.api.beans.Adresse;
import com.landevia.auto.econstat.api.beans.BlocAccident;
import com.landevia.auto.econstat.api.beans.Version;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.observation.InformationObservationActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;
import com.landevia.econstat.ws.beans.PerformPairing;
import com.landevia.econstat.ws.beans.UniqueNumber;
import com.landevia.econstat.ws.beans.requests.FinalizeReportPost;
import com.landevia.econstat.ws.beans.requests.PerformPairingPost;
import com.landevia.econstat.ws.beans.requests.SendEndStepPost;
import com.landevia.econstat.ws.beans.requests.UniqueNumberPost;
import com.landevia.econstat.ws.beans.requests.WaitEndStepPost;
import com.landevia.econstat.ws.beans.requests.WriteBlocPost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientProvider;
import unnamed.FormStep;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;
import unnamed.ReportType;
import unnamed.SignatureStatus;
import unnamed.WebService;

@RunWith(RobolectricTestRunner.class)
public class AccidentDeviceChoiceTest {

    /** The other phone, straight on the backend: same case and pairing key, the other side. */
    private WebService otherPhone;

    /** This phone paired as `label` in mode 3 (the session as the pairing leaves it), on the choice screen. */
    private Activity pairedAs(String label) throws Exception {
        // The Application is bound to both singletons before reset runs, so the session is cleared
        // with its context already set.
        Application app = AppStart.host();
        otherPhone = ApiClientProvider.getApi();
        ReportSession.getInstance().setAppContext(app);
        ReportSyncManager.getInstance().setContext(app);
        ReportSession.getInstance().reset();
        // Two fresh case numbers come from the backend, and the pairing post always gets the
        // smaller one first: for example, 41 then 17 gives (label, "17", "41"). The result does
        // not depend on the order the calls returned them in, and a non-numeric number makes
        // parseInt throw and fails setup.
        String n1 = otherPhone.getUniqueNumber(new UniqueNumberPost()).execute().body().getData();
        String n2 = otherPhone.getUniqueNumber(new UniqueNumberPost()).execute().body().getData();
        boolean ordered = Integer.parseInt(n1) < Integer.parseInt(n2);
        PerformPairing paired = otherPhone.performPairing(
                new PerformPairingPost(label, ordered ? n1 : n2, ordered ? n2 : n1)).execute().body();
        // All of what pairing returned, together with the own side and mode 3, is set before the
        // activity is built, so the screen starts already paired.
        ReportSession.getInstance().setPairingIdentifier(paired.getData());
        ReportSession.getInstance().setReportIdentifier(paired.getReportIdentifier());
        ReportSession.getInstance().setOwnSide(label);
        ReportSession.getInstance().setDriverMode(3);
        return Robolectric.buildActivity(AccidentDeviceChoiceActivityWithListener.class).setup().get();
    }

    /** The case is cancelled so that no wait of the screen is left to hold the app's one-request client. */
    @After
    public void cancelTheCase() throws Exception {
        // The case is closed with status ANNULE on the same report type used elsewhere. As an
        // @After method, it also runs when a test fails.
        otherPhone.finalizeReport(new FinalizeReportPost(ReportType.BI_SMARTPHONE, SignatureStatus.ANNULE)).execute();
    }

    @Test
    public void minePhoneTellsTheOtherAndGoesToWitnesses() throws Exception {
        Activity screen = pairedAs("A");
        // The button is asserted disabled right after the synchronous click, before any answer
        // from the backend.
        screen.findViewById(R.id.bt_accident_device_choice_mine).performClick();
        assertFalse(screen.findViewById(R.id.bt_accident_device_choice_mine).isEnabled());

        // The app's client sends one request at a time: the step goes once the screen's own wait
        // for the other phone has timed out (25 s on the backend replacement).
        for (int i = 0; i < 3 && shadowOf(screen).peekNextStartedActivity() == null; i++)
            AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeWitnessActivityWithListener.class.getName(), next.getComponent().getClassName());
        // The mode 3 set in pairedAs is passed on to the witness screen as its mode extra.
        assertEquals(3, next.getIntExtra("mode", 0));
        // Seen from the other side, the backend answers 200 to a wait posted as B on the selection
        // step, so this phone's choice reached it.
        assertEquals(200, otherPhone.waitEndStep(new WaitEndStepPost("B", FormStep.SELECTION_MOBILE))
                .execute().body().getStatus());
        // Only this phone ended the choice: its own wait on it is refused, so it stops polling and
        // the next request of the app goes at once.
        AtomicBoolean answered = new AtomicBoolean();
        otherPhone.getUniqueNumber(new UniqueNumberPost()).enqueue(new Callback<UniqueNumber>() {
            public void onResponse(Call<UniqueNumber> call, Response<UniqueNumber> response) {
                answered.set(true);
            }

            public void onFailure(Call<UniqueNumber> call, Throwable t) {
            }
        });
        assertTrue(AppStart.await(answered::get));
    }

    @Test
    public void theOtherPhoneWaitsForTheAccidentPartThenSyncsAndGoesToObservations() throws Exception {
        // This time this phone is B, and the other phone ends the device choice as A first; the
        // screen must then show a dialog while it waits.
        Activity screen = pairedAs("B");
        otherPhone.sendEndStep(new SendEndStepPost("A", FormStep.SELECTION_MOBILE)).execute();
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        // Phone A types the accident part, then ends its step.
        BlocAccident accident = new BlocAccident();
        Adresse address = new Adresse();
        address.setLigneAdresse("12 rue des Lilas");
        address.setCodePostal("75011");
        address.setVille("Paris");
        accident.setAdresse(address);
        accident.setDate(new Date());
        accident.setVersion(new Version("1.0.0", 1));
        otherPhone.writeBloc(new WriteBlocPost("A", accident)).execute();
        otherPhone.sendEndStep(new SendEndStepPost("A", FormStep.ACCIDENT)).execute();

        assertTrue(AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InformationObservationActivityWithListener.class.getName(), next.getComponent().getClassName());
        // Side B goes on with 2000 as its vehicle extra, and the form's place and city now hold
        // the values from A's bloc. The zip code is not checked.
        assertEquals(2000, next.getIntExtra("vehicle", 0));
        assertEquals("12 rue des Lilas", ReportSession.getInstance().getFormData().getPlace());
        assertEquals("Paris", ReportSession.getInstance().getFormData().getCity());
    }

    @Test
    public void whenTheConnectivityCheckFailsTheChoiceIsNotSentAndCanBeRetried() throws Exception {
        Activity screen = pairedAs("A");
        View mine = screen.findViewById(R.id.bt_accident_device_choice_mine);
        // The ping property is changed so that the connectivity check fails; it is restored in
        // finally, so later tests see the original even if an assertion throws.
        String ping = System.getProperty(BackendServer.PING_PROPERTY);
        System.setProperty(BackendServer.PING_PROPERTY, ping.replace("generate_204", "none"));
        try {
            mine.performClick();
            // The button turning enabled again marks the end of the failed attempt, which is why
            // it is awaited before the dialog is read.
            assertTrue(AppStart.await(mine::isEnabled));
        } finally {
            System.setProperty(BackendServer.PING_PROPERTY, ping);
        }
        // The latest alert dialog must carry the network-unavailable message, and no activity may
        // have been started, because the choice was never sent.
        assertEquals(screen.getString(R.string.dialog_network_unavailable_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
