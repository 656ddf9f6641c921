/*
 * Response of the session begin, update and end calls, carrying only the session id.
 */
package unnamed;

public class SessionResult extends ApiResponse {
    private String sessionId;

    public String getSessionId(){
        return sessionId;
    }
}
