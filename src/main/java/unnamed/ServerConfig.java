/*
 * Supplies the server URL and timeout that ApiClientProvider reads, through static methods that
 * delegate to one ServerConfiguration instance. The default reads the URL from the
 * econstat.serverUrl system property and falls back to a built-in address when the property is
 * unset. It fixes the timeout at 31000 milliseconds.
 */
package unnamed;

public class ServerConfig {

    interface ServerConfiguration {
        String getUrl();

        int getTimeout();
    }

    static class DefaultServerConfig implements ServerConfiguration {
        private DefaultServerConfig() {
        }

        @Override
        public String getUrl() {

            return System.getProperty("econstat.serverUrl", "https://mobile.service.example/frontalapi/rest");
        }

        @Override
        public int getTimeout() {
            return 31000;
        }
    }

    private static ServerConfiguration config = new DefaultServerConfig();

    public static String getUrl() {
        return config.getUrl();
    }

    public static int getTimeout() {
        return config.getTimeout();
    }

}
