package com.landevia.econstat.ws.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WritePicture extends SimpleResponseBean {

    /**
     * Explicitly false until the response or a setter changes it.
     */
    @JsonProperty(value = "onlyHash")
    private boolean onlyHash = false;

    /**
     * @return the onlyHash
     */
    public boolean isOnlyHash() {
        return onlyHash;
    }

    /**
     * @param onlyHash the onlyHash to set
     */
    public void setOnlyHash(boolean onlyHash) {
        this.onlyHash = onlyHash;
    }

}
