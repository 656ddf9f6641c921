package com.landevia.econstat.ws.beans;

import unnamed.JsonField;

public class WritePicture extends SimpleResponseBean {

    /**
     * Explicitly false until the response or a setter changes it.
     */
    @JsonField(value = "onlyHash")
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
