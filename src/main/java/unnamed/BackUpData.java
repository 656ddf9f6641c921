/*
 * Batch payload for the backup endpoint, holding a session length and one entry per added event,
 * each with a name and its details already rendered as JSON.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BackUpData {
    List<EventEntry> events = new ArrayList<>();
    private long sessionLength;

    public void addEntry(TrackingEvent event) {

        EventEntry entry = new EventEntry(event);
        events.add(entry);
    }

    public void setSessionLength(long sessionLength){
        this.sessionLength = sessionLength;
    }

    class EventEntry{
        String name;
        String json;

        public EventEntry(TrackingEvent event) {
            Gson mapper = new Gson();
            name = event.getMessage();
            // Gson's toJson(Object) uses the runtime class, so subclass fields such as eventKey
            // are kept; the result is stored as text, so it travels as a string inside the outer
            // body.
            json = mapper.toJson(event.getDetails());
        }
    }
}
