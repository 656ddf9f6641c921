package unnamed;

public class AppConfig {

    /**
     * The static block overwrites this value with the PROD lookup when the class loads.
     */
    public static String configValue = "API_KEY_PLACEHOLDER";

    static {
        String webServer = "e-constat-auto";
        String apiKey = EnvironmentConfig.getValue(webServer, "PROD");
        AppConfig.configValue = apiKey;
    }
}
