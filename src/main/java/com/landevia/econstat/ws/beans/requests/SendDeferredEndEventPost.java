/*
 * Request body carrying only a report number plus BeanPost's salt and signature.
 */
package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SendDeferredEndEventPost extends BeanPost {

    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;
    
    /**
     * The report number comes from the caller rather than from ReportSession, so no session lookup
     * happens here.
     */
    public SendDeferredEndEventPost(String numero) {
        super();
        this.numeroDossier = numero;
    }

    /**
     * @return the numeroDossier
     */
    public String getNumeroDossier() {
        return numeroDossier;
    }

    /**
     * @param numeroDossier
     *            the numeroDossier to set
     */
    public void setNumeroDossier(String numeroDossier) {
        this.numeroDossier = numeroDossier;
    }

}
