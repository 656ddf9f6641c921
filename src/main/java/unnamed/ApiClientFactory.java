package unnamed;

import retrofit.RestAdapter;

/**
 * Builds the analytics ApiClient against the URL in the system property "analytics.url", read on
 * every call.
 */
public class ApiClientFactory {

    public static ApiClient getClient() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("analytics.url"))
                .build()
                .create(ApiClient.class);
    }
}
