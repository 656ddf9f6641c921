/*
 * Pairs a message with an EventData payload and with fatal and depth flags; BackUpData uses the
 * message as the entry name and serializes the details as JSON.
 */
package unnamed;

public class TrackingEvent{
    private String message = null;
    private EventData details = null;
    private boolean fatal;
    private int depth ;

    public TrackingEvent(){
        fatal = false;
        depth = 0;
    }

    /**
     * Java defaults leave fatal false and depth 0, the same values the no-argument constructor
     * sets; depth has no setter, so it keeps that value.
     */
    public TrackingEvent(String message){
        this.message = message;
    }

    public String getMessage(){
        return this.message;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public EventData getDetails(){
        return this.details;
    }

    public void setDetails(EventData details){
        this.details = details;
    }
    public boolean isFatal(){
        return fatal;
    }

    public void setFatal(boolean fatal){
        this.fatal = fatal;
    }
    public int getDepth(){
        return this.depth;
    }

}
