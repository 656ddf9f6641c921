/*
 * Versioned bean holding a vehicle's registration, the registration of its trailer and its
 * VehicleType. All three are stored exactly as given, with no format or null check.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.VehicleType;

/**
 * Ce bloc fonctionnel porte les informations afférentes aux véhicules.
 * 
 */
public class BlocVehicule extends ElementVersionnable {

    private String immatriculation;

    private String immatriculationRemorque;

    private VehicleType typeVehicule;

    /**
     * Adds nothing to the default constructor, so a new instance starts with every field null.
     */
    public BlocVehicule() {
        // Constructeur par défaut.
    }

    /**
     * @return the immatriculation
     */
    public String getImmatriculation() {
        return immatriculation;
    }

    /**
     * @param immatriculation
     *            the immatriculation to set
     */
    public void setImmatriculation(final String immatriculation) {
        this.immatriculation = immatriculation;
    }

    /**
     * @return the immatriculationRemorque
     */
    public String getImmatriculationRemorque() {
        return immatriculationRemorque;
    }

    /**
     * @param immatriculationRemorque
     *            the immatriculationRemorque to set
     */
    public void setImmatriculationRemorque(final String immatriculationRemorque) {
        this.immatriculationRemorque = immatriculationRemorque;
    }

    @Override
    public String toString() {
        // Prints typeVehicule after both registrations, even though its accessors are declared
        // below this method. The inherited version is omitted.
        return new StringBuilder("BlocVehicule [immatriculation=").append(immatriculation)
                .append(", immatriculationRemorque=")
                .append(immatriculationRemorque)
                .append(", typeVehicule=")
                .append(typeVehicule)
                .append("]")
                .toString();
    }

    public VehicleType getTypeVehicule() {
        return typeVehicule;
    }

    public void setTypeVehicule(final VehicleType typeVehicule) {
        this.typeVehicule = typeVehicule;
    }

}
