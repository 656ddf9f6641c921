/*
 * End-session request adding the session key and a boxed duration that may stay null.
 */
package unnamed;

public class EndSessionData extends EventData {
    private String sessionKey;
    private Integer duration;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDuration(Integer duration){
        this.duration = duration;
    }
}
