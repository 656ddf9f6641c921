package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Requests a report identifier for the given vehicle label, which is sent as a plain string.
 */
public class GetReportIdentifierPost extends BeanPost {

    @JsonProperty(value = "vehicule")
    private String vehicule;

    /**
     * @param vehicle String : label vehicle
     */
    public GetReportIdentifierPost(String vehicle) {
        super();
        this.vehicule = vehicle;
    }

    /**
     * @return the vehicule
     */
    public String getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule the vehicule to set
     */
    public void setVehicule(String vehicule) {
        this.vehicule = vehicule;
    }
}
