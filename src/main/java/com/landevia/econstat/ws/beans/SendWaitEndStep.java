package com.landevia.econstat.ws.beans;

import unnamed.FormStep;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response that adds the FormStep read from the etape key to the inherited string fields.
 */
public class SendWaitEndStep extends SimpleResponseBean {

    @JsonProperty(value = "etape")
    private FormStep etape;

    /**
     * @return the etape
     */
    public FormStep getEtape() {
        return etape;
    }

    /**
     * @param etape the etape to set
     */
    public void setEtape(FormStep etape) {
        this.etape = etape;
    }

}
