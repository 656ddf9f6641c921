package com.landevia.econstat.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LocalDataStore;
import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class PrerequisiteInstructionActivityWithListenerTest {

    @Test
    public void lastPageAsksForTheTermsAndAcceptingThemLeadsToTheModes() throws Exception {
        AppStart.host();
        ReportSession.getInstance().reset();
        Activity prerequisites = Robolectric.buildActivity(PrerequisiteInstructionActivityWithListener.class).setup().get();
        View next = prerequisites.findViewById(R.id.bt_prerequisite_instruction_next);

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) prerequisites.findViewById(R.id.vp_prerequisite_instruction_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, prerequisites.findViewById(R.id.bt_prerequisite_instruction_cancel).getVisibility());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(prerequisites).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult terms = shadowOf(prerequisites).getNextStartedActivityForResult();
        assertEquals(1845, terms.requestCode);
        Activity legal = Robolectric.buildActivity(LegalMentionActivityWithListener.class, terms.intent).setup().get();
        legal.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertEquals(LegalMentionActivityWithListener.termsVersion, LocalDataStore.getInstance(legal).getCguVersion());

        shadowOf(prerequisites).receiveResult(terms.intent, shadowOf(legal).getResultCode(), shadowOf(legal).getResultIntent());
        assertEquals(SelectModeEConstatActivityWithListener.class.getName(),
                shadowOf(prerequisites).getNextStartedActivity().getComponent().getClassName());
    }
}
