/*
 * Tests the summary step: the summary screen loads an HTML file into a WebView and leads on, the
 * modification screen lists sections and reopens one, and the validation screen starts the
 * signature screen for one side. The next helper waits for a started activity, checks its class
 * and returns its intent for further checks. Each test calls ReportStart.start first, with 1, or
 * with 3 in the validation test, where the phone's own side is set on the session.
 */
package com.landevia.econstat.activity.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.accident.AccidentSelectSketchTypeActivityWithListener;
import com.landevia.econstat.activity.finalization.MakeSignatureActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class SummaryScreensTest {

    private static Intent next(Activity screen, Class<?> expected) throws Exception {
        // The started activity is polled through AppStart.await before it is taken, and the
        // assertion fails if it never comes.
        assertTrue(AppStart.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void summaryShowsTheReportAsHtmlAndLeadsToValidationOrModification() throws Exception {
        ReportStart.start(1);
        ReportSession.getInstance().getFormData().setPlace("3 rue des Lilas");
        HomeSummaryActivityWithListener summary = Robolectric.buildActivity(HomeSummaryActivityWithListener.class).setup().get();
        String url = shadowOf((WebView) summary.findViewById(R.id.wv_home_summary)).getLastLoadedUrl();
        assertTrue(new String(Files.readAllBytes(Path.of(url.substring("file://".length())))).contains("3 rue des Lilas"));

        // Previous leads to the modification screen and next to the validation screen.
        summary.findViewById(R.id.bt_bottom_navigation_previous).performClick();
        next(summary, SummaryModificationActivityWithListener.class);
        summary.findViewById(R.id.bt_bottom_navigation_next).performClick();
        next(summary, SummaryValidationActivityWithListener.class);
    }

    @Test
    public void modificationReopensTheChosenSectionWithBackOff() throws Exception {
        ReportStart.start(1);
        SummaryModificationActivityWithListener modification = Robolectric.buildActivity(SummaryModificationActivityWithListener.class).setup().get();
        ListView sections = modification.findViewById(R.id.lv_summary_modification);
        // No side B data: insurance, info A, circumstances, sketch, observations, witnesses.
        assertEquals(6, sections.getAdapter().getCount());
        // Counting from zero, position 3 of the six sections is the sketch.
        sections.performItemClick(null, 3, 3);
        Intent sketch = next(modification, AccidentSelectSketchTypeActivityWithListener.class);
        assertTrue(sketch.getBooleanExtra("COME_FROM_MODIFICATION", false));
        // Reopening a section leaves the session not initialized and finishes the modification
        // screen.
        assertFalse(ReportSession.getInstance().isInitialized());
        assertTrue(modification.isFinishing());
    }

    @Test
    public void validationSendsEachPhoneToItsOwnSideSignature() throws Exception {
        ReportStart.start(3);
        ReportSession.getInstance().setOwnSide("B");
        SummaryValidationActivityWithListener validation = Robolectric.buildActivity(SummaryValidationActivityWithListener.class).setup().get();
        // In this setup the validation condition text is GONE.
        assertEquals(View.GONE, validation.findViewById(R.id.tv_summary_validation_condition).getVisibility());
        validation.findViewById(R.id.bt_bottom_navigation_next).performClick();
        // This phone was set to side B, so the signature screen gets 2000.
        assertEquals(2000, next(validation, MakeSignatureActivityWithListener.class).getIntExtra("vehicle", 0));

        // With driver mode 1 set on the session, a new validation screen passes 1000 instead, even
        // though the own side is still B.
        ReportSession.getInstance().setDriverMode(1);
        validation = Robolectric.buildActivity(SummaryValidationActivityWithListener.class).setup().get();
        validation.findViewById(R.id.bt_bottom_navigation_next).performClick();
        assertEquals(1000, next(validation, MakeSignatureActivityWithListener.class).getIntExtra("vehicle", 0));
    }
}
