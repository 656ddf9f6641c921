/*
 * Versioned bean describing the phone used on one side of a report: its IMEI, brand, model, OS
 * version, position, a QR code and the appliAssureur value. Every field is a plain String behind a
 * direct getter and setter, so null is accepted everywhere and no format is checked. Dossier holds
 * one instance per vehicle side, A and B.
 */
package com.landevia.auto.econstat.api.beans;

public class BlocTechniqueSmartphone extends ElementVersionnable {
    private String numIMEI;

    private String marqueTelephone;

    private String modeleTelephone;

    private String versionOS;

    /**
     * Latitude and longitude are kept as text, not numbers; this class does no parsing or range
     * check on either.
     */
    private String latitude;

    private String longitude;

    private String qrCode;

    private String appliAssureur;

    public String getNumIMEI() {
        return numIMEI;
    }

    public void setNumIMEI(final String numIMEI) {
        this.numIMEI = numIMEI;
    }

    public String getMarqueTelephone() {
        return marqueTelephone;
    }

    public void setMarqueTelephone(final String marqueTelephone) {
        this.marqueTelephone = marqueTelephone;
    }

    public String getModeleTelephone() {
        return modeleTelephone;
    }

    public void setModeleTelephone(final String modeleTelephone) {
        this.modeleTelephone = modeleTelephone;
    }

    public String getVersionOS() {
        return versionOS;
    }

    public void setVersionOS(final String versionOS) {
        this.versionOS = versionOS;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(final String longitude) {
        this.longitude = longitude;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(final String qrCode) {
        this.qrCode = qrCode;
    }

    public String getAppliAssureur() {
        return appliAssureur;
    }

    public void setAppliAssureur(final String appliAssureur) {
        this.appliAssureur = appliAssureur;
    }

    @Override
    public String toString() {
        // Lists every own field in declaration order, but leaves out the inherited version.
        return new StringBuilder("BlocTechniqueSmartphone [numIMEI=").append(numIMEI)
                .append(", marqueTelephone=")
                .append(marqueTelephone)
                .append(", modeleTelephone=")
                .append(modeleTelephone)
                .append(", versionOS=")
                .append(versionOS)
                .append(", latitude=")
                .append(latitude)
                .append(", longitude=")
                .append(longitude)
                .append(", qrCode=")
                .append(qrCode)
                .append(", appliAssureur=")
                .append(appliAssureur)
                .append("]")
                .toString();
    }

}
