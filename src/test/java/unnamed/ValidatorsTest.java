/*
 * Plain unit tests for the field rules and ValidationGroup, run without Robolectric. Each rule is
 * built with null and 0 and called as validate(value, passiveMode). For the rules that require a
 * value, passive mode lets empty input pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {

    @Test
    public void formatRulesAcceptTheFormsTheyNameAndRejectOthers() throws ValidationException {
        FieldRule zip = new PostalCodeValidator(null, 0);
        assertTrue(zip.validate("75001", false));
        assertFalse(zip.validate("7500", false));
        // An empty zip code passes even outside passive mode, unlike the four-digit, plate and
        // required rules below.
        assertTrue(zip.validate("", false));

        FieldRule phone = new PhoneValidator(null, 0);
        assertTrue(phone.validate("0612345678", false));
        assertTrue(phone.validate("06 12 34 56 78", false));
        assertFalse(phone.validate("612345678", false));

        FieldRule plate = new LicensePlateValidator(null, 0);
        // Surrounding spaces are ignored, and both the dashed form and the digits-letters-digits
        // form pass.
        assertTrue(plate.validate(" AB-123-CD ", false));
        assertTrue(plate.validate("123 ABC 45", false));
        assertFalse(plate.validate("AB-12345-CD", false));
        assertFalse(plate.validate("  ", false));
        assertTrue(plate.validate("  ", true));
        assertEquals("AB-123-CD", PlateFormatter.formatPlate("ab123cd"));
        // Input too short to split comes back upper-cased, with no dashes added.
        assertEquals("A", PlateFormatter.formatPlate("a"));

        FieldRule name = new RequiredTextValidator(null, 0);
        assertTrue(name.validate("Jean-Éric", false));
        assertFalse(name.validate("a<b", false));
    }

    @Test
    public void lengthAndPresenceRules() throws ValidationException {
        FieldRule max = new MaxLengthValidator(null, 0);
        // 240 characters is the longest value accepted; 241 fails.
        assertTrue(max.validate(new String(new char[240]).replace('\0', 'x'), false));
        assertFalse(max.validate(new String(new char[241]).replace('\0', 'x'), false));

        FieldRule four = new FourDigitValidator(null, 0);
        assertTrue(four.validate("1234", false));
        assertFalse(four.validate("123", false));
        assertFalse(four.validate("", false));
        assertTrue(four.validate("", true));

        FieldRule required = new NonEmptyValidator(null, 0);
        assertFalse(required.validate("", false));
        assertTrue(required.validate("", true));

        // This rule fails when the value equals A and passes for anything else.
        FieldRule differs = new MatchValidator(null, "A", null, 0);
        assertFalse(differs.validate("A", false));
        assertTrue(differs.validate("B", false));
    }

    @Test
    public void groupRunsEveryValidatorAndFailsIfOneFails() {
        final int[] runs = {0};
        ValidationGroup group = new ValidationGroup();
        // An empty group passes.
        assertTrue(group.validate());
        for (final boolean result : new boolean[] {false, true}) {
            group.addValidator(new Validatable() {
                @Override
                public boolean validate(boolean pPassiveMode) {
                    runs[0]++;
                    return result && !pPassiveMode;
                }
            });
        }
        // Both validators run (runs reaches 2) even though one fails, so the group does not stop
        // at the first failure.
        assertFalse(group.validate());
        assertEquals(2, runs[0]);
    }
}
