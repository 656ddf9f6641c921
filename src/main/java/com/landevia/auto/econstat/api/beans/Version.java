/*
 * Two-field value with a no-argument constructor, which leaves application null and data 0, and a
 * constructor that sets both at once; equals is not overridden, so two instances compare by
 * identity.
 */
package com.landevia.auto.econstat.api.beans;

/**
 * Version of a bloc: the application version that wrote it and the bloc's own counter.
 */
public class Version {
    private String application;
    private int data;

    public Version() {
    }

    public Version(final String application, final int data) {
        this.application = application;
        this.data = data;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(final String application) {
        this.application = application;
    }

    public int getData() {
        return data;
    }

    public void setData(final int data) {
        this.data = data;
    }
}
