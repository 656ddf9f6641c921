package com.landevia.econstat.ws.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Update-check response. It extends BaseBean directly and repeats data and reportIdentifier
 * instead of inheriting them from SimpleResponseBean.
 */
public class Version extends BaseBean {

    @JsonProperty(value = "lastVersion")
    private String lastVersion;

    /**
     * Both flags are primitive booleans that start false. Unless set, they report not up to date
     * and no mandatory update.
     */
    @JsonProperty(value = "upToDate")
    private boolean upToDate;

    @JsonProperty(value = "updateMandatory")
    private boolean updateMandatory;

    @JsonProperty(value = "urlMarket")
    private String urlMarket;

    @JsonProperty(value = "data")
    private String data;

    @JsonProperty(value = "reportIdentifier")
    private String reportIdentifier;

    /**
     * @return the lastVersion
     */
    public String getLastVersion() {
        return lastVersion;
    }

    /**
     * @param lastVersion
     *            the lastVersion to set
     */
    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    /**
     * @return the upToDate
     */
    public boolean isUpToDate() {
        return upToDate;
    }

    /**
     * @param upToDate
     *            the upToDate to set
     */
    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }

    /**
     * @return the updateMandatory
     */
    public boolean isUpdateMandatory() {
        return updateMandatory;
    }

    /**
     * @param updateMandatory
     *            the updateMandatory to set
     */
    public void setUpdateMandatory(boolean updateMandatory) {
        this.updateMandatory = updateMandatory;
    }

    /**
     * @return the urlMarket
     */
    public String getUrlMarket() {
        return urlMarket;
    }

    /**
     * @param urlMarket
     *            the urlMarket to set
     */
    public void setUrlMarket(String urlMarket) {
        this.urlMarket = urlMarket;
    }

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
