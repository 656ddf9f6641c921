/*
 * Fourteen bloc kinds, each holding an integer code. The codes run 0 to 13 in declaration order,
 * so each code equals its ordinal().
 */
package com.landevia.econstat.ws.beans.middleware;

public enum BlocType {

    ACCIDENT(0), 
    ASSURANCE(1), 
    CHOC(2), 
    CIRCONSTANCES(3), 
    CONDUCTEUR(4), 
    CROQUIS(5), 
    OBSERVATION(6), 
    PRENEUR_ASSURANCE(7), 
    SIGNATURE(8), 
    TEMOIN(9), 
    VEHICULE(10), 
    TECHNIQUE(11), 
    POINT_CHOC(12), 
    NATURE_ACCIDENT(13);

    private int type;

    private BlocType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
