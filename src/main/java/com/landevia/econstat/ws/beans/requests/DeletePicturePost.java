/*
 * Request body naming a picture to remove. It holds the vehicle label passed in, the picture name
 * without its extension, and the report identifier taken from ReportSession, plus the salt and
 * signature set by BeanPost.
 */
package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.ReportSession;

public class DeletePicturePost extends BeanPost {

    @JsonProperty(value = "vehicule")
    private String vehicule;

    @JsonProperty(value = "idPicture")
    private String idPicture;

    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;

    public DeletePicturePost(String vehicle, String pictureName) {
        super();
        this.vehicule = vehicle;
        // Keeps the text before the first ".jpg", so "p12.jpg" becomes "p12". A name without
        // ".jpg" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException. A null name throws NullPointerException.
        this.idPicture = pictureName.substring(0, pictureName.indexOf(".jpg"));
        // Read once here, so later changes to the session do not alter this request.
        this.numeroDossier = ReportSession.getInstance().getReportIdentifier();
    }

    /**
     * @return the vehicule
     */
    public String getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule
     *            the vehicule to set
     */
    public void setVehicule(String vehicule) {
        this.vehicule = vehicule;
    }

    /**
     * @return the idPicture
     */
    public String getIdPicture() {
        return idPicture;
    }

    /**
     * @param idPicture
     *            the idPicture to set
     */
    public void setIdPicture(String idPicture) {
        this.idPicture = idPicture;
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
