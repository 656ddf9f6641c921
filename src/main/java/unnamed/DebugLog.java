/*
 * write logs at debug level under the tag DebugLog without consulting ENABLED.
 */
package unnamed;

import android.util.Log;

/**
 * Debug output that AppLog can copy its lines to; off by default.
 */
public class DebugLog {

    public static boolean ENABLED = false;

    public static void write(String msg) {
        Log.d("DebugLog", msg);
    }
}
