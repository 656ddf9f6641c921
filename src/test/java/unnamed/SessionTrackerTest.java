/*
 * Tests the analytics calls SessionTracker makes against a local HTTP server whose
 * AnalyticsHandler records each JSON body it receives. The server URL reaches the tracker through
 * the econstat.analyticsUrl system property. AppConfig.analyticsChecked and analyticsEnabled hold
 * whether the server has answered and whether analytics is on. Each test calls reset first, then
 * polls with await, because calls leave on other threads and main-looper tasks; calls(n) returns
 * the recorded call names in arrival order.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.landevia.econstat.activity.home.ActivityHome;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.AnalyticsHandler;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    private AnalyticsHandler analytics;
    private final Activity screen = Robolectric.buildActivity(Activity.class).get();
    private final SessionTracker tracker = SessionTracker.getInstance();
    private HttpServer server;
    private String url;

    private void startServer(boolean enabled) throws Exception {
        analytics = new AnalyticsHandler(enabled);
        // Port 0 makes the system pick a free port, read back from getAddress, so the tests never
        // clash on a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", analytics);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("econstat.analyticsUrl", url);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("econstat.analyticsUrl");
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about 10 seconds, idling the main looper every
        // round so that posted tasks run; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> calls(int count) throws InterruptedException {
        await(() -> analytics.received.size() >= count);
        List<String> calls = new ArrayList<>();
        for (JsonObject body : analytics.received)
            calls.add(body.get("call").getAsString());
        return calls;
    }

    private void reset(boolean enabled) throws Exception {
        // Ends what an earlier test may have left running or kept, with analytics off so nothing goes out.
        AppConfig.analyticsChecked = true;
        AppConfig.analyticsEnabled = false;
        tracker.endSession();
        // Drains what earlier tests left in the pending queue, so counts start at zero.
        while (new PendingEvents().poll() != null) {
        }
        startServer(enabled);
        // Cleared only once the new server is running, so the next init checks with this server
        // again.
        AppConfig.analyticsChecked = false;
    }

    private void begin(boolean enabled) throws Exception {
        reset(enabled);
        tracker.init(screen, "eConstat", "key");
        await(() -> AppConfig.analyticsChecked);
    }

    @Test
    public void homeBeginsTheSessionAndItsScreenReachesTheServer() throws Exception {
        reset(true);
        BackendServer.local();
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        await(() -> AppConfig.analyticsChecked);
        home.pause().stop();
        // A 200 ms pause between the stop and endSession; the duration check below shows this gap
        // is not counted.
        Thread.sleep(200);
        tracker.endSession();

        // Begin and start came before the server said analytics is on: kept, then sent one per stop.
        assertEquals(asList("BeginSession", "UpdateSession", "StopActivity", "StartActivity", "EndSession"), calls(5));
        assertEquals("eConstat", analytics.received.get(0).getAsJsonObject("sessionContext").get("appName").getAsString());
        assertEquals("ActivityHome", analytics.received.get(2).get("activityName").getAsString());
        assertEquals("1", analytics.received.get(4).get("sessionId").getAsString());
        // The wait after the screen stopped is not session time.
        assertEquals(analytics.received.get(1).get("duration"), analytics.received.get(4).get("duration"));
    }

    @Test
    public void analyticsOffSendsNothing() throws Exception {
        begin(false);
        tracker.onActivityStart(screen);
        tracker.onActivityStop(screen);
        tracker.endSession();

        Thread.sleep(300);
        assertTrue(analytics.received.isEmpty());
        // With analytics off, nothing is queued either.
        assertEquals(0, new PendingEvents().size());
    }

    @Test
    public void failedCallIsKeptAndSentLater() throws Exception {
        begin(true);
        tracker.onActivityStart(screen);
        tracker.onActivityStop(screen);
        calls(4);
        // Nothing listens on port 1 of the loopback, so EndSession fails, and the await below
        // requires it to land in the pending queue.
        System.setProperty("econstat.analyticsUrl", "http://127.0.0.1:1");
        tracker.endSession();
        await(() -> new PendingEvents().size() == 1);

        System.setProperty("econstat.analyticsUrl", url);
        tracker.onActivityStart(screen);
        tracker.onActivityStop(screen);
        tracker.endSession();

        // The kept EndSession is resent after the new BeginSession and StartActivity, so it
        // arrives seventh (index 6) and carries the first session's id, 1.
        assertEquals(asList("BeginSession", "StartActivity", "UpdateSession", "StopActivity",
                "BeginSession", "StartActivity", "EndSession", "UpdateSession", "StopActivity", "EndSession"), calls(10));
        assertEquals("1", analytics.received.get(6).get("sessionId").getAsString());
    }
}
