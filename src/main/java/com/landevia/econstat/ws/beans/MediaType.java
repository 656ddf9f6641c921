/*
 * Four media kinds with fixed integer codes 0 to 3 in declaration order, returned by getType.
 */
package com.landevia.econstat.ws.beans;

public enum MediaType {
    
    SIGNATURE(0),
    
    CROQUIS(1),
    
    NATURE_ACCIDENT(2),
    
    POINT_CHOC(3);
    
    private int type;

    private MediaType(int type) {
        this.type = type;
    }

    /**
     * @return the type
     */
    public final int getType() {
        return type;
    }
    
}
