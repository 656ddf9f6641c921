package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id, taken from Settings.Secure.ANDROID_ID by init.
 */
public class UdidProvider {

    private static String udid;

    public static void init(Context context) {
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasUdid() {
        return udid != null;
    }

    public static String getUdid() {
        return udid;
    }
}
