/*
 * Wraps Firebase Analytics behind a lazily created shared instance. init must run before logEvent
 * or trackScreen, since both use the analytics field that init sets. trackScreen also records the
 * screen name, which the two-argument logEvent sends as the event value.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    // Firebase
    private FirebaseAnalytics analytics;

    /**
     * Creates the instance on first call without a Context; analytics stays null until init is
     * called.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Last name passed to trackScreen; null until then, so the two-argument logEvent sends a null
     * value before any screen is tracked.
     */
    private String currentScreen = null;

    public void init(Context context) {
        // Obtain the FirebaseAnalytics instance.
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Both strings go into one Bundle under the standard item-name and value parameters.
     */
    public void logEvent(String event, String itemName, String itemValue) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.VALUE, itemValue);
        analytics.logEvent(event, bundle);
    }

    public void logEvent(String event, String itemName) {
        logEvent(event, itemName, currentScreen);
    }

    public void trackScreen(Activity activity, String screenName) {
        this.currentScreen = screenName;
        analytics.setCurrentScreen(activity, screenName, null);
    }

}
