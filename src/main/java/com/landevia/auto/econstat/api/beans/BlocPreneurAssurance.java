/*
 * Policyholder bloc, read from PRENEUR_ASSURANCE sync blocs: surname, first name and postal code
 * as plain strings, versioned through ElementVersionnable; unlike Adresse it has no street line or
 * city.
 */
package com.landevia.auto.econstat.api.beans;

public class BlocPreneurAssurance extends ElementVersionnable {
    private String nom;
    private String prenom;
    private String codePostal;

    public String getNom() {
        return nom;
    }

    public void setNom(final String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(final String prenom) {
        this.prenom = prenom;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(final String codePostal) {
        this.codePostal = codePostal;
    }
}
