/*
 * Log request adding a single message text to the common event fields.
 */
package unnamed;

public class LogData extends EventData{
    private String message;

    public void setMessage(String message){
        this.message = message;
    }
}
