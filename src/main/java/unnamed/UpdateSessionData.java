/*
 * Update-session request with the same session key and boxed duration fields as the end-session
 * request.
 */
package unnamed;

public class UpdateSessionData extends EventData {
    private String sessionKey;
    private Integer duration;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDuration(Integer duration){
        this.duration = duration;
    }
}
