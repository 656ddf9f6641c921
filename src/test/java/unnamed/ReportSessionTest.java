package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.auto.econstat.api.beans.Temoin;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportSessionTest {

    private final ReportSession session = ReportSession.getInstance();

    @Test
    public void newReportHasTwoLabelledSidesAndTheCurrentVehicleTakesOne() {
        session.resetState();
        assertTrue(session.isReady());
        assertSame(session.getSideA(), session.getSide(1000));
        assertSame(session.getSideB(), session.getSide(2000));

        VehicleInfo current = new VehicleInfo("A");
        current.setBrand("AB-123-CD");
        session.setCurrent(current);
        session.copyCurrentToSideB();
        assertEquals("B", session.getSideB().getLicensePlate());
        assertEquals("AB-123-CD", session.getSideB().getBrand());
        assertNull(session.getSideA().getBrand());
    }

    @Test
    public void insurerIsFoundByIdOrLabelIgnoringCase() {
        Assureur insurer = new Assureur();
        insurer.setIdentifiant("MAIF");
        insurer.setLibelle(" Maif Assurances ");
        session.setInsurers(Collections.singletonList(insurer));
        assertSame(insurer, session.findInsurerById("maif"));
        assertSame(insurer, session.findInsurerByLabel("MAIF ASSURANCES"));
        assertNull(session.findInsurerById("other"));
    }

    @Test
    public void formGivesEachSideItsCheckedCasesAndWitnessBeans() {
        AccidentForm form = new AccidentForm();
        form.getCaseChecks().putChecked("17a", true);
        form.getCaseChecks().putChecked("3", false);
        form.getCaseChecks().putCheckedOther("8", true);
        assertEquals(Collections.singletonList(AccidentCircumstance.PAS_OBERSVE_PRIORITE_17A),
                form.getCaseChecks().getCaseCodes(1000));
        assertEquals(Collections.singletonList(AccidentCircumstance.HEURTAIT_ARRIERE_8),
                form.getCaseChecks().getCaseCodes(2000));
        assertTrue(form.getCaseChecks().hasCheckedCase());

        form.getWitnesses().add(new WitnessInfo("Doe", "Jo", "1 rue X", "75001", "Paris", "06 12 34 56 78", "j@d.fr"));
        Temoin temoin = form.toWitnessBeans().get(0);
        assertEquals("0612345678", temoin.getTelephone());
        assertEquals("75001", temoin.getAdresse().getCodePostal());
        assertFalse(form.hasOtherWitness(form.getWitnesses().get(0), 0));
    }
}
