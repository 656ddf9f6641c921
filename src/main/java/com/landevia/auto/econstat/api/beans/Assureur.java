/*
 * Getter and setter bean with no logic; both values are stored exactly as set, and null is
 * accepted.
 */
package com.landevia.auto.econstat.api.beans;

/**
 * An insurer from the server's list: its identifier and the label shown to the user.
 */
public class Assureur {
    /**
     * Kept as text, and nothing here checks that it is unique within the list.
     */
    private String identifiant;
    private String libelle;

    public String getIdentifiant() {
        return identifiant;
    }

    public void setIdentifiant(final String identifiant) {
        this.identifiant = identifiant;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(final String libelle) {
        this.libelle = libelle;
    }
}
