/*
 * Base for every response type, exposing the server's message field read-only.
 */
package unnamed;

public abstract class ApiResponse {
    private String message;

    public final String getMessage() {
        return message;
    }
}
