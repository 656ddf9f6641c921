package unnamed;

public class ServerConfig {

    interface ServerConfiguration {
        String getUrl();

        int getPort();
    }

    static class DefaultServerConfig implements ServerConfiguration {
        private DefaultServerConfig() {
        }

        @Override
        public String getUrl() {

            // No trailing slash; ApiClientProvider adds it.
            return System.getProperty("econstat.serverUrl", "https://mobile.service.example/frontalapi/rest");
        }

        @Override
        public int getPort() {
            // ApiClientProvider reads this value as its timeouts in milliseconds.
            return 31000;
        }
    }

    /**
     * The only configuration. DefaultServerConfig's private constructor keeps instances inside
     * this class.
     */
    private static ServerConfiguration config = new DefaultServerConfig();

    public static String getUrl() {
        return config.getUrl();
    }

    public static int getPort() {
        return config.getPort();
    }

}
