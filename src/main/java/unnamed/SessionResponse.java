/*
 * Response of the backup call, returning both a session id and a session key.
 */
package unnamed;

public class SessionResponse extends ApiResponse {
    private String sessionId;
    private String sessionKey;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
