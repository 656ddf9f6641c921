/*
 * Drives the accident-circumstances screen under Robolectric and checks what its clicks leave in
 * the shared ReportSession. Each test first resets the session and sets the driver mode, then
 * builds the activity, so the screen starts from that state. The first test reads the ticked cases
 * back from the form's CaseCheckState. The second checks which screen the next button starts.
 */
package com.landevia.econstat.activity.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.landevia.econstat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CaseCheckState;
import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class AccidentCircumstancesTest {

    @Test
    public void casesTickedForAAndBReachTheForm() {
        // The session is a process-wide singleton, so resetState clears cases ticked by an earlier
        // test before the mode is chosen.
        ReportSession.getInstance().resetState();
        // In mode 2 the views of both vehicles, A and B, are clicked below.
        ReportSession.getInstance().setDriverMode(2);
        AccidentCircumstancesActivityWithListener screen =
                Robolectric.buildActivity(AccidentCircumstancesActivityWithListener.class).setup().get();

        screen.findViewById(R.id.cb_accident_circumstances_v_A_3).performClick();
        screen.findViewById(R.id.cb_accident_circumstances_v_B_5).performClick();
        screen.findViewById(R.id.rb_accident_circumstances_v_B_1b).performClick();
        // A second tap on a ticked case unticks it.
        screen.findViewById(R.id.rb_accident_circumstances_v_A_2b).performClick();
        screen.findViewById(R.id.rb_accident_circumstances_v_A_2b).performClick();

        CaseCheckState cases = ReportSession.getInstance().getFormData().getCaseChecks();
        // Cases of A are read with getChecked and those of B with getCheckedOther: case 5 was
        // ticked for B only, so it is false on A's side and true on B's, and 2b was clicked twice,
        // so it ends unticked.
        assertTrue(cases.getChecked("3"));
        assertFalse(cases.getChecked("5"));
        assertTrue(cases.getCheckedOther("5"));
        assertTrue(cases.getCheckedOther("1b"));
        assertFalse(cases.getChecked("2b"));
    }

    /** With vehicle A alone shown (index 0), one case of A is enough to go on. */
    @Test
    public void withVehicleAAloneOneCaseOfAGoesOn() {
        ReportSession.getInstance().resetState();
        ReportSession.getInstance().setDriverMode(0);
        AccidentCircumstancesActivityWithListener screen =
                Robolectric.buildActivity(AccidentCircumstancesActivityWithListener.class).setup().get();

        screen.findViewById(R.id.cb_accident_circumstances_v_A_3).performClick();
        // A single ticked case of A is enough for next to start the validation screen;
        // getNextStartedActivity also consumes the started intent.
        screen.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertEquals(new ComponentName(screen, AccidentCircumstanceValidateActivityWithListener.class),
                shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
