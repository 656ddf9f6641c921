package com.landevia.econstat.ws.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Shared shape for responses whose payload is one string plus a report identifier. The empty
 * subclasses add nothing but a distinct type per endpoint.
 */
public abstract class SimpleResponseBean extends BaseBean {

    @JsonProperty(value = "data")
    private String data;

    @JsonProperty(value = "reportIdentifier")
    private String reportIdentifier;

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return the reportIdentifier
     */
    public String getReportIdentifier() {
        return reportIdentifier;
    }

    /**
     * @param reportIdentifier
     *            the reportIdentifier to set
     */
    public void setReportIdentifier(String reportIdentifier) {
        this.reportIdentifier = reportIdentifier;
    }

}
