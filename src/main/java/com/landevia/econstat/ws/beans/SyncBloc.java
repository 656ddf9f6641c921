package com.landevia.econstat.ws.beans;

import com.landevia.econstat.ws.beans.middleware.SyncResult;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response to a bloc sync. Its data holds both the client-side descriptors and the server-side
 * blocs in one SyncResult.
 */
public class SyncBloc extends BaseBean {

    @JsonProperty(value = "data")
    private SyncResult data;

    @JsonProperty(value = "reportIdentifier")
    private String reportIdentifier;

    /**
     * @return the data
     */
    public SyncResult getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(SyncResult data) {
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
