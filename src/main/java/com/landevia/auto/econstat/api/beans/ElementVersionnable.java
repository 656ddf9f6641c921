/*
 * Bloc classes extend this to share one Version field; it stays null until set, so readers must
 * check it before comparing.
 */
package com.landevia.auto.econstat.api.beans;

/**
 * Base of every bloc: the version the server compares to tell which side holds the newer data.
 */
public class ElementVersionnable {
    private Version version;

    public Version getVersion() {
        return version;
    }

    public void setVersion(final Version version) {
        this.version = version;
    }
}
