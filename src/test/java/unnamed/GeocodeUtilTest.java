/*
 * Tests both lookup paths of GeocodeUtil. The platform path goes through an android Geocoder whose
 * Robolectric shadow is fed fixed results. The web path goes through an Apache HttpClient whose
 * execute is replaced by a shadow that returns one canned JSON answer. The web test checks that
 * accented characters survive decoding into Address fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The web fallback calls a fixed outside host: its client is shadowed here to answer as that host would. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeUtilTest {

    @Test
    public void reverseGeocodingTakesThePlatformsFirstAddressAndAnEmptyAnswerGivesNone() {
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.FRANCE);
        Address place = new Address(Locale.FRANCE);
        place.setLocality("Paris");
        // setFromLocation fixes what the geocoder returns for any coordinates, so the call yields
        // that same Address object (assertSame) and, after an empty list, null.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        assertSame(place, GeocodeUtil.reverseGeocodeAddress(geocoder, 48.85, 2.35, "key"));

        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        assertNull(GeocodeUtil.reverseGeocodeAddress(geocoder, 48.85, 2.35, "key"));
    }

    /** Answers every request with one result in UTF-8, as the web service does. */
    @Implements(CloseableHttpClient.class)
    public static class ShadowWebClient {
        /**
         * One section with four labelled items. The reverse test expects only "2 Rue de l'Église"
         * as the address line, while the forward test expects the whole title.
         */
        static final String ANSWER = "{\"name\":\"OK\",\"sections\":[{\"title\":\"2 Rue de l'Église, 91000 Évry\","
                + "\"items\":[{\"label\":\"2\",\"options\":[\"street_number\"]},"
                + "{\"label\":\"Rue de l'Église\",\"options\":[\"route\"]},"
                + "{\"label\":\"Évry\",\"options\":[\"locality\"]},{\"label\":\"91000\",\"options\":[\"postal_code\"]}]}]}";

        @Implementation
        protected CloseableHttpResponse execute(HttpUriRequest request) {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            // ContentType.APPLICATION_JSON carries the UTF-8 charset, so the accented text goes
            // out as UTF-8 bytes; the checks fail if the code under test decodes them with another
            // charset.
            response.setEntity(new StringEntity(ANSWER, ContentType.APPLICATION_JSON));
            // BasicHttpResponse does not implement CloseableHttpResponse, so a dynamic proxy
            // forwards every call to it and turns close into a no-op that returns null.
            return (CloseableHttpResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CloseableHttpResponse.class},
                    (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(response, args));
        }
    }

    @Test
    @Config(shadows = ShadowWebClient.class, instrumentedPackages = "org.apache.http.impl.client")
    public void webLookupsKeepAccentedNames() throws Exception {
        List<Address> found = GeocodeUtil.reverseGeocodeWeb(48.63, 2.44, "key");
        assertEquals("Évry", found.get(0).getLocality());
        assertEquals("2 Rue de l'Église", found.get(0).getAddressLine(0));

        found = GeocodeUtil.geocodeLocationWeb("Évry", "key");
        assertEquals("Évry", found.get(0).getLocality());
        assertEquals("2 Rue de l'Église, 91000 Évry", found.get(0).getAddressLine(0));
    }
}
