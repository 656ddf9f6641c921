package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wraps one version string so that it serializes as an object under the application key.
 */
public class AppVersionPost {

    @JsonProperty(value = "application")
    private String application;

    /**
     * Post value
     * 
     * @param application
     *            application version number
     */
    public AppVersionPost(String application) {
        this.application = application;
    }

    /**
     * @return the application
     */
    public String getApplication() {
        return application;
    }

    /**
     * @param application
     *            the application to set
     */
    public void setApplication(String application) {
        this.application = application;
    }

    @Override
    public String toString() {
        // Returns the raw value, which SendEndStepPost prints in its toString. It is null only if
        // set to null.
        return application;
    }
}
