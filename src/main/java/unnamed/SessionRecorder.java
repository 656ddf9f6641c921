package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RetrofitError;

/**
 * The recorder behind SessionTracker: turns its calls into ApiClient requests, sent one at a time
 * on a background thread. Until the server has said whether analytics is on, calls are kept in
 * PendingEvents; once it is off, nothing is sent. A call that fails is kept too, and goes out again
 * through /BackUpWs when SessionTracker hands it to sendToWebService.
 */
public class SessionRecorder {

    interface Call {
        void send(ApiClient client);
    }

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final PendingEvents pending = new PendingEvents();
    private volatile String sessionId;
    private int sessionLength;

    public void setContext(Context context) {
        // Nothing to keep: the device details are read by DeviceInfo.
    }

    public void startSession() {
        sessionLength = 0;
        final BeginSessionData data = new BeginSessionData();
        data.setSessionContext(new SessionRequest(AppConfig.appName, AppConfig.appKey, AppConfig.udid, DeviceInfo.toJson()));
        send("BeginSession", data, client -> {
            sessionId = null;
            data.setSessionId(null);
            sessionId = client.beginSession(data).getSessionId();
        });
    }

    /** Reports the session's running total, to which duration is added. */
    public void updateSession(int duration) {
        sessionLength += duration;
        final UpdateSessionData data = new UpdateSessionData();
        data.setSessionKey(AppConfig.appKey);
        data.setDuration(sessionLength);
        send("UpdateSession", data, client -> client.updateSession(data));
    }

    public void endSession(int duration) {
        sessionLength += duration;
        final EndSessionData data = new EndSessionData();
        data.setSessionKey(AppConfig.appKey);
        data.setDuration(sessionLength);
        send("EndSession", data, client -> client.endSession(data));
    }

    public void startActivity(String activityName) {
        final StartActivityData data = new StartActivityData();
        data.setActivityName(activityName);
        send("StartActivity", data, client -> client.startActivity(data));
    }

    public void stopActivity(String activityName, int duration) {
        final StopActivityData data = new StopActivityData();
        data.setActivityName(activityName);
        data.setDuration(duration);
        send("StopActivity", data, client -> client.stopActivity(data));
    }

    /** Kept, to go out with the pending calls. */
    public void enqueueEvent(TrackingEvent event) {
        pending.add(event);
    }

    /** Sends a kept call through /BackUpWs, under the name it was kept with. */
    public void sendToWebService(TrackingEvent event) {
        final BackUpData data = new BackUpData();
        data.addEntry(event);
        data.setSessionLength(sessionLength);
        submit(event, client -> {
            SessionResponse response = client.backUp(data);
            if ("BeginSession".equals(event.getMessage()))
                sessionId = response.getSessionId();
        });
    }

    private void send(String name, final EventData data, final Call call) {
        data.setUserId(AppConfig.udid);
        data.setTimestamp(System.currentTimeMillis());
        TrackingEvent event = new TrackingEvent(name);
        event.setDetails(data);
        submit(event, client -> {
            data.setSessionId(sessionId);
            call.send(client);
        });
    }

    private void submit(final TrackingEvent event, final Call call) {
        if (!AppConfig.analyticsChecked) {
            pending.add(event);
            return;
        }
        if (!AppConfig.analyticsEnabled)
            return;
        sender.execute(() -> {
            try {
                call.send(ApiClientFactory.getClient());
            } catch (RetrofitError error) {
                pending.add(event);
            }
        });
    }
}
