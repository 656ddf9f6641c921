package com.landevia.econstat.ws.beans;

import com.landevia.econstat.ws.beans.middleware.BlocType;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a sync request: the bloc type, the vehicle label, the photo identifier and the
 * version number for that bloc.
 */
public class BlocVersion {

    @JsonProperty(value = "blocIdentifier")
    private BlocType blocIdentifier;

    /**
     * A plain label string here, while BlocDescriptor and BlocResult use VehicleSide under the
     * same JSON key.
     */
    @JsonProperty(value = "vehicule")
    private String vehicule;

    @JsonProperty(value = "photoIdentifier")
    private String photoIdentifier;

    /**
     * A primitive int, so it never holds null and reads 0 until set.
     */
    @JsonProperty(value = "version")
    private int version;

    /**
     * A bloc version
     * 
     * @param blocIdentifier
     *            An identifier
     * @param vehicle
     *            Vehicule label
     * @param photoIdentifier
     *            photo identifier
     * @param version
     *            version number
     */
    public BlocVersion(BlocType blocIdentifier, String vehicle, String photoIdentifier, int version) {
        // The parameter is spelled vehicle but fills the field vehicule, whose name is also the
        // JSON key.
        this.blocIdentifier = blocIdentifier;
        this.vehicule = vehicle;
        this.photoIdentifier = photoIdentifier;
        this.version = version;
    }

    /**
     * @return the blocIdentifier
     */
    public BlocType getBlocIdentifier() {
        return blocIdentifier;
    }

    /**
     * @param blocIdentifier
     *            the blocIdentifier to set
     */
    public void setBlocIdentifier(BlocType blocIdentifier) {
        this.blocIdentifier = blocIdentifier;
    }

    /**
     * @return the vehicule
     */
    public String getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicle
     *            the vehicule to set
     */
    public void setVehicule(String vehicle) {
        this.vehicule = vehicle;
    }

    /**
     * @return the photoIdentifier
     */
    public String getPhotoIdentifier() {
        return photoIdentifier;
    }

    /**
     * @param photoIdentifier
     *            the photoIdentifier to set
     */
    public void setPhotoIdentifier(String photoIdentifier) {
        this.photoIdentifier = photoIdentifier;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
