package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import com.google.gson.Gson;

import retrofit.RetrofitError;

/**
 * Singleton that times sessions and activities, reports running totals through the recorder, and
 * ends the session 15 seconds after the last activity stops.
 */
public class SessionTracker  {

    private static SessionTracker instance;
    private Timer pollTimer;
    private Timer sessionTimer;
    private SessionRecorder recorder = new SessionRecorder();
    private PendingEvents pending = new PendingEvents();
    private boolean active = false;
    private double sessionStart;
    private double elapsed = 0;
    private boolean running;
    private double lastTime;

    public static SessionTracker getInstance(){
        if(instance == null)
            instance = new SessionTracker();
        return instance;
    }


    private SessionTracker() {
    }

    /**
     * Calls updateElapsed every 30 seconds, the first time after 30 seconds; each call replaces
     * pollTimer with a new Timer.
     */
    public void startPollTimer(){
    	pollTimer = new Timer();
        long delay = 1000 * 30; // 30 seconds;
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateElapsed();
            }
        }, delay, delay);
    }
    /**
     * Stops the 30-second poll; does nothing if it was never started.
     */
    public void stopPollTimer(){
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
        }
    }
    /**
     * UdidProvider is initialised before DeviceInfo so the udid is available; the enabled check
     * runs in the background and sets AppConfig flags when it finishes.
     */
    public void init(Context context, String appName, String appKey) {
        UdidProvider.init(context);
        recorder.setContext(context);
        DeviceInfo.initDeviceInfo(context);
        AppConfig.appName = appName;
        AppConfig.appKey = appKey;
        new AnalyticsCheckTask().execute();
    }
    public void beginSession() {
        startPollTimer();
        running = true;
        sessionStart = System.currentTimeMillis();
        recorder.startSession();
        active = true;
    }
    /**
     * Ends the session by adding the last span of an activity still in the foreground to elapsed
     * and reporting it.
     */
    public synchronized void endSession() {
        boolean foreground = active;
        active = false;
        running = false;
        // At most one queued item is sent per call.
        if (pending.size() > 0) {
            recorder.sendToWebService(pending.poll());
        }
        double now = System.currentTimeMillis();
        // After a stop, stopActivity has already counted the time up to it; the idle wait is not added.
        if (foreground)
            elapsed += (now - sessionStart);
        if (sessionTimer != null)
            sessionTimer.cancel();
        // Only whole milliseconds are reported; the fraction stays in elapsed for the next report.
        int session = (int) elapsed;
        recorder.endSession(session);
        elapsed -= session;

        stopPollTimer();
    }


    /**
     * Cancelling the pending timeout keeps a quick switch between activities inside one session; a
     * new session starts only when none is running.
     */
    public synchronized void startActivity(String activityClass) {
        if (sessionTimer != null)
            sessionTimer.cancel();
        if(!running){
            beginSession();
        }
        sessionStart = System.currentTimeMillis();
        lastTime = sessionStart;
        active = true;
        recorder.startActivity(activityClass);
    }
    public void onActivityStart(Context context) {
        // Keeps the simple class name, e.g. "a.b.MainActivity" gives "MainActivity".
        String cls = context.getClass().getName();
        String name = cls.substring(cls.lastIndexOf(".") + 1);
        startActivity(name);
    }



    public void onActivityStop(Context context){
        String cls = context.getClass().getName();
        stopActivity(cls.substring(cls.lastIndexOf(".") + 1));
    }
    /**
     * Reports time since the last update, then starts a 15-second timer; if no activity starts
     * before it fires, the session ends.
     */
    public synchronized void stopActivity(String activityClass) {
        active = false;
        if (pending.size() > 0) {
            recorder.sendToWebService(pending.poll());
        }
        double now = System.currentTimeMillis();
        elapsed += (now - sessionStart);
        sessionStart = now;
        double delta = now - lastTime;
        lastTime = 0;
        int session = (int) elapsed;

        recorder.updateSession(session);
        elapsed -= session;
        int ms = (int) delta;
        recorder.stopActivity(activityClass, ms);

        // startActivity cancels this timer when the next activity arrives in time.
        sessionTimer = new Timer();
        long delay = 1000 * 15; // 15 seconds;
        sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onSessionTimeout();
            }
        }, delay);

    }
    public void enqueueEvent(TrackingEvent event){
        if (AppConfig.debug)
            Log.d(AppConfig.TAG, "prise en comtpe du StackTraces");
        recorder.enqueueEvent( event);
    }



    /**
     * Runs on the timer thread; skipped while no activity is in the foreground.
     */
    private synchronized void updateElapsed() {
        if (!active)
            return;
        double now = System.currentTimeMillis();
        elapsed += (now - sessionStart);
        sessionStart = now;
        int session = (int) elapsed;
        recorder.updateSession(session);
        elapsed -= session;
        if (pending.size() > 0) {
            recorder.sendToWebService(pending.poll());
        }
    }



    private void onSessionTimeout() {
        // Cleared first, so endSession does not cancel the timer that is running it.
        sessionTimer = null;
        endSession();
    }

    /**
     * Asks the server whether analytics is on for AppConfig.appKey; any RetrofitError counts as
     * disabled.
     */
    class AnalyticsCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            ApiClient apiClient = ApiClientFactory.getClient();
            try {
                AnalyticsStatusResponse response = apiClient.isAnalyticsEnabled(AppConfig.appKey);
                Log.d("open1", new Gson().toJson(response));
                return response.isEnabled();
            } catch (RetrofitError error) {
                error.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // analyticsChecked marks that an answer has arrived, including the fallback false.
            AppConfig.analyticsEnabled = result;
            AppConfig.analyticsChecked = true;
        }
    }
}
