package unnamed;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Analytics calls kept until they can be sent. The queue is shared by every instance, so what the
 * recorder keeps is what SessionTracker hands back to it.
 */
public class PendingEvents {

    private static final Queue<TrackingEvent> events = new ConcurrentLinkedQueue<>();

    public void add(TrackingEvent event) {
        events.add(event);
    }

    public int size() {
        return events.size();
    }

    public TrackingEvent poll() {
        return events.poll();
    }
}
