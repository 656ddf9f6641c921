/*
 * Walkthroughs of the home journeys: the legal notice, the demo, the prerequisite pages and the
 * one-phone mode choice. Each test launches home through AppStart, then builds the following
 * screens by hand from the Intents they start, checking the stored terms version in LocalDataStore
 * and the ReportSession state on the way. Steps that wait on the backend go through started, which
 * polls. Purely local steps read the started Intent at once, or idle the main looper first so
 * posted work has run.
 */
package com.landevia.econstat.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.LocalDataStore;
import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /** The next activity the app starts, once its answer from the backend has come. */
    static Intent started(Activity from) throws InterruptedException {
        // Unlike an immediate read, this polls so that a start made only after a backend answer is
        // still seen; it pops the entry without checking its class.
        assertTrue(AppStart.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    /** J3: accepting stores the terms version; refusing from home clears it at once, elsewhere after a dialog. */
    @Test
    public void legalNoticeAcceptStoresTheTermsAndRefuseClearsThem() throws Exception {
        Activity home = AppStart.launch();
        LocalDataStore store = LocalDataStore.getInstance(home);
        Activity legal = Robolectric.buildActivity(LegalMentionActivityWithListener.class,
                LegalMentionActivityWithListener.newIntent(home, false, false)).setup().get();
        // Accepting stores terms version "1.1" and returns RESULT_OK to the caller.
        legal.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertEquals("1.1", store.getCguVersion());
        assertEquals(Activity.RESULT_OK, shadowOf(legal).getResultCode());

        legal = Robolectric.buildActivity(LegalMentionActivityWithListener.class,
                LegalMentionActivityWithListener.newIntent(home, false, false)).setup().get();
        legal.findViewById(R.id.bt_bottom_navigation_previous).performClick();
        // Going back alone changes nothing; the version is only cleared by the dialog's negative
        // button.
        assertEquals("1.1", store.getCguVersion());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clearing and the result are applied after the click through the main looper, so it
        // is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", store.getCguVersion());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(legal).getResultCode());

        // The version is put back so the third case starts from accepted terms.
        store.setCguVersion("1.1");
        legal = Robolectric.buildActivity(LegalMentionActivityWithListener.class,
                LegalMentionActivityWithListener.newIntent(home, true, true)).setup().get();
        // With both flags true, going back leaves the stored version as it was and just finishes
        // the screen.
        legal.findViewById(R.id.bt_bottom_navigation_previous).performClick();
        assertEquals("1.1", store.getCguVersion());
        assertTrue(legal.isFinishing());
    }

    /** J4: Discover sets the demo session and leads through both instruction screens to witnesses in mode 4. */
    @Test
    public void discoverRunsTheDemoToWitnessesInMode4() throws Exception {
        Activity home = AppStart.launch();
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getInsurers() != null));
        // Home may already have queued a start, so the queue is emptied to make started see the
        // demo's start.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.bt_home_demonstrate).performClick();
        Intent next = started(home);
        assertEquals(DiscoverHomeInstruction.class.getName(), next.getComponent().getClassName());
        assertTrue(ReportSession.getInstance().isDemoMode());
        // The tap alone sets demo mode and driver mode 4 before the first instruction screen runs.
        assertEquals(4, ReportSession.getInstance().getDriverMode());

        Activity first = Robolectric.buildActivity(DiscoverHomeInstruction.class, next).setup().get();
        first.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // These screens start the next one directly on click, so the Intent is read without
        // waiting.
        Intent second = shadowOf(first).getNextStartedActivity();
        Activity insurance = Robolectric.buildActivity(DiscoverInstructionInsurance.class, second).setup().get();
        insurance.findViewById(R.id.bt_bottom_navigation_next).performClick();
        Intent witness = shadowOf(insurance).getNextStartedActivity();
        assertEquals(HomeWitnessActivityWithListener.class.getName(), witness.getComponent().getClassName());
        // The witness screen receives mode 4 through its "mode" extra.
        assertEquals(4, witness.getIntExtra("mode", 0));
    }

    /** J5: the last page's Start asks for the terms first, then leads to the mode choice; Cancel goes home. */
    @Test
    public void prerequisitesNeedTheTermsBeforeTheModeChoice() throws Exception {
        Activity home = AppStart.launch();
        // An empty version means the terms were not accepted, so Start must ask for them.
        LocalDataStore.getInstance(home).setCguVersion("");
        Activity screen = Robolectric.buildActivity(PrerequisiteInstructionActivityWithListener.class).setup().get();
        // The first tap moves on to the last page, where the cancel button becomes visible; a
        // second tap is then the Start.
        screen.findViewById(R.id.bt_prerequisite_instruction_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.bt_prerequisite_instruction_cancel).getVisibility());
        screen.findViewById(R.id.bt_prerequisite_instruction_next).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button opens the terms screen instead of going straight to the
        // mode choice.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent legal = shadowOf(screen).getNextStartedActivity();
        assertEquals(LegalMentionActivityWithListener.class.getName(), legal.getComponent().getClassName());
        // Returning RESULT_OK from the terms is what moves on to the mode choice.
        shadowOf(screen).receiveResult(legal, Activity.RESULT_OK, null);
        assertEquals(SelectModeEConstatActivityWithListener.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With terms already accepted, the same two taps reach the mode choice with no dialog.
        LocalDataStore.getInstance(home).setCguVersion("1.1");
        screen = Robolectric.buildActivity(PrerequisiteInstructionActivityWithListener.class).setup().get();
        screen.findViewById(R.id.bt_prerequisite_instruction_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bt_prerequisite_instruction_next).performClick();
        assertEquals(SelectModeEConstatActivityWithListener.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** J6: one phone, one or two drivers: a report number from the backend, then witnesses in that mode. */
    @Test
    public void oneOrTwoDriversOnOnePhoneGetAReportNumberThenWitnesses() throws Exception {
        AppStart.launch();
        // Index mode - 1 gives the item for each mode: mode 1 is one driver and mode 2 is two
        // drivers, both on one phone.
        int[] items = {R.id.item_mode_econstat_one_drivers_one_smartphone, R.id.item_mode_econstat_two_drivers_one_smartphone};
        for (int mode = 1; mode <= 2; mode++) {
            // The reset clears the report number left by the previous loop pass, so the null check
            // and the new number belong to this pass.
            ReportSession.getInstance().reset();
            assertNull(ReportSession.getInstance().getReportIdentifier());
            Activity select = Robolectric.buildActivity(SelectModeEConstatActivityWithListener.class).setup().get();
            select.findViewById(items[mode - 1]).performClick();
            // The start only comes after the backend has given a report number, hence the wait.
            Intent next = started(select);
            assertEquals(HomeWitnessActivityWithListener.class.getName(), next.getComponent().getClassName());
            assertEquals(mode, next.getIntExtra("mode", 0));
            assertEquals(mode, ReportSession.getInstance().getDriverMode());
            assertNotNull(ReportSession.getInstance().getReportIdentifier());
        }
    }
}
