/*
 * Request body asking for one media item of a report. The media type and pairing identifier come
 * from the caller, the report identifier from the ReportSession instance, and the version from
 * InputValidator.appVersion, each read at construction. The vehicle side is set only for media
 * tied to a vehicle.
 */
package com.landevia.econstat.ws.beans.requests;

import com.landevia.econstat.ws.beans.MediaType;

import unnamed.InputValidator;
import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.ReportSession;
import unnamed.VehicleSide;

public class GetMediaPost extends BeanPost {

    @JsonProperty(value = "pairingIdentifier")
    private String pairingIdentifier;

    @JsonProperty(value = "type")
    private MediaType type;

    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;

    @JsonProperty(value = "version")
    private AppVersionPost version;

    @JsonProperty(value = "vehicule")
    private VehicleSide vehicule;

    /**
     * There is no explicit super() call, but Java inserts the implicit call to BeanPost(), so salt
     * and signature are still generated before these fields are set.
     */
    public GetMediaPost(MediaType type, String pairingId, String vehicle) {
        this.pairingIdentifier = pairingId;
        this.type = type;
        this.numeroDossier = ReportSession.getInstance().getReportIdentifier();
        // Wraps the version string in AppVersionPost, which serializes as an object with an
        // application property.
        this.version = new AppVersionPost(InputValidator.appVersion);

        // CROQUIS always gets a null vehicule, as does a null vehicle. Otherwise "A" gives
        // VehicleSide.A and any other string gives B. For example, SIGNATURE with "B" gives B,
        // while CROQUIS with "A" gives null.
        if (type == MediaType.CROQUIS || vehicle == null) {
            this.vehicule = null;
        } else {
            this.vehicule = vehicle.equals("A") ? VehicleSide.A : VehicleSide.B;
        }
    }

    /**
     * @return the type
     */
    public MediaType getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(MediaType type) {
        this.type = type;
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

    /**
     * @return the vehicule
     */
    public VehicleSide getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule
     *            the vehicule to set
     */
    public void setVehicule(VehicleSide vehicule) {
        this.vehicule = vehicule;
    }

    /**
     * @return the pairingIdentifier
     */
    public String getPairingIdentifier() {
        return pairingIdentifier;
    }

    /**
     * @param pairingIdentifier
     *            the pairingIdentifier to set
     */
    public void setPairingIdentifier(String pairingIdentifier) {
        this.pairingIdentifier = pairingIdentifier;
    }

    /**
     * @return the version
     */
    public AppVersionPost getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(AppVersionPost version) {
        this.version = version;
    }

}
