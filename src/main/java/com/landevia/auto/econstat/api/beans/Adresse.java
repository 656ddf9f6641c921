/*
 * Plain mutable holder for a postal address: one street line, a postal code and a city, each kept
 * as a string exactly as set, with no checking or trimming; Temoin keeps its address in this type.
 */
package com.landevia.auto.econstat.api.beans;

public class Adresse {
    private String ligneAdresse;
    private String codePostal;
    private String ville;

    public String getLigneAdresse() {
        return ligneAdresse;
    }

    public void setLigneAdresse(final String ligneAdresse) {
        this.ligneAdresse = ligneAdresse;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(final String codePostal) {
        this.codePostal = codePostal;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(final String ville) {
        this.ville = ville;
    }
}
