/*
 * Versioned bean pairing a Croquis with its CroquisType. Both are plain references set
 * independently, with no check that they agree.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.CroquisType;

public class BlocCroquis extends ElementVersionnable {

    private Croquis croquis;

    private CroquisType typeCroquis;

    public Croquis getCroquis() {
        return croquis;
    }

    public void setCroquis(final Croquis croquis) {
        this.croquis = croquis;
    }

    public CroquisType getTypeCroquis() {
        return typeCroquis;
    }

    public void setTypeCroquis(final CroquisType typeCroquis) {
        this.typeCroquis = typeCroquis;
    }

    @Override
    public String toString() {
        // Prints only the two own fields; the inherited version is not part of this text.
        return new StringBuilder("BlocCroquis [croquis=").append(croquis)
                .append(", typeCroquis=")
                .append(typeCroquis)
                .append("]")
                .toString();
    }

}
