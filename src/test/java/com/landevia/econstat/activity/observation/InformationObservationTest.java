/*
 * Tests the observation screen, where each side types free text and next either starts the
 * following screen or marks the field in error. The observe helper builds one screen per call from
 * the 'vehicle' extra, types the text and presses next. The first test runs A and then B on one
 * phone and reads the blocks ReportStart recorded. The second test plays the other phone by
 * posting B's block and end of step to ReportStart before A types, so A's screen can move on to
 * the summary.
 */
package com.landevia.econstat.activity.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ReportStart;
import com.landevia.econstat.activity.summary.HomeSummaryActivityWithListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class InformationObservationTest {

    private static InformationObservationActivityWithListener observe(int vehicle, String text) {
        InformationObservationActivityWithListener screen = Robolectric.buildActivity(InformationObservationActivityWithListener.class,
                new Intent().putExtra("vehicle", vehicle)).setup().get();
        ((EditText) screen.findViewById(R.id.et_information_observation_input)).setText(text);
        screen.findViewById(R.id.bt_bottom_navigation_next).performClick();
        return screen;
    }

    @Test
    public void observationsOfAThenBAreSentAndTooLongTextIsRefused() throws Exception {
        ReportStart.start(2);
        InformationObservationActivityWithListener a = observe(1000, "Feu vert pour moi");
        // Side A's screen opens the observation screen for 2000, the one whose text lands in side
        // B, rather than the summary.
        assertEquals(2000, shadowOf(a).getNextStartedActivity().getIntExtra("vehicle", 0));

        // A 241-character text is refused: the field gets an error, side B's damage description
        // stays null, and no screen is started.
        InformationObservationActivityWithListener tooLong = observe(2000, "x".repeat(241));
        assertNotNull(((EditText) tooLong.findViewById(R.id.et_information_observation_input)).getError());
        assertNull(ReportSession.getInstance().getSideB().getDamageDescription());
        assertNull(shadowOf(tooLong).getNextStartedActivity());

        InformationObservationActivityWithListener b = observe(2000, "Je freinais");
        // Only after B does the summary open, and the opening is polled through AppStart.await.
        assertTrue(AppStart.await(() -> shadowOf(b).peekNextStartedActivity() != null));
        assertEquals(HomeSummaryActivityWithListener.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppStart.await(() -> ReportStart.bloc("OBSERVATION", "B") != null));
        // Both texts end up in the 'commentaire' field of their side's OBSERVATION block.
        assertEquals("Feu vert pour moi", ReportStart.bloc("OBSERVATION", "A").path("commentaire").asText());
        assertEquals("Je freinais", ReportStart.bloc("OBSERVATION", "B").path("commentaire").asText());
    }

    @Test
    public void onTwoPhonesEachWaitsForTheOtherAndGetsItsObservation() throws Exception {
        ReportStart.start(3);
        // This phone is set to side A, so only A is typed here and B's data comes from the posts
        // below.
        ReportSession.getInstance().setOwnSide("A");
        // The other phone, side B: its observation written and the step ended.
        ReportStart.post("bloc/writeBloc", ",\"vehicule\":\"B\",\"blocObservations\":{\"commentaire\":\"Il pleuvait\",\"version\":{\"data\":1}}");
        // Both posts happen before A's screen is built, so B's end of step is already recorded
        // when A presses next.
        ReportStart.post("sync/sendEndStep", ",\"vehicule\":\"B\",\"etape\":\"OBSERVATIONS\"");

        InformationObservationActivityWithListener a = observe(1000, "Feu vert pour moi");
        assertTrue(AppStart.await(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(HomeSummaryActivityWithListener.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The text posted for B is placed in side B of the session as its damage description.
        assertEquals("Il pleuvait", ReportSession.getInstance().getSideB().getDamageDescription());
        assertEquals("Feu vert pour moi", ReportStart.bloc("OBSERVATION", "A").path("commentaire").asText());
    }
}
