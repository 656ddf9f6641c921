/*
 * Each call builds a new RestAdapter and proxy, and no instance is cached or shared between
 * callers.
 */
package unnamed;

import retrofit.RestAdapter;

/**
 * Builds the analytics ApiClient against the URL in the system property "econstat.analyticsUrl",
 * by default the backend's URL followed by "/analytics"; read on every call.
 */
public class ApiClientFactory {

    public static ApiClient getClient() {
        // Falls back only when the property is unset; an empty value is used as is.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("econstat.analyticsUrl", ServerConfig.getUrl() + "/analytics"))
                .build()
                .create(ApiClient.class);
    }
}
