/*
 * Calls the app's network layer against a local backend started once per class. Some tests call
 * WebService directly; others go through ReportSyncManager, whose answers arrive on the main
 * looper as calls on the Recorder. until runs that looper and waits for a named callback or a
 * condition. Session, sync manager and API are singletons, so newReport resets them before each
 * test. Two-phone cases are played on one device by switching the own side and calling sync.reset
 * between the two phones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;
import com.landevia.econstat.ws.beans.MediaType;
import com.landevia.econstat.ws.beans.PerformPairing;
import com.landevia.econstat.ws.beans.Version;
import com.landevia.econstat.ws.beans.requests.AssureursPost;
import com.landevia.econstat.ws.beans.requests.ConfigurationPost;
import com.landevia.econstat.ws.beans.requests.FinalizeReportPost;
import com.landevia.econstat.ws.beans.requests.GetMediaPost;
import com.landevia.econstat.ws.beans.requests.PerformPairingPost;
import com.landevia.econstat.ws.beans.requests.SendEndStepPost;
import com.landevia.econstat.ws.beans.requests.VersionPost;
import com.landevia.econstat.ws.beans.requests.WaitEndStepPost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/** The app's calls, through ApiClientProvider and ReportSyncManager, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * These fields hold the shared singletons, so state left by one test stays unless newReport
     * clears it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ReportSession session = ReportSession.getInstance();
    private final ReportSyncManager sync = ReportSyncManager.getInstance();
    private final WebService api = ApiClientProvider.getApi();
    /**
     * Each test gets a new Recorder, so names seen in one test never satisfy another test's until.
     */
    private final Recorder calls = new Recorder();

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend starts once for the whole class; every test shares its cases.
        BackendServer.local();
    }

    @Before
    public void newReport() {
        InputValidator.setAppVersion("1.0.0"); // the app version that the requests carry
        session.setAppContext(app);
        // Clears the report, so each test starts without a case number or stored sides.
        session.reset();
        sync.setContext(app);
    }

    @Test
    public void startUpCallsGiveVersionInsurersSettingAndConnectivity() throws Exception {
        // An older version, "0.9.1", is answered as not up to date and as a mandatory update.
        // Sending the server's own last version is answered as up to date.
        Version old = api.getVersion(new VersionPost("0.9.1", ApiClientProvider.getPlatform())).execute().body();
        assertFalse(old.isUpToDate());
        assertTrue(old.isUpdateMandatory());
        assertTrue(api.getVersion(new VersionPost(old.getLastVersion(), "android")).execute().body().isUpToDate());
        assertEquals("ASS01", api.getInsurers(new AssureursPost()).execute().body().getData().get(0).getIdentifiant());
        assertEquals("true", api.getConfiguration(new ConfigurationPost("isQRCodeEnabled")).execute().body().getData());

        // The connectivity check answers through the callback, so the test waits for onSuccess.
        sync.checkInternetConnection(calls);
        until("onSuccess");
    }

    @Test
    public void onePhoneGetsACaseNumber() throws Exception {
        newCase();
        // The case number is only checked to be non-empty letters and digits.
        assertTrue(session.getReportIdentifier().matches("[A-Za-z0-9]+"));
    }

    /**
     * Phone B sends its driver bloc and signature, then phone A syncs and must get back B's name,
     * signature mode, path and picture.
     */
    @Test
    public void syncBringsBackTheOtherSidesBlocsAndSignature() throws Exception {
        newCase();
        session.setOwnSide("B");
        session.getSideB().setLastName("Martin");
        session.getSideB().setSignatureMode(1);
        session.getSideB().setSignaturePath("_sign_B_1.jpg");
        // The picture has to exist on disk before the upload, and it is deleted afterwards, so
        // only the sync can bring it back.
        File signature = write(session.getSideB().getSignaturePath(), new byte[] {1, 2, 3});
        sync.sendDriverBloc(2000);
        sync.sendSignaturePicture(2000);
        until(() -> sync.isPictureUploaded(signature.getName()));
        signature.delete();

        // Phone A: its own blocs only, then a sync.
        sync.reset();
        session.getSideB().setLastName(null);
        session.getSideB().setSignatureMode(0);
        session.getSideB().setSignaturePath(null);
        session.setOwnSide("A");
        session.getSideA().setLastName("Durand");
        sync.sendDriverBloc(1000);
        sync.syncBlocsWithCallback(calls);
        until("onSynced");

        assertEquals("Martin", session.getSideB().getLastName());
        assertEquals("Durand", session.getSideA().getLastName());
        assertEquals(1, session.getSideB().getSignatureMode());
        assertEquals(signature.getName(), session.getSideB().getSignaturePath());
        // The sync wrote the downloaded picture back under the same name, with the same three
        // bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(signature.toPath()));
    }

    @Test
    public void aSignatureWhosePictureCannotBeFetchedStillEndsTheSync() throws Exception {
        // No picture file is written here, so only the signature bloc reaches the server.
        newCase();
        // Phone B signed, but its picture is gone from the disk: only the bloc reaches the server.
        session.setOwnSide("B");
        session.getSideB().setSignatureMode(1);
        session.getSideB().setSignaturePath("_sign_B_1.jpg");
        sync.sendSignaturePicture(2000);

        // Phone A: the server has no picture of B's signature to give (404).
        sync.reset();
        session.getSideB().setSignatureMode(0);
        session.setOwnSide("A");
        sync.syncBlocsWithCallback(calls);
        until("onSynced");
        // The signature mode still arrives from the bloc, even though fetching the picture fails.
        assertEquals(1, session.getSideB().getSignatureMode());
    }

    @Test
    public void pictureIsReadBackAsMediaThenDeleted() throws Exception {
        newCase();
        // The photo path is the report identifier plus "_choc_A_1.jpg", the same name the impact
        // screen gives side A's first photo.
        session.getSideA().setVehiclePhotoPath(session.getReportIdentifier() + "_choc_A_1.jpg");
        write(session.getSideA().getVehiclePhotoPath(), new byte[] {4, 5});
        sync.sendImpactPicture(1000, 1);
        sync.flushPendingPictures();
        // After the first flush nothing is pending; the upload itself is awaited through
        // isPictureUploaded.
        assertTrue(sync.noPendingPictures());
        sync.flushPendingPictures();
        until(() -> sync.isPictureUploaded(session.getSideA().getVehiclePhotoPath()));
        // The media is looked up by type POINT_CHOC and side A, with no file name.
        GetMediaPost media = new GetMediaPost(MediaType.POINT_CHOC, null, "A");
        assertArrayEquals(new byte[] {4, 5}, api.getMedia(media).execute().body().bytes());

        sync.deletePictureForVehicle(1000, session.getSideA().getVehiclePhotoPath());
        // After the delete, the sync manager no longer counts the picture as uploaded, and the
        // server answers 404 for it.
        until(() -> !sync.isPictureUploaded(session.getSideA().getVehiclePhotoPath()));
        assertEquals(404, api.getMedia(media).execute().code());
    }

    @Test
    public void twoPhonesPairAndWaitForEachOthersEndOfStep() throws Exception {
        // Two numbers are asked for, one for each phone, and sorted so both pairing calls pass
        // them in the same order.
        List<String> codes = new ArrayList<>();
        Callbacks.MessageListener code = new Recorder() {
            @Override
            public void onMessage(String number) {
                codes.add(number);
            }
        };
        sync.requestUniqueNumber(code);
        sync.requestUniqueNumber(code);
        until(() -> codes.size() == 2);
        Collections.sort(codes);

        // The other phone pairs as side B through the API directly. This device then pairs with
        // the same two codes and must join the same case as side A.
        PerformPairing other = api.performPairing(new PerformPairingPost("B", codes.get(0), codes.get(1))).execute().body();
        sync.performPairing(codes.get(0), codes.get(1), calls);
        until(() -> other.getData().equals(session.getPairingIdentifier()));
        assertEquals(other.getReportIdentifier(), session.getReportIdentifier());
        assertEquals("A", session.getOwnSide());

        // B's end of the pairing step is what makes this device's listener get onStart; after
        // that, B's own wait for the step answers 200.
        assertEquals(200, api.sendEndStep(new SendEndStepPost("B", FormStep.JUMELAGE)).execute().body().getStatus());
        until("onStart");
        assertEquals(200, api.waitEndStep(new WaitEndStepPost("B", FormStep.JUMELAGE)).execute().body().getStatus());
    }

    /**
     * A throwaway server takes the place of the backend for one test, so the error paths can be
     * reached.
     */
    @Test
    public void aRefusedNumberOrAnEmptyAnswerIsReported() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", x -> {
            // The number is refused (status 500); the case number and the sync come as empty answers.
            byte[] refused = "{\"status\":500}".getBytes();
            boolean number = x.getRequestURI().getPath().endsWith("getUniqueNumber");
            x.getResponseHeaders().set("Content-Type", "application/json");
            // getUniqueNumber gets status 200 with a body whose status is 500. Every other call
            // gets 204, and the length -1 tells HttpServer there is no body.
            x.sendResponseHeaders(number ? 200 : 204, number ? refused.length : -1);
            if (number) x.getResponseBody().write(refused);
            x.close();
        });
        refusing.start();
        // The sync manager's api field is static, so it is read and set with a null target.
        Field api = ReportSyncManager.class.getDeclaredField("api");
        api.setAccessible(true);
        Object backend = api.get(null);
        // The client points at the port the refusing server got from the system, since port 0 let
        // it choose.
        api.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/")
                .addConverterFactory(JacksonConverterFactory.create()).build().create(WebService.class));
        try {
            sync.requestUniqueNumber(calls);
            until("onError");
            sync.requestReportIdentifier(calls);
            until("onReject");
            sync.syncBlocsWithCallback(calls);
            until("onSyncFailed");
        } finally {
            // Restoring the real client in finally keeps a failed assertion from leaving every
            // later test on the refusing server.
            api.set(null, backend);
            refusing.stop(0);
        }
    }

    @Test
    public void cancelByTheOtherPhoneEndsWaitAndSync() throws Exception {
        newCase();
        session.setOwnSide("A");
        // This device ends the insurance step and waits for the other phone. Finalizing the report
        // as ANNULE from the other side ends that wait with onFinish.
        sync.sendEndStep(FormStep.ASSURANCE, calls, true);
        api.finalizeReport(new FinalizeReportPost(ReportType.BI_SMARTPHONE, SignatureStatus.ANNULE)).execute();
        until("onFinish");

        // Once the report is cancelled, a sync reports onReportCancelled instead of onSynced.
        sync.syncBlocsWithCallback(calls);
        until("onReportCancelled");
    }

    private void newCase() throws InterruptedException {
        // A case number is needed before blocs or pictures can be sent, so most tests start here.
        sync.requestReportIdentifier(calls);
        until("onAccept");
    }

    private File write(String name, byte[] bytes) throws Exception {
        // The path is plain string concatenation, so getFolderPath must carry its own separators.
        File file = new File(app.getFilesDir().getAbsolutePath() + session.getFolderPath() + name);
        // Creates the report folder, which may not exist yet in a fresh files directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void until(String call) throws InterruptedException {
        until(() -> calls.names.contains(call));
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds (10 s at most). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s limit. Idling after each sleep delivers answers that
        // the network threads posted meanwhile.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Notes the name of each callback the app makes. */
    private static class Recorder implements Callbacks.ResultListener, Callbacks.MessageListener,
            Callbacks.ExtendedProgressListener, Callbacks.SyncListener, ReportSyncManager.NetworkCheckCallback {
        /**
         * Callbacks add names while until reads them on the test thread, so the list is
         * synchronized.
         */
        final List<String> names = Collections.synchronizedList(new ArrayList<>());

        public void onAccept() { names.add("onAccept"); }
        public void onReject() { names.add("onReject"); }
        public void onCancel() { names.add("onCancel"); }
        public void onMessage(String message) { names.add("onMessage"); }
        public void onError() { names.add("onError"); }
        public void onProgressStep(int step) { names.add("onProgressStep"); }
        public void onStart() { names.add("onStart"); }
        public void onStepError(int code) { names.add("onStepError"); }
        public void onFinish() { names.add("onFinish"); }
        public void onHttpError(int code) { names.add("onHttpError"); }
        public void onSynced() { names.add("onSynced"); }
        public void onSyncFailed() { names.add("onSyncFailed"); }
        public void onReportCancelled() { names.add("onReportCancelled"); }
        public void onSuccess() { names.add("onSuccess"); }
        public void onFailure() { names.add("onFailure"); }
    }
}
