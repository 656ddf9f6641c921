/*
 * Begin-session request that adds a session context object to the common event fields.
 */
package unnamed;

public class BeginSessionData extends EventData{
    SessionRequest sessionContext;

    public void setSessionContext(SessionRequest sessionContext){
        this.sessionContext = sessionContext;
    }
}
