/*
 * Drives the witness screens through Robolectric. HomeWitnessActivityWithListener lists the
 * report's witnesses and starts AddWitnessActivityWithListener to add or edit one. The form
 * validates its input and finishes only when it accepts it, so isFinishing tells a test whether a
 * witness was saved. The list is refreshed by handing it a RESULT_OK for that form. The tests read
 * the session's live witness list and the TEMOIN bloc sent when leaving the list.
 */
package com.landevia.econstat.activity.witness;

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
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.landevia.econstat.R;
import com.landevia.econstat.activity.insurance.HomeInsuranceActivityWithListener;
import com.landevia.econstat.ReportStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import unnamed.ReportSession;
import unnamed.WitnessInfo;

@RunWith(RobolectricTestRunner.class)
public class WitnessScreensTest {

    /** Fills the form opened by the intent (add, or edit with witnessSelect) and validates it. */
    private static Activity fill(Intent intent, String... values) {
        // A new form is built for every call, so one Intent can be reused for several attempts.
        Activity form = Robolectric.buildActivity(AddWitnessActivityWithListener.class, intent).setup().get();
        // values fill these fields in this order, and fields past the last value stay empty. With
        // five values, for example, the mail field is left blank.
        int[] ids = {R.id.et_add_witness_lastName, R.id.et_add_witness_firstName, R.id.et_add_witness_town,
                R.id.et_add_witness_zipcode, R.id.et_add_witness_phone, R.id.et_add_witness_mail};
        for (int i = 0; i < values.length; i++)
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.findViewById(R.id.bt_bottom_navigation_next).performClick();
        return form;
    }

    @Test
    public void witnessesAreAddedEditedLimitedTo4AndSentBeforeInsurance() throws Exception {
        ReportStart.start(0);
        Activity list = Robolectric.buildActivity(HomeWitnessActivityWithListener.class,
                new Intent().putExtra("mode", 2)).setup().get();
        list.findViewById(R.id.bt_home_witness_add_witness).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The first name "jean" is saved as "Jean", and the empty mail is allowed because a phone
        // is given.
        Activity form = fill(add, "Martin", "jean", "Lyon", "69001", "06 12 34 56 78", "");
        assertTrue(form.isFinishing());
        // The list redraws only when it gets the form's result, hence one row after this call.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // This is the session's own list, so later saves and deletes show in it without fetching
        // it again.
        List<WitnessInfo> witnesses = ReportSession.getInstance().getFormData().getWitnesses();
        assertEquals("Jean", witnesses.get(0).getFirstName());
        assertEquals(1, ((LinearLayout) list.findViewById(R.id.ll_home_witness)).getChildCount());

        // Refused: a duplicate (case ignored), no phone nor email, a bad zip code or phone.
        assertFalse(fill(add, "MARTIN", "Jean", "lyon", "", "", "a@b.fr").isFinishing());
        assertFalse(fill(add, "Durand", "Paul", "Lyon", "", "", "").isFinishing());
        assertFalse(fill(add, "Durand", "Paul", "Lyon", "690", "0612345678").isFinishing());
        assertFalse(fill(add, "Durand", "Paul", "Lyon", "", "12345").isFinishing());
        assertEquals(1, witnesses.size());

        // Editing keeps the witness at its place; it is not its own duplicate.
        assertTrue(fill(new Intent().putExtra("witnessSelect", 0), "Martin", "Jean", "Lyon", "69001", "", "j@m.fr")
                .isFinishing());
        assertEquals("j@m.fr", witnesses.get(0).getEmail());

        // Three more witnesses bring the count to four, the limit, after which the add row is
        // hidden.
        for (String name : new String[] {"Paul", "Luc", "Marc"})
            assertTrue(fill(add, "Durand", name, "Lyon", "", "0612345678").isFinishing());
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(View.GONE, list.findViewById(R.id.ll_home_witness_add).getVisibility());
        // Deleting one, once confirmed, brings the add row back.
        ((LinearLayout) list.findViewById(R.id.ll_home_witness)).getChildAt(3)
                .findViewById(R.id.bt_item_listview_data_template_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, witnesses.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_home_witness_add).getVisibility());

        list.findViewById(R.id.bt_bottom_navigation_next).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HomeInsuranceActivityWithListener.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("mode", 0));
        // The TEMOIN bloc holds the three remaining witnesses in list order, with the edited email
        // on the first.
        JsonNode sent = ReportStart.sent("TEMOIN", "A");
        assertEquals(3, sent.path("temoins").size());
        assertEquals("j@m.fr", sent.path("temoins").get(0).path("email").asText());
    }

    /** A witness received without names (the other phone's bloc may hold none) does not stop adding one here. */
    @Test
    public void aWitnessWithoutNamesLeavesRoomForATypedOne() throws Exception {
        ReportStart.start(0);
        List<WitnessInfo> witnesses = ReportSession.getInstance().getFormData().getWitnesses();
        // This witness has only a town and a phone, so the duplicate check has no names to match
        // against it.
        witnesses.add(new WitnessInfo(null, null, null, null, "Lyon", "0612345678", null));
        assertTrue(fill(new Intent(), "Martin", "Jean", "Lyon", "", "0612345678").isFinishing());
        assertEquals(2, witnesses.size());
    }
}
