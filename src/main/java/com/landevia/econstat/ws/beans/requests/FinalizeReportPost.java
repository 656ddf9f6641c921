/*
 * Request body closing a report. The report type and signature status come from the caller, while
 * the report identifier, pairing identifier and own vehicle side are read from the ReportSession
 * instance when the object is built. The inherited salt and signature are set first by BeanPost's
 * constructor. Setters can overwrite any of these values before serialization.
 */
package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.ReportSession;
import unnamed.ReportType;
import unnamed.SignatureStatus;
import unnamed.VehicleSide;

public class FinalizeReportPost extends BeanPost {

    @JsonProperty(value = "typeConstat")
    private ReportType typeConstat;

    @JsonProperty(value = "reportStatus")
    private SignatureStatus reportStatus;

    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;

    @JsonProperty(value = "pairingIdentifier")
    private String pairingIdentifier;

    @JsonProperty(value = "vehicule")
    private VehicleSide vehicule;

    /**
     * typeConstat and reportStatus are stored as given, with no null check.
     */
    public FinalizeReportPost(ReportType typeConstat, SignatureStatus reportStatus) {
        super();
        this.typeConstat = typeConstat;
        this.reportStatus = reportStatus;

        // These three session values are copied at construction, so the session must already hold
        // the report and pairing identifiers when this object is created.
        this.numeroDossier = ReportSession.getInstance().getReportIdentifier();
        this.pairingIdentifier = ReportSession.getInstance().getPairingIdentifier();
        final String vehicle = ReportSession.getInstance().getOwnSide();
        // A null own side leaves vehicule null. "A" maps to VehicleSide.A, and any other non-null
        // string, such as "B" or "a", maps to VehicleSide.B because equals is case-sensitive.
        if (vehicle != null) {
            vehicule = vehicle.equals("A") ? VehicleSide.A : VehicleSide.B;
        }
    }

    /**
     * @return the typeConstat
     */
    public ReportType getTypeConstat() {
        return typeConstat;
    }

    /**
     * @param typeConstat
     *            the typeConstat to set
     */
    public void setTypeConstat(ReportType typeConstat) {
        this.typeConstat = typeConstat;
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
     * @return the reportStatus
     */
    public SignatureStatus getReportStatus() {
        return reportStatus;
    }

    /**
     * @param reportStatus
     *            the reportStatus to set
     */
    public void setReportStatus(SignatureStatus reportStatus) {
        this.reportStatus = reportStatus;
    }

    /**
     * @return the vehicule
     */
    public VehicleSide getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule the vehicule to set
     */
    public void setVehicule(VehicleSide vehicule) {
        this.vehicule = vehicule;
    }

}
