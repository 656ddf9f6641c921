/*
 * Tests for the home screen: what it shows at launch, how it loads the insurer list, how it
 * answers a start from an insurer app's callback link, and how it ends its loading when the
 * backend fails or cannot be reached. Most checks wait on ReportSession through AppStart.await,
 * because the insurer list and the other calls arrive asynchronously. pointAt and callsAnswered
 * let one test switch the server address and then know that every call made so far has been
 * answered. The last test must put back the original address and validation flag, since both are
 * process-wide.
 */
package com.landevia.econstat.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.ws.beans.Configuration;
import com.landevia.econstat.ws.beans.requests.ConfigurationPost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientProvider;
import unnamed.InputValidator;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    @Test
    public void startShowsHomeWithItsButtonsVersionAndTheBackendsInsurers() throws Exception {
        // Clearing the list first makes the await below see a fresh load from this launch, not one
        // left by an earlier test.
        ReportSession.getInstance().setInsurers(null);
        Activity home = AppStart.launch();

        assertTrue(home instanceof ActivityHome);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_home_make_constat).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_home_demonstrate).getVisibility());
        assertEquals("v1.0.0", ((TextView) home.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getInsurers() != null));
        List<String> expected = new ArrayList<>();
        // The expected identifiers are read in order from the backend's own data file, so the
        // check covers both content and order of the loaded list.
        for (JsonElement insurer : JsonParser.parseReader(new FileReader("stubs/backend/backend.json"))
                .getAsJsonObject().getAsJsonArray("insurers"))
            expected.add(insurer.getAsJsonObject().get("identifiant").getAsString());
        List<String> loaded = new ArrayList<>();
        for (Assureur insurer : ReportSession.getInstance().getInsurers())
            loaded.add(insurer.getIdentifiant());
        assertEquals(expected, loaded);
        assertEquals("1.0.0", InputValidator.appVersion); // the version every later request carries
    }

    /**
     * Opens home through the x-callback link an insurer app would send, with URL-encoded success
     * and error URLs plus the given query. It returns only after insurers have loaded, when the
     * prefill or the error answer can be checked.
     */
    private Activity startFromInsurerApp(String query) throws Exception {
        AppStart.host();
        ReportSession.getInstance().setInsurers(null);
        Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("econstat://x-callback-url/saisieConstat?"
                + "x-source=insurer&x-success=insurer%3A%2F%2Fok&x-error=insurer%3A%2F%2Fko&" + query));
        Activity home = Robolectric.buildActivity(ActivityHome.class, request).setup().get();
        assertTrue(AppStart.await(() -> ReportSession.getInstance().getInsurers() != null));
        return home;
    }

    @Test
    public void insurerAppStartPrefillsTheVehicleAndUnknownInsurerIsAnsweredWithAnError() throws Exception {
        startFromInsurerApp("identifiantAssureur=ASS02&immatriculation=AB-123-CD&numeroContrat=C-42");
        // A known insurer (ASS02) gives a saved session whose current vehicle carries the insurer,
        // plate and contract from the link.
        assertTrue(ReportSession.getInstance().isSaved());
        assertEquals("ASS02", ReportSession.getInstance().getCurrent().getInsurer().getIdentifiant());
        assertEquals("AB-123-CD", ReportSession.getInstance().getCurrent().getNumberPlate());
        assertEquals("C-42", ReportSession.getInstance().getCurrent().getContractNumber());

        Activity home = startFromInsurerApp("identifiantAssureur=NONE&immatriculation=AB-123-CD");
        Uri answer = shadowOf(home).getNextStartedActivity().getData();
        // An unknown insurer is answered by opening the x-error URL with econstat as source and
        // ASSUREUR_INCONNU as code. The errorMessage part is cut off so that only the code is
        // compared, and home then finishes.
        assertEquals("insurer://ko?x-source=econstat&errorCode=ASSUREUR_INCONNU", answer.toString().replaceAll("&errorMessage=.*", ""));
        assertTrue(home.isFinishing());
    }

    /** Points the app's calls at another server address. */
    private static void pointAt(String url) throws Exception {
        // The property and the static api field change together; setting the field to null means
        // the provider no longer holds the client built for the previous address.
        System.setProperty("econstat.serverUrl", url);
        Field api = ApiClientProvider.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
    }

    /** Runs the main thread until the app's calls made so far are answered (they go one at a time). */
    static void callsAnswered() throws Exception {
        // A one-element array is used because the anonymous callback can only write through an
        // effectively final reference.
        boolean[] answered = {false};
        // Success and failure both set the flag, so this also returns when the server errors or
        // refuses the connection.
        ApiClientProvider.getApi().getConfiguration(new ConfigurationPost("isQRCodeEnabled")).enqueue(new Callback<Configuration>() {
            public void onResponse(Call<Configuration> call, Response<Configuration> response) {
                answered[0] = true;
            }

            public void onFailure(Call<Configuration> call, Throwable t) {
                answered[0] = true;
            }
        });
        assertTrue(AppStart.await(() -> answered[0]));
    }

    @Test
    public void anInsurerErrorOrARefusedVersionCallEndsTheLoading() throws Exception {
        AppStart.host();
        // The sync manager is created before the address changes.
        ReportSyncManager.getInstance();
        String backend = System.getProperty("econstat.serverUrl");
        // Port 0 lets the system pick a free port. Every path is answered 500 with a length of -1,
        // meaning no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", x -> {
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        failing.start();
        int closedPort;
        // The socket takes a free port and is closed at once, leaving a port nothing listens on,
        // so connections there are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            // The insurer call answered with an error status and no body.
            pointAt("http://127.0.0.1:" + failing.getAddress().getPort() + "/rest");
            // The session is marked validated for this scenario and reset in the finally block.
            ReportSession.getInstance().setValidated(true);
            ReportSession.getInstance().setInsurers(null);
            AppStart.launch();
            callsAnswered();
            // The insurer list stays null after the 500, so an error answer leaves no partial list
            // behind.
            assertNull(ReportSession.getInstance().getInsurers());

            // Nothing listens: the version call a tap asks for again is refused, and the loader goes.
            pointAt("http://127.0.0.1:" + closedPort + "/rest");
            Activity home = AppStart.launch();
            callsAnswered();
            home.findViewById(R.id.bt_home_make_constat).performClick();
            // The tap shows the loader, which the refused version call must hide again; waiting
            // for GONE shows the failure path ends the loading.
            assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
            assertTrue(AppStart.await(() -> home.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        } finally {
            // Put back even on failure, because the address, the cached client and the validated
            // flag would otherwise leak into other tests.
            pointAt(backend);
            ReportSession.getInstance().setValidated(false);
            failing.stop(0);
        }
    }
}
