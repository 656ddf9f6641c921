package com.landevia.econstat.ws.beans;

import com.landevia.auto.econstat.api.beans.ElementVersionnable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response whose data is a single ElementVersionnable rather than a string, so it extends BaseBean
 * and declares reportIdentifier itself.
 */
public class GetBloc extends BaseBean {

    @JsonProperty(value = "data")
    private ElementVersionnable data;

    @JsonProperty(value = "reportIdentifier")
    private String reportIdentifier;

    /**
     * @return the data
     */
    public ElementVersionnable getData() {
        return data;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(ElementVersionnable data) {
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
