/*
 * Witnesses bloc, read from TEMOIN sync blocs: a list of Temoin entries plus the inherited
 * version.
 */
package com.landevia.auto.econstat.api.beans;

import java.util.List;

public class BlocTemoins extends ElementVersionnable {
    private List<Temoin> temoins;

    public List<Temoin> getTemoins() {
        return temoins;
    }

    public void setTemoins(final List<Temoin> temoins) {
        this.temoins = temoins;
    }
}
