/*
 * Carries the fields of a request that waits for a form step to end, serialized by Gson under the
 * names in the annotations. The public constructor takes the pairing identifier from the session,
 * and both constructors copy the session report identifier into the dossier number at the moment
 * of construction, so later session changes are not seen. SendEndStepRequestListener logs the
 * toString output of this request and sends the same instance again after each timeout.
 */
package com.landevia.econstat.ws.beans.requests;

import unnamed.FormStep;
import unnamed.InputValidator;
import unnamed.ReportSession;
import com.google.gson.annotations.SerializedName;

public class WaitEndStepPost extends BeanPost {

    /**
     * Field initializers run before either constructor body, so every instance starts with the
     * application version as it is when the instance is created.
     */
    @SerializedName("version") private AppVersionPost appVersion = new AppVersionPost(InputValidator.appVersion);
    @SerializedName("pairingIdentifier") private String pairingIdentifier;
    @SerializedName("vehicule") private String vehicle;
    @SerializedName("etape") private FormStep step;
    @SerializedName("numeroDossier") private String dossierNumber;

    /**
     * Uses the session's current pairing identifier. Later session changes do not reach
     * an existing instance.
     */
    public WaitEndStepPost(String vehicle, FormStep step) {
        this(ReportSession.getInstance().getPairingIdentifier(), vehicle, step);
    }

    private WaitEndStepPost(String pairingIdentifier, String vehicle, FormStep step) {
        this.pairingIdentifier = pairingIdentifier;
        this.vehicle = vehicle;
        this.step = step;
        // The dossier number is read from the session here rather than passed in, and
        // setNumeroDossier can replace it afterwards.
        dossierNumber = ReportSession.getInstance().getReportIdentifier();
    }

    public String getNumeroDossier() {
        return dossierNumber;
    }

    public void setNumeroDossier(String dossierNumber) {
        this.dossierNumber = dossierNumber;
    }

    public String getVehicule() {
        return vehicle;
    }

    public void setVehicule(String vehicle) {
        this.vehicle = vehicle;
    }

    public FormStep getEtape() {
        return step;
    }

    public void setEtape(FormStep step) {
        this.step = step;
    }

    public String getPairingIdentifier() {
        return pairingIdentifier;
    }

    public void setPairingIdentifier(String pairingIdentifier) {
        this.pairingIdentifier = pairingIdentifier;
    }

    public AppVersionPost getVersion() {
        return appVersion;
    }

    public void setVersion(AppVersionPost appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        String str = "WaitEndStepPost\n";
        // Throws NullPointerException if setVersion was given null.
        str += "Version=" + getVersion().toString() + "\n";
        str += "Etape=" + getEtape() + "\n";
        str += "Numero dossier=" + getNumeroDossier() + "\n";
        str += "Pairing ID=" + getPairingIdentifier() + "\n";
        str += "Vehicule=" + getVehicule() + "\n";
        return str;
    }
}
