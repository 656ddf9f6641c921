/*
 * Response holding an enabled flag, returned by the analytics-enabled query.
 */
package unnamed;

public class AnalyticsStatusResponse extends ApiResponse {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
