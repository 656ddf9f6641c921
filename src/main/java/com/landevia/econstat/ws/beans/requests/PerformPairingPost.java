/*
 * Request body for pairing two vehicles. It sends the caller's vehicle label together with the
 * identifiers of vehicle A and vehicle B, alongside the salt and signature set by BeanPost. Unlike
 * most requests here, it reads nothing from ReportSession, so all values come from the constructor
 * or the setters.
 */
package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PerformPairingPost extends BeanPost {
    
    @JsonProperty(value = "vehicule")
    private String vehicule;
    
    @JsonProperty(value = "identifierVehiculeA")
    private String identifierVehiculeA;
    
    @JsonProperty(value = "identifierVehiculeB")
    private String identifierVehiculeB;
    
    
    /**
     * All three strings are stored unchanged. The vehicle label stays a plain string rather than a
     * VehicleSide, and nulls pass through as they are.
     */
    public PerformPairingPost(String vehicle, String identifierVehiculeA, String identifierVehiculeB) {
        super();
        
        this.vehicule = vehicle;
        this.identifierVehiculeA = identifierVehiculeA;
        this.identifierVehiculeB = identifierVehiculeB;
    }

    /**
     * @return the vehicule
     */
    public String getVehicule() {
        return vehicule;
    }

    /**
     * @param vehicule
     *            the vehicule to set
     */
    public void setVehicule(String vehicule) {
        this.vehicule = vehicule;
    }

    /**
     * @return the identifierVehiculeA
     */
    public String getIdentifierVehiculeA() {
        return identifierVehiculeA;
    }

    /**
     * @param identifierVehiculeA
     *            the identifierVehiculeA to set
     */
    public void setIdentifierVehiculeA(String identifierVehiculeA) {
        this.identifierVehiculeA = identifierVehiculeA;
    }

    /**
     * @return the identifierVehiculeB
     */
    public String getIdentifierVehiculeB() {
        return identifierVehiculeB;
    }

    /**
     * @param identifierVehiculeB
     *            the identifierVehiculeB to set
     */
    public void setIdentifierVehiculeB(String identifierVehiculeB) {
        this.identifierVehiculeB = identifierVehiculeB;
    }
}
