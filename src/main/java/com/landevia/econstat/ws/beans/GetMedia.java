package com.landevia.econstat.ws.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.VehicleSide;

/**
 * Media response that adds a media type, a vehicle side and a picture name to the inherited string
 * data and reportIdentifier.
 */
public class GetMedia extends SimpleResponseBean {

    @JsonProperty(value = "type")
    private MediaType type;

    /**
     * A VehicleSide value here, while several request beans send the side as a plain label string.
     */
    @JsonProperty(value = "vehicle")
    private VehicleSide vehicle;

    @JsonProperty(value = "namePicture")
    private String namePicture;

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
     * @return the vehicle
     */
    public VehicleSide getVehicle() {
        return vehicle;
    }

    /**
     * @param vehicle
     *            the vehicle to set
     */
    public void setVehicle(VehicleSide vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * @return the namePicture
     */
    public String getNamePicture() {
        return namePicture;
    }

    /**
     * @param namePicture
     *            the namePicture to set
     */
    public void setNamePicture(String namePicture) {
        this.namePicture = namePicture;
    }

}
