package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Version-check request. Its version is a plain string, unlike the AppVersionPost object that
 * other requests send under the same key.
 */
public class VersionPost extends BeanPost {

    @JsonProperty(value = "version")
    private String version;
    
    @JsonProperty(value = "os")
    private String os;

    /**
     * Post value
     * @param version
     * @param os
     */
    public VersionPost(String version, String os) {
        super();
        this.version = version;
        this.os = os;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os
     *            the os to set
     */
    public void setOs(String os) {
        this.os = os;
    }

}
