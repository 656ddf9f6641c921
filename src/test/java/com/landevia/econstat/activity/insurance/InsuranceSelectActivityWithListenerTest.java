package com.landevia.econstat.activity.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class InsuranceSelectActivityWithListenerTest {

    private Activity submitted(String insurerName, String plate) throws Exception {
        AppStart.host();
        Assureur insurer = new Assureur();
        insurer.setIdentifiant("ASS01");
        insurer.setLibelle("Assurances du Littoral");
        ReportSession.getInstance().reset();
        ReportSession.getInstance().setInsurers(Collections.singletonList(insurer));
        Activity select = Robolectric.buildActivity(InsuranceSelectActivityWithListener.class,
                new Intent().putExtra("vehicle", 1000)).setup().get();
        ((TextView) select.findViewById(R.id.actv_select_insurance_insurance_company)).setText(insurerName);
        ((TextView) select.findViewById(R.id.et_select_insurance_no_plate)).setText(plate);
        select.findViewById(R.id.bt_bottom_navigation_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return select;
    }

    @Test
    public void aKnownInsurerAndPlateGoToSideAAndAnUnknownInsurerIsQuestioned() throws Exception {
        Activity select = submitted("assurances du littoral", "ab123cd");
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("ASS01", ReportSession.getInstance().getSideA().getInsurer().getIdentifiant());
        assertEquals("AB-123-CD", ReportSession.getInstance().getSideA().getBrand());

        select = submitted("Unknown Insurer", "AB-123-CD");
        assertFalse(select.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
