/*
 * Common fields that every request body inherits: session and user ids, a timestamp, and a sent
 * flag that starts false and has no setter here.
 */
package unnamed;

public class EventData {

    private String sessionId;
    private String userId;
    private long timestamp;
    private boolean sent = false;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId(){
        return userId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }
}
