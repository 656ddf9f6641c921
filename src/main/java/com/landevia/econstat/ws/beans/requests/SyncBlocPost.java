/*
 * Request body listing bloc versions, each with bloc type, vehicle, photo identifier and version
 * number. The list is sent together with the application version, a pairing identifier and the
 * report identifier read from ReportSession, plus BeanPost's salt and signature.
 */
package com.landevia.econstat.ws.beans.requests;

import com.landevia.econstat.ws.beans.BlocVersion;

import java.util.List;

import unnamed.InputValidator;
import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.ReportSession;

public class SyncBlocPost extends BeanPost {
    @JsonProperty(value = "version")
    private AppVersionPost version;

    @JsonProperty(value = "pairingIdentifier")
    private String pairingIdentifier;

    @JsonProperty(value = "blocVersions")
    private List<BlocVersion> blocVersions;

    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;

    /**
     * Convenience form that takes the pairing identifier from the ReportSession instance and
     * delegates to the two-argument constructor.
     */
    public SyncBlocPost(List<BlocVersion> blocVersions) {
        this(ReportSession.getInstance().getPairingIdentifier(), blocVersions);
    }

    /**
     * Even with an explicit pairing identifier, the report identifier still comes from
     * ReportSession at construction. The list is stored by reference, so changes made to it before
     * serialization appear in the body.
     */
    public SyncBlocPost(String pairingIdentifier, List<BlocVersion> blocVersions) {
        super();
        // Wraps InputValidator.appVersion as read at this moment, and it serializes as an object
        // with an application property.
        this.version = new AppVersionPost(InputValidator.appVersion);
        this.pairingIdentifier = pairingIdentifier;
        this.blocVersions = blocVersions;
        this.numeroDossier = ReportSession.getInstance().getReportIdentifier();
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
     * @return the blocVersions
     */
    public List<BlocVersion> getBlocVersions() {
        return blocVersions;
    }

    /**
     * @param blocVersions
     *            the blocVersions to set
     */
    public void setBlocVersions(List<BlocVersion> blocVersions) {
        this.blocVersions = blocVersions;
    }

}
