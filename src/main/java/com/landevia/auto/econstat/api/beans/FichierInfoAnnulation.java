/*
 * Carries a creation date held as a plain string and a VehicleSide value, with an empty
 * constructor, a two-value constructor, accessors and a toString that lists both.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.VehicleSide;

public class FichierInfoAnnulation {
    private String dateCreation;
    private VehicleSide vehicule;

    public FichierInfoAnnulation() {}

    public FichierInfoAnnulation(String dateCreation, VehicleSide vehicule) {
        this.dateCreation = dateCreation;
        // Assigns through the setter, so a subclass override of setVehicule also runs during
        // construction.
        setVehicule(vehicule);
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public VehicleSide getVehicule() {
        return vehicule;
    }

    public void setVehicule(VehicleSide vehicule) {
        this.vehicule = vehicule;
    }

    @Override
    public String toString() {
        return "FichierInfoAnnulation [dateCreation=" + dateCreation + ", vehicule="
                + vehicule + "]";
    }

}
