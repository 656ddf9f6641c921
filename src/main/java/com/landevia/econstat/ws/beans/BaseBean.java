/*
 * Jackson-mapped base for server replies: @JsonProperty binds the status and message JSON keys to
 * these fields, so renaming the Java fields does not change the wire names, and a reply without
 * status leaves 0.
 */
package com.landevia.econstat.ws.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Every answer of the server carries a status (an HTTP-like code) and a message.
 */
public class BaseBean {

    @JsonProperty(value = "status")
    private int status;

    @JsonProperty(value = "message")
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
