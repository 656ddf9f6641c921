/*
 * Crash report request that adds the exception class name, its message and the stack trace text,
 * each a plain string, to the common event fields.
 */
package unnamed;

public class StacktraceData extends EventData {
    private String exceptionClass;
    private String exceptionMessage;
    private String stackTrace;

    public void setExceptionClass(String exceptionClass){
        this.exceptionClass = exceptionClass;
    }

    public void setExceptionMessage(String exceptionMessage){
        this.exceptionMessage = exceptionMessage;
    }

    public void setStackTrace(String stackTrace){
        this.stackTrace = stackTrace;
    }
}
