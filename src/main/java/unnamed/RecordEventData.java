/*
 * Custom event request carrying a key, a value and a structured details payload on top of the
 * common session, user and timestamp fields.
 */
package unnamed;

public class RecordEventData extends EventData {
    private String eventKey;
    private String eventValue;
    private EventPayload eventDetails;

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setEventDetails(EventPayload eventDetails){
        this.eventDetails = eventDetails;
    }
}
