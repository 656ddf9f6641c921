package com.landevia.econstat.ws.beans.middleware;

import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.VehicleSide;

/**
 * Refers to a bloc by type, owning vehicle side and photo identifier, without the bloc content
 * that BlocResult carries. All accessors are final, so subclasses cannot change how these fields
 * are read or written.
 */
public class BlocDescriptor {
    /**
     * Type of the box, example : <b>CHOC</b>, <b>ACCIDENT</b>, <b>TEMOIN</b>...
     */
    @JsonProperty(value = "blocType")
    private BlocType blocType;

    /**
     * Who does this box belongs to
     */
    @JsonProperty(value = "vehicule")
    private VehicleSide vehicule;

    @JsonProperty(value = "photoIdentifier")
    private String photoIdentifier;

    /**
     * @return the blocType
     */
    public final BlocType getBlocType() {
        return blocType;
    }

    /**
     * @param blocType
     *            the blocType to set
     */
    public final void setBlocType(BlocType blocType) {
        this.blocType = blocType;
    }

    /**
     * @return the vehicule
     */
    public final VehicleSide getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule
     *            the vehicule to set
     */
    public final void setVehicule(VehicleSide vehicule) {
        this.vehicule = vehicule;
    }

    /**
     * @return the photoIdentifier
     */
    public final String getPhotoIdentifier() {
        return photoIdentifier;
    }

    /**
     * @param photoIdentifier
     *            the photoIdentifier to set
     */
    public final void setPhotoIdentifier(String photoIdentifier) {
        this.photoIdentifier = photoIdentifier;
    }
}
