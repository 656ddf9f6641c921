/*
 * Holds process-wide settings as mutable static fields; on class load the static block replaces
 * the default API key with the PROD value EnvironmentConfig returns for the e-constat-auto server.
 */
package unnamed;

public class AppConfig {

    public static final String TAG = "e-Constat";
    public static boolean debug = false;

    public static String appName;
    public static String appKey;
    public static boolean analyticsEnabled;
    public static boolean analyticsChecked;

    public static String udid;
    public static String deviceModel;
    public static String os;
    public static String osVersion;
    public static String carrier;
    public static String resolution;
    public static String locale;
    public static String appVersion;

    public static String apiKey = "API_KEY_PLACEHOLDER";

    static {
        String webServer = "e-constat-auto";
        // The local apiKey shadows the field, hence the qualified assignment below.
        String apiKey = EnvironmentConfig.getValue(webServer, "PROD");
        AppConfig.apiKey = apiKey;
    }
}
