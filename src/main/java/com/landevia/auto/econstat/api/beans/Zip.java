/*
 * Media subtype carrying one boolean flag, chiffre, which stays false until setChiffre is called.
 */
package com.landevia.auto.econstat.api.beans;

public class Zip extends Media {
    private boolean chiffre = false;

    public boolean isChiffre() {
        return chiffre;
    }

    public void setChiffre(boolean chiffre) {
        this.chiffre = chiffre;
    }

}
