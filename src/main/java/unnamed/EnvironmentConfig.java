/*
 * Nothing is cached: each call reads the system properties anew, and a null argument becomes the
 * text "null" inside the key.
 */
package unnamed;

/**
 * Values that differ between servers and environments, read from the system property
 * "server.env", e.g. "e-constat-auto.PROD"; null when it is not set.
 */
public class EnvironmentConfig {

    public static String getValue(String server, String env) {
        return System.getProperty(server + "." + env);
    }
}
