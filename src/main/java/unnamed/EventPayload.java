package unnamed;

/**
 * Structured details of a recorded event (RecordEventData.eventDetails).
 */
public class EventPayload {
}
