/*
 * Checks the HTML report the generator writes from a filled-in ReportSession. Each test resets the
 * shared singleton and sets fields on side A or B and on the form data. It then builds a
 * ConstatHtmlGenerator on the Robolectric application and reads back the file at
 * getConstatFilePath(). The assertions cover HTML escaping, filled placeholders, the checked
 * circumstance row, the single visible impact marker and the images copied into the files
 * directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConstatHtmlGeneratorTest {

    @Test
    public void fillsTemplateFromReport() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReportSession session = ReportSession.getInstance();
        // ReportSession is a process-wide singleton, so resetState must come first or fields set
        // by another test would leak into this page.
        session.resetState();
        session.setDriverMode(2);
        VehicleInfo a = session.getSideA();
        a.setContractNumber("C-123");
        a.setLastName("Dupont & <Fils>");
        a.setImpactCode(8);
        a.setComment("Aile avant");
        a.setDamageDescription("Feu orange");
        session.getFormData().setPlace("1 rue de la Paix");
        session.getFormData().getWitnesses().add(new WitnessInfo("Martin", "Paul", null, null, null, "0600000000", null));
        session.getFormData().getCaseChecks().putChecked("3", true);

        ConstatHtmlGenerator generator = new ConstatHtmlGenerator(context);
        generator.copyAssetsToFiles();
        String html = new String(Files.readAllBytes(new File(generator.getConstatFilePath()).toPath()), "UTF-8");

        // Only the impact table ids keep their name; every other placeholder is filled or blanked.
        assertFalse(html.replaceAll("___IMPACT_[AB]", "").matches("(?s).*__[A-Z].*"));
        assertTrue(html.contains("Dupont &amp; &lt;Fils&gt;"));
        assertTrue(html.contains("C-123") && html.contains("Martin Paul, 0600000000"));
        assertTrue(html.contains("Dégâts apparents</b><br>Aile avant</p>")
                && html.contains("Observations</b><br>Feu orange</p>"));
        assertTrue(html.contains("<td class=\"x\">X</td><td>3. prenait un stationnement"));
        // Impact code 8 on a car is the rear centre marker of side A, and only that one shows.
        assertFalse(html.contains("vA_7b"));
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
        // the exact count of occurrences, even when the last one ends the page.
        assertEquals(1, html.split("visibility:visible;", -1).length - 1);
        // Besides the page, copyAssetsToFiles leaves default_sign_in.png and drawing.png in the
        // files directory.
        assertTrue(new File(context.getFilesDir(), "default_sign_in.png").exists()
                && new File(context.getFilesDir(), "drawing.png").exists());
    }

    @Test
    public void driverWithOnlyAPhoneOrOnlyAnEmailLeavesNoPlaceholder() throws Exception {
        ReportSession session = ReportSession.getInstance();
        session.resetState();
        session.setDriverMode(2);
        session.getSideA().setContractNumber("C-1");
        session.getSideA().setPhone("0611111111");
        session.getSideB().setContractNumber("C-2");
        session.getSideB().setEmail("b@exemple.fr");

        ConstatHtmlGenerator generator = new ConstatHtmlGenerator(RuntimeEnvironment.getApplication());
        // The page is read here without any copyAssetsToFiles call, so producing the file does not
        // depend on that step.
        String html = new String(Files.readAllBytes(new File(generator.getConstatFilePath()).toPath()), "UTF-8");
        assertFalse(html.contains("___DRIVER_"));
        assertTrue(html.contains("0611111111") && html.contains("b@exemple.fr"));
    }
}
