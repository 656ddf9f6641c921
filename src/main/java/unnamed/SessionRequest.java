package unnamed;

/**
 * Context of a session sent with /BeginSession: the app and the device it runs on.
 */
public class SessionRequest {
    private String appName;
    private String appKey;
    private String udid;
    private String device;

    public SessionRequest(String appName, String appKey, String udid, String device) {
        this.appName = appName;
        this.appKey = appKey;
        this.udid = udid;
        this.device = device;
    }
}
