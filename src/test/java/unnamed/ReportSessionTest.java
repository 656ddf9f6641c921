/*
 * Tests ReportSession, the singleton that holds the report in progress: its two sides and current
 * vehicle, the folder for its files, the insurer list, and the form with case checks and
 * witnesses. All tests share the one instance through the field. Only the tests that read side
 * data reset it; the others set just what they read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.auto.econstat.api.beans.Temoin;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportSessionTest {

    private final ReportSession session = ReportSession.getInstance();

    @Test
    public void newReportHasTwoLabelledSidesAndTheCurrentVehicleTakesOne() {
        session.resetState();
        assertTrue(session.isReady());
        // Side codes 1000 and 2000 select side A and side B; the same codes select each side's
        // cases in getCaseCodes below.
        assertSame(session.getSideA(), session.getSide(1000));
        assertSame(session.getSideB(), session.getSide(2000));

        VehicleInfo current = new VehicleInfo("A");
        current.setNumberPlate("AB-123-CD");
        session.setCurrent(current);
        // The copy is relabelled B although its source was made as A, and side A stays untouched.
        session.copyCurrentToSideB();
        assertEquals("B", session.getSideB().getSide());
        assertEquals("AB-123-CD", session.getSideB().getNumberPlate());
        assertNull(session.getSideA().getNumberPlate());

        session.setSketchDrawingBytes(null);
        assertNull(session.getSketchDrawingBytes());
    }

    @Test
    public void theCaseNumberRenamesTheReportsFolderWithinTheDataFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        session.setAppContext(app);
        // getFolderPath starts with a slash, so it is joined to the files directory path by plain
        // string concatenation.
        File folder = new File(app.getFilesDir() + session.getFolderPath());
        folder.mkdirs();
        Files.write(new File(folder, "temp_acci_C_1.jpg").toPath(), new byte[] {1});

        // Setting the case number renames the folder to /data/C42/ and swaps the temp prefix of
        // the files in it for the number, as the C42_acci_C_1.jpg check shows.
        session.setReportIdentifier("C42");
        assertEquals("/data/C42/", session.getFolderPath());
        assertTrue(new File(app.getFilesDir(), "data/C42/C42_acci_C_1.jpg").exists());
        // clearDataFolder empties data but keeps the directory itself, since list() on it returns
        // an empty array rather than null.
        session.clearDataFolder();
        assertEquals(0, new File(app.getFilesDir(), "data").list().length);
    }

    @Test
    public void insurerIsFoundByIdOrLabelIgnoringCase() {
        Assureur insurer = new Assureur();
        insurer.setIdentifiant("MAIF");
        insurer.setLibelle(" Maif Assurances ");
        session.setInsurers(Collections.singletonList(insurer));
        // Both lookups ignore case, and the label lookup also ignores the spaces around the stored
        // label.
        assertSame(insurer, session.findInsurerById("maif"));
        assertSame(insurer, session.findInsurerByLabel("MAIF ASSURANCES"));
        assertNull(session.findInsurerById("other"));
    }

    @Test
    public void formGivesEachSideItsCheckedCasesAndWitnessBeans() {
        AccidentForm form = new AccidentForm();
        form.getCaseChecks().putChecked("17a", true);
        form.getCaseChecks().putChecked("3", false);
        // putChecked records a case for side A and putCheckedOther for side B; case 3, set to
        // false, appears in neither list.
        form.getCaseChecks().putCheckedOther("8", true);
        assertEquals(Collections.singletonList(AccidentCircumstance.PAS_OBERSVE_PRIORITE_17A),
                form.getCaseChecks().getCaseCodes(1000));
        assertEquals(Collections.singletonList(AccidentCircumstance.HEURTAIT_ARRIERE_8),
                form.getCaseChecks().getCaseCodes(2000));
        assertTrue(form.getCaseChecks().hasCheckedCase());

        form.getWitnesses().add(new WitnessInfo("Doe", "Jo", "1 rue X", "75001", "Paris", "06 12 34 56 78", "j@d.fr"));
        Temoin temoin = form.toWitnessBeans().get(0);
        // Spaces in the phone number are stripped when the Temoin bean is built.
        assertEquals("0612345678", temoin.getTelephone());
        assertEquals("75001", temoin.getAdresse().getCodePostal());
        assertFalse(form.hasOtherWitness(form.getWitnesses().get(0), 0));
    }
}
