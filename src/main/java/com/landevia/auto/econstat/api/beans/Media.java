/*
 * Single-field bean for a server media item; toString prints the id, so an id of abc gives Media
 * [id=abc].
 */
package com.landevia.auto.econstat.api.beans;

/**
 * A file held by the server; its id is the name it is downloaded under.
 */
public class Media {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Media [id=" + id + "]";
    }
}
