package com.landevia.econstat.ws.beans.requests;

import com.landevia.auto.econstat.api.beans.Version;
import com.landevia.econstat.ws.beans.middleware.BlocType;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Has no constructor of its own. Only the BeanPost salt and signature are filled, and every other
 * field stays null until its setter is called.
 */
public class GetBlocPost extends BeanPost {

    @JsonProperty(value = "vehicule")
    private String vehicule;
    
    @JsonProperty(value = "numeroDossier")
    private String numeroDossier;
    
    @JsonProperty(value = "pairingIdentifier")
    private String pairingIdentifier;
    
    @JsonProperty(value = "blocType")
    private BlocType blocType;
    
    /**
     * This Version is the type from the api beans package, not the response bean of the same name
     * in ws.beans.
     */
    @JsonProperty(value = "version")
    private Version version;
    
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

    /**
     * @return the numeroDossier
     */
    public String getNumeroDossier() {
        return numeroDossier;
    }

    /**
     * @param numeroDossier the numeroDossier to set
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
     * @param pairingIdentifier the pairingIdentifier to set
     */
    public void setPairingIdentifier(String pairingIdentifier) {
        this.pairingIdentifier = pairingIdentifier;
    }

    /**
     * @return the blocType
     */
    public BlocType getBlocType() {
        return blocType;
    }

    /**
     * @param blocType the blocType to set
     */
    public void setBlocType(BlocType blocType) {
        this.blocType = blocType;
    }

    /**
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(Version version) {
        this.version = version;
    }

}
