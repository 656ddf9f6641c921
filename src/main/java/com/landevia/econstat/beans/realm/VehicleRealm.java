/*
 * Realm-persisted vehicle with an int id, insuranceNumber, contract number, plate and an int
 * vehicle type; it has only accessors and, unlike DriverRealm and InsuredRealm, no containValue
 * check.
 */
package com.landevia.econstat.beans.realm;

import io.realm.RealmObject;

/**
 * A saved vehicle, stored locally under its id.
 */
public class VehicleRealm extends RealmObject {
    private int id;
    private String insuranceNumber;
    private String noContract;
    private String numberPlate;
    /**
     * Stored as a bare int with no range check here; a vehicle whose type was never set holds 0.
     */
    private int vehicleType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInsuranceNumber() {
        return insuranceNumber;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }

    public String getNoContract() {
        return noContract;
    }

    public void setNoContract(String noContract) {
        this.noContract = noContract;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }
}
