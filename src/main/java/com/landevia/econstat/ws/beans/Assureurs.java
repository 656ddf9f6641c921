package com.landevia.econstat.ws.beans;

import com.landevia.auto.econstat.api.beans.Assureur;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response carrying a list of Assureur records. Its data is a list, so it extends BaseBean
 * directly instead of SimpleResponseBean, whose data is a string.
 */
public class Assureurs extends BaseBean {

    @JsonProperty(value = "data")
    private List<Assureur> data;

    @JsonProperty(value = "reportIdentifier")
    private String reportIdentifier;

    /**
     * @return the data
     */
    public List<Assureur> getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(List<Assureur> data) {
        this.data = data;
    }

    /**
     * @return the reportIdentifier
     */
    public String getReportIdentifier() {
        return reportIdentifier;
    }

    /**
     * @param reportIdentifier the reportIdentifier to set
     */
    public void setReportIdentifier(String reportIdentifier) {
        this.reportIdentifier = reportIdentifier;
    }

}
