package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/** Only the platform geocoder's part: the web fallback calls a fixed outside host and is not run here. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeUtilTest {

    @Test
    public void reverseGeocodingTakesThePlatformsFirstAddressAndAnEmptyAnswerGivesNone() {
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.FRANCE);
        Address place = new Address(Locale.FRANCE);
        place.setLocality("Paris");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        assertSame(place, GeocodeUtil.reverseGeocodeAddress(geocoder, 48.85, 2.35, "key"));

        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        assertNull(GeocodeUtil.reverseGeocodeAddress(geocoder, 48.85, 2.35, "key"));
    }
}
