/*
 * Request body reporting the end of a form step. It combines the caller's vehicle label and step
 * with the pairing and report identifiers read from ReportSession and the application version from
 * InputValidator.appVersion. The public constructor fetches the pairing identifier and delegates
 * to a private one, which fills the remaining fields after BeanPost has generated salt and
 * signature. toString renders the fields one per line.
 */
package com.landevia.econstat.ws.beans.requests;

import unnamed.FormStep;
import unnamed.InputValidator;
import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.ReportSession;

public class SendEndStepPost extends BeanPost {

    @JsonProperty(value = "version")
    private AppVersionPost version;

    @JsonProperty(value = "pairingIdentifier")
    private String pairingIdentifier;

    @JsonProperty(value = "vehicule")
    private String vehicule;

    @JsonProperty(value = "etape")
    private FormStep etape;

    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;

    /**
     * Post
     * 
     * @param vehicle
     *            String : vehicle label
     * @param etape
     *            FormStep : step type
     */
    public SendEndStepPost(String vehicle, FormStep etape) {
        // Reads the pairing identifier as an argument to the delegating call. The report
        // identifier is read later in the private constructor, so both come from the session at
        // construction time.
        this(ReportSession.getInstance().getPairingIdentifier(), vehicle, etape);
    }

    /**
     * Private, so callers cannot supply their own pairing identifier. The vehicle label is kept as
     * a plain string.
     */
    private SendEndStepPost(String pairingId, String vehicle, FormStep etape) {
        super();
        this.version = new AppVersionPost(InputValidator.appVersion);

        this.pairingIdentifier = pairingId;
        this.vehicule = vehicle;
        this.etape = etape;

        this.numeroDossier = ReportSession.getInstance().getReportIdentifier();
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
     * @return the etape
     */
    public FormStep getEtape() {
        return etape;
    }

    /**
     * @param etape
     *            the etape to set
     */
    public void setEtape(FormStep etape) {
        this.etape = etape;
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

    @Override
    public String toString() {
        // Builds five labelled lines after a header; for example, version "1.2" and vehicle "A"
        // give lines such as "Version=1.2" and "Vehicule=A". Null fields other than version print
        // as "null", but version must be non-null because its toString is called directly.
        String ret = "SendEndStepPost\n";
        ret += "Version=" + getVersion().toString() + "\n";
        ret += "Etape=" + getEtape() + "\n";
        ret += "Numero dossier=" + getNumeroDossier() + "\n";
        ret += "Pairing ID=" + getPairingIdentifier() + "\n";
        ret += "Vehicule=" + getVehicule() + "\n";
        return ret;
    }
}
